// Stand-in for the IDE platform's state store (host): a persistent component's state is read when
// the component is made and written when its project closes, as a <component> element of the XML
// file its @State storage names, under the project folder's .idea (when the folder exists). A state bean is written field by field: simple values as
// attributes, collections as one element per item, named by the item class's @Tag.
package com.intellij.ide.plugins

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

internal object StateStore {
    fun attach(owner: ComponentManagerImpl, component: Any) {
        if (component !is PersistentStateComponent<*>) return
        val annotation = component.javaClass.getAnnotation(State::class.java) ?: return
        val file = storageFile(owner, annotation.storages.firstOrNull()?.value ?: return) ?: return
        @Suppress("UNCHECKED_CAST")
        (component as PersistentStateComponent<Any>).let { c ->
            read(file, annotation.name, stateClass(c.javaClass))?.let { c.loadState(it) }
            // State is written only when the owner is disposed; the IDE platform also saves it
            // when settings are saved, such as on Save All.
            Disposer.register(owner) { c.state?.let { write(file, annotation.name, it) } }
        }
    }

    private fun storageFile(owner: ComponentManagerImpl, spec: String): Path? {
        // Only a project owner gets a file here, so application-level state is never stored in
        // this stub, while the IDE platform keeps it in its config folder.
        if (owner !is Project || !Files.isDirectory(Path.of(owner.basePath))) return null
        val ideaDir = Path.of(owner.basePath).resolve(".idea")
        return when (spec) {
            "\$PRODUCT_WORKSPACE_FILE\$", "\$WORKSPACE_FILE\$" -> ideaDir.resolve("workspace.xml")
            else -> ideaDir.resolve(spec)
        }
    }

    private fun stateClass(componentClass: Class<*>): Class<*> {
        var type: java.lang.reflect.Type? = componentClass.genericSuperclass
        while (type != null) {
            if (type is ParameterizedType && PersistentStateComponent::class.java.isAssignableFrom(type.rawType as Class<*>)) {
                return type.actualTypeArguments[0] as Class<*>
            }
            type = ((type as? ParameterizedType)?.rawType as? Class<*> ?: type as? Class<*>)?.genericSuperclass
        }
        throw IllegalStateException("No state type in $componentClass")
    }

    private fun read(file: Path, name: String, stateClass: Class<*>): Any? {
        if (!Files.isRegularFile(file)) return null
        val root = Files.newInputStream(file).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
        val component = root.elements("component").firstOrNull { it.getAttribute("name") == name } ?: return null
        return component.elements().firstOrNull()?.let { readBean(it, stateClass) }
    }

    private fun write(file: Path, name: String, state: Any) {
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        val document = if (Files.isRegularFile(file)) Files.newInputStream(file).use { builder.parse(it) }
        else builder.newDocument().also { it.appendChild(it.createElement("project")) }
        val root = document.documentElement
        root.elements("component").filter { it.getAttribute("name") == name }.forEach { root.removeChild(it) }
        val component = document.createElement("component")
        component.setAttribute("name", name)
        component.appendChild(writeBean(document, state))
        root.appendChild(component)
        Files.createDirectories(file.parent)
        val transformer = TransformerFactory.newInstance().newTransformer()
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")
        Files.newOutputStream(file).use { transformer.transform(DOMSource(document), StreamResult(it)) }
    }

    private fun tagName(cls: Class<*>) = cls.getAnnotation(Tag::class.java)?.value?.ifEmpty { null } ?: cls.simpleName

    /**
     * All non-static, non-transient fields are saved here, private ones too, while XmlSerializer
     * takes public fields and bean properties.
     */
    private fun fields(cls: Class<*>): List<Field> =
        generateSequence(cls) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
            .onEach { it.isAccessible = true }.toList()

    private fun attributeName(field: Field) = field.getAnnotation(Attribute::class.java)?.value?.ifEmpty { null } ?: field.name

    private fun writeBean(document: Document, bean: Any): Element {
        val element = document.createElement(tagName(bean.javaClass))
        for (field in fields(bean.javaClass)) {
            val value = field.get(bean) ?: continue
            if (value is Collection<*>) {
                val list = document.createElement(field.name)
                value.filterNotNull().forEach { list.appendChild(writeBean(document, it)) }
                element.appendChild(list)
            } else {
                // Unannotated simple values become attributes here, while XmlSerializer writes
                // them as option elements.
                element.setAttribute(attributeName(field), if (value is Enum<*>) value.name else value.toString())
            }
        }
        return element
    }

    private fun readBean(element: Element, cls: Class<*>): Any {
        val bean = cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        for (field in fields(cls)) {
            if (Collection::class.java.isAssignableFrom(field.type)) {
                val itemClass = (field.genericType as ParameterizedType).actualTypeArguments[0].let { (it as? java.lang.reflect.WildcardType)?.upperBounds?.get(0) ?: it } as Class<*>
                val list = element.elements(field.name).firstOrNull() ?: continue
                field.set(bean, list.elements(tagName(itemClass)).map { readBean(it, itemClass) })
            } else {
                val name = attributeName(field)
                if (element.hasAttribute(name)) field.set(bean, convert(element.getAttribute(name), field.type))
            }
        }
        return bean
    }

    /**
     * Only strings, booleans, ints, longs and enums are read back, unlike XmlSerializer, which
     * also handles types such as floats.
     */
    private fun convert(text: String, type: Class<*>): Any = when (type) {
        String::class.java -> text
        java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> text.toBoolean()
        java.lang.Integer::class.java, Integer.TYPE -> text.toInt()
        java.lang.Long::class.java, java.lang.Long.TYPE -> text.toLong()
        else -> if (type.isEnum) type.enumConstants.first { (it as Enum<*>).name == text } else throw IllegalArgumentException("Cannot read $type")
    }

    private fun Element.elements(tag: String? = null): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}
