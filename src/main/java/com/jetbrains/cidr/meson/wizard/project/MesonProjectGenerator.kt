/*
 * Holds the choices for a new Meson project as observable properties that start at C++, C17, C++17
 * and an executable; the enum for each choice supplies its display text.
 */
package com.jetbrains.cidr.meson.wizard.project

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.jetbrains.cidr.meson.bundle.MesonBundle

/**
 * These labels are fixed text, while the type labels below come from the message bundle.
 */
enum class MesonProjectGeneratorLanguage(val label: String) {
    C("C"),
    CPP("C++"),
}

enum class MesonProjectGeneratorCStandard(private val version: String) {
    C89("89"),
    C99("99"),
    C11("11"),
    C17("17"),
    C23("23");

    /**
     * For example, C11 gives "C11".
     */
    fun asNls(): String = "C$version"
}

enum class MesonProjectGeneratorCPPStandard(private val version: String) {
    CPP11("11"),
    CPP14("14"),
    CPP17("17"),
    CPP20("20"),
    CPP23("23");

    /**
     * For example, CPP20 gives "C++20".
     */
    fun asNls(): String = "C++$version"
}

enum class MesonProjectGeneratorType(private val key: String) {
    EXECUTABLE("project.generation.type.executable"),
    STATIC_LIBRARY("project.generation.type.static.library"),
    SHARED_LIBRARY("project.generation.type.shared.library");

    /**
     * The label is looked up from its key on every read.
     */
    val label: String get() = MesonBundle.message(key)
}

/**
 * What a new Meson project is made with, as the wizard's choices set it.
 */
class MesonProjectGenerator {
    /**
     * Each property holds its value apart from the others, so changing the language leaves both
     * standards unchanged.
     */
    val languageProperty: ObservableMutableProperty<MesonProjectGeneratorLanguage> = AtomicProperty(MesonProjectGeneratorLanguage.CPP)
    val cStandardProperty: ObservableMutableProperty<MesonProjectGeneratorCStandard> = AtomicProperty(MesonProjectGeneratorCStandard.C17)
    val cppStandardProperty: ObservableMutableProperty<MesonProjectGeneratorCPPStandard> = AtomicProperty(MesonProjectGeneratorCPPStandard.CPP17)
    val typeProperty: ObservableMutableProperty<MesonProjectGeneratorType> = AtomicProperty(MesonProjectGeneratorType.EXECUTABLE)

    /**
     * The settings the wizard's project step collects for the generator.
     */
    class MesonWizardProjectSettings
}
