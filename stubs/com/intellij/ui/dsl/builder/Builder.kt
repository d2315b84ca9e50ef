// Stand-in for the IDE platform (host): the UI DSL. panel { } builds a real Swing panel, one line
// per row; a cell's binding is loaded into its component by reset and written back by apply.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/**
 * Each row becomes a left-aligned flow line added to its container, and each cell wraps its
 * component together with the DialogPanel it belongs to. Bind helpers register reset and apply
 * actions with that DialogPanel, and panel() builds everything before one reset loads all
 * bindings. Radio buttons join a ButtonsGroup only when they are made inside buttonsGroup.
 */
interface Panel {
    fun row(label: String? = null, init: Row.() -> Unit): Row
    fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)? = null): Row
    fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup
}

interface Row {
    fun <T : JComponent> cell(component: T): Cell<T>
    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>>
    fun textField(): Cell<JTextField>
    fun label(text: String): Cell<JLabel>
    fun radioButton(text: String, value: Any? = null): Cell<JRadioButton>
    fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton>

    /** Shows the row only while [property] holds. */
    fun visibleIf(property: ObservableProperty<Boolean>): Row
}

class Cell<out T : JComponent> internal constructor(val component: T, internal val panel: DialogPanel) {
    /** Runs [task] on the component now. */
    fun applyToComponent(task: T.() -> Unit): Cell<T> {
        component.task()
        return this
    }

    fun enabledIf(predicate: ObservableProperty<Boolean>): Cell<T> = also { follow(predicate) { component.isEnabled = it } }

    fun visibleIf(predicate: ObservableProperty<Boolean>): Cell<T> = also { follow(predicate) { component.isVisible = it } }

    private fun follow(predicate: ObservableProperty<Boolean>, update: (Boolean) -> Unit) {
        update(predicate.get())
        predicate.afterChange { value -> if (SwingUtilities.isEventDispatchThread()) update(value) else SwingUtilities.invokeLater { update(value) } }
    }
}

fun <T> Cell<JComboBox<T>>.bindItem(property: KMutableProperty0<T?>): Cell<JComboBox<T>> = also {
    panel.bind(reset = { component.selectedItem = property.get() }, apply = {
        @Suppress("UNCHECKED_CAST")
        property.set(component.selectedItem as T?)
    })
}

fun <T : JTextComponent> Cell<T>.bindText(property: KMutableProperty0<String>): Cell<T> = also {
    panel.bind(reset = { component.text = property.get() }, apply = { property.set(component.text) })
}

/** Radio buttons made inside, each with its value; the one whose value the property holds is selected. */
class ButtonsGroup internal constructor(internal val panel: DialogPanel) {
    internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()
    internal val group = ButtonGroup()
}

fun <T> ButtonsGroup.bind(property: KMutableProperty0<T>): ButtonsGroup = also {
    panel.bind(reset = { buttons.firstOrNull { it.second == property.get() }?.first?.isSelected = true }, apply = {
        @Suppress("UNCHECKED_CAST")
        buttons.firstOrNull { it.first.isSelected }?.let { property.set(it.second as T) }
    })
}

private class PanelImpl(private val dialogPanel: DialogPanel, private val container: JPanel, private val buttonsGroup: ButtonsGroup?) : Panel {
    override fun row(label: String?, init: Row.() -> Unit): Row = newRow(label).apply(init)

    /**
     * In this stub both columns go into one flow line, unlike the platform's DSL, which lays them
     * out in separate grid columns.
     */
    override fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)?): Row =
        newRow(null).apply { column1?.invoke(this); column2?.invoke(this) }

    override fun buttonsGroup(title: String?, init: Panel.() -> Unit): ButtonsGroup {
        val groupPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
        title?.let { groupPanel.border = BorderFactory.createTitledBorder(it) }
        container.add(groupPanel)
        val group = ButtonsGroup(dialogPanel)
        PanelImpl(dialogPanel, groupPanel, group).init()
        return group
    }

    private fun newRow(label: String?): Row {
        val line = JPanel(FlowLayout(FlowLayout.LEFT))
        val rowLabel = label?.let { JLabel(it) }?.also { line.add(it) }
        container.add(line)
        return RowImpl(line, rowLabel)
    }

    /** The row's label names its first cell. */
    private inner class RowImpl(private val line: JPanel, private val rowLabel: JLabel?) : Row {
        override fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, dialogPanel).also {
            line.add(component)
            if (rowLabel != null && rowLabel.labelFor == null) rowLabel.labelFor = component
        }

        override fun visibleIf(property: ObservableProperty<Boolean>): Row = also {
            line.isVisible = property.get()
            property.afterChange { line.isVisible = it }
        }

        override fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>?): Cell<ComboBox<T>> {
            val combo = ComboBox<T>()
            items.forEach { combo.addItem(it) }
            renderer?.let { combo.renderer = it }
            return cell(combo)
        }

        override fun textField() = cell(JTextField(20))

        override fun label(text: String) = cell(JLabel(text))

        override fun radioButton(text: String, value: Any?): Cell<JRadioButton> {
            val button = JRadioButton(text)
            buttonsGroup?.let { it.group.add(button); it.buttons.add(button to value) }
            return cell(button)
        }

        override fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
            cell(JButton(text).apply { addActionListener { actionListener(it) } })
    }
}

/** Builds the panel and loads its bindings. */
fun panel(init: Panel.() -> Unit): DialogPanel {
    val dialogPanel = DialogPanel()
    PanelImpl(dialogPanel, dialogPanel, null).init()
    dialogPanel.reset()
    return dialogPanel
}

/** Keeps the combo box's selection and [property] the same, whichever changes. */
fun <T, C : ComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> {
    component.selectedItem = property.get()
    @Suppress("UNCHECKED_CAST")
    component.addActionListener { (component.selectedItem as T?)?.let { if (it != property.get()) property.set(it) } }
    property.afterChange { if (component.selectedItem != it) component.selectedItem = it }
    return this
}
