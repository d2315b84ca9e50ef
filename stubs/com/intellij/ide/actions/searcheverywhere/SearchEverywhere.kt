// Stand-in for the IDE platform (host): Search Everywhere's contributors, the items they find, the
// everywhere toggle, and the modules a product plugs into the symbol contributor. The host makes a
// module with each registered factory when a search starts.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.ide.util.gotoByName.FilteringGotoByModel
import com.intellij.ide.util.gotoByName.LanguageRef
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import javax.swing.ListCellRenderer

/** A contributor that searches through a goto model. */
abstract class AbstractGotoSEContributor(val initEvent: AnActionEvent)

/** The extra text shown beside the found items. */
open class ExtendedInfo(val leftText: (Any) -> String? = { null }, val rightText: (Any) -> String? = { null })

data class FoundItemDescriptor<T>(val item: T, val weight: Int)

/** The scope switch of a search: the project only, or everywhere. */
interface SearchEverywhereToggleAction {
    val isEverywhere: Boolean
}

interface SearchEverywhereContributorModule : Disposable {
    fun currentSearchEverywhereToggledActionChanged(newAction: SearchEverywhereToggleAction)
    fun mixinExtendedInfo(baseExtendedInfo: ExtendedInfo): ExtendedInfo

    /** True or false when the module handled the chosen item; null leaves it to the contributor. */
    fun processSelectedItem(item: Any, modifiers: Int, searchTest: String): Boolean?
    fun getOverridingElementRenderer(parent: Disposable): ListCellRenderer<in Any>?
    fun perProductFetchWeightedElements(pattern: String, progressIndicator: ProgressIndicator, consumer: Processor<in FoundItemDescriptor<Any?>>)
    fun adjustFoundElementWeight(element: Any, weight: Int): Int
    fun createCustomModel(project: Project?, contributor: AbstractGotoSEContributor, operationDisposable: Disposable?): FilteringGotoByModel<LanguageRef>?
    fun shouldTreatAsACommandQuery(string: String): Boolean
    fun shouldTreatAsACommandQueryWithArg(string: String): Boolean

    override fun dispose() {}

    /** Makes a product's module for a search started by an event. */
    fun interface Factory {
        fun create(initEvent: AnActionEvent): SearchEverywhereContributorModule
    }

    companion object {
        val EP_NAME = ExtensionPointName<Factory>("com.intellij.searchEverywhereContributorModule")
    }
}
