// Stand-in for the IDE platform (host): languages, and extensions registered per language.
package com.intellij.lang

import com.intellij.openapi.extensions.ExtensionPointName

open class Language protected constructor(val id: String) {
    init {
        synchronized(registered) { registered.putIfAbsent(id, this) }
    }

    open val displayName: String get() = id

    override fun toString() = "Language: $id"

    companion object {
        private val registered = HashMap<String, Language>()

        @JvmField
        val ANY: Language = object : Language("") {}

        @JvmStatic
        fun findLanguageByID(id: String?): Language? = synchronized(registered) { registered[id] }
    }
}

/** An extension for one language, named by its id; an empty id means any language. */
open class LanguageExtensionPoint<T : Any>() {
    @JvmField
    var language: String = ""

    @JvmField
    var implementationClass: String = ""

    private var instance: T? = null

    constructor(language: String, instance: T) : this() {
        this.language = language
        this.instance = instance
    }

    @Suppress("UNCHECKED_CAST")
    val extensionInstance: T
        get() = instance ?: (Class.forName(implementationClass).getDeclaredConstructor().newInstance() as T).also { instance = it }
}

open class LanguageExtension<T : Any>(epName: String) {
    private val point = ExtensionPointName<LanguageExtensionPoint<T>>(epName)

    fun allForLanguage(language: Language): List<T> =
        point.extensionList.filter { it.language == language.id }.map { it.extensionInstance }

    /** The extensions for the language first, then those for any language. */
    fun allForLanguageOrAny(language: Language): List<T> =
        allForLanguage(language) + point.extensionList.filter { it.language == Language.ANY.id }.map { it.extensionInstance }

    fun forLanguage(language: Language): T? = allForLanguageOrAny(language).firstOrNull()
}
