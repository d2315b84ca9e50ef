// Stand-in for the IDE platform (host): the UI DSL's panels and rows: `panel { row(label) { ... } }`
// builds a real Swing panel, one row per line: the label, then the row's cells. A row may show only
// while a property holds, and a combo box may be bound to a property both ways.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class Row internal constructor(label: String?) {
    val label: JLabel? = label?.let(::JLabel)
    val cells = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))

    fun <T : JComponent> cell(component: T): Cell<T> {
        cells.add(component)
        label?.labelFor = label?.labelFor ?: component
        return Cell(component)
    }

    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
        @Suppress("UNCHECKED_CAST")
        val comboBox = ComboBox((items as Collection<Any?>).toTypedArray() as Array<T>)
        renderer?.let { comboBox.renderer = it }
        return cell(comboBox)
    }

    var visible: Boolean = true
        set(value) {
            field = value
            label?.isVisible = value
            cells.isVisible = value
        }

    /** Shows the row only while [property] holds. */
    fun visibleIf(property: ObservableProperty<Boolean>): Row {
        visible = property.get()
        property.afterChange { visible = it }
        return this
    }
}

class Panel internal constructor() {
    internal val rows = mutableListOf<Row>()

    fun row(label: String? = null, init: Row.() -> Unit): Row = Row(label).also { it.init(); rows.add(it) }
}

/** Builds the panel [init] describes. */
fun panel(init: Panel.() -> Unit): JPanel {
    val description = Panel().apply(init)
    val panel = JPanel(GridBagLayout())
    description.rows.forEachIndexed { i, row ->
        val constraints = GridBagConstraints().apply { gridy = i; anchor = GridBagConstraints.WEST; insets = Insets(2, 4, 2, 4) }
        row.label?.let { panel.add(it, constraints.apply { gridx = 0 }) }
        panel.add(row.cells, GridBagConstraints().apply { gridy = i; gridx = 1; weightx = 1.0; anchor = GridBagConstraints.WEST; insets = Insets(2, 4, 2, 4) })
    }
    return panel
}

/** Keeps the combo box's selection and [property] the same, whichever changes. */
fun <T, C : ComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> {
    component.selectedItem = property.get()
    @Suppress("UNCHECKED_CAST")
    component.addActionListener { (component.selectedItem as T?)?.let { if (it != property.get()) property.set(it) } }
    property.afterChange { if (component.selectedItem != it) component.selectedItem = it }
    return this
}
