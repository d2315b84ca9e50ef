/*
 * Defines a base Search Everywhere module for symbol navigation that hands protocol navigation
 * items to a requestor built from the triggering event's project. The requestor is given a
 * callback that reads the most recently set toggle action, so whether it searches everywhere
 * follows the toggle without being re-created. It builds a symbol model whose lifetime is tied to
 * the operation disposable, or to the module when there is none. All other hooks are neutral: they
 * add no extended info, no renderer, no extra elements and no command handling, and they leave
 * weights unchanged.
 */
package com.jetbrains.rider.globalNavigation

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorModule
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.ide.util.gotoByName.FilteringGotoByModel
import com.intellij.ide.util.gotoByName.GotoSymbolModel2
import com.intellij.ide.util.gotoByName.LanguageRef
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.IncorrectOperationException
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

import javax.swing.ListCellRenderer

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class SearchEverywhereSymbolContributorModule(initEvent: AnActionEvent) :
  SearchEverywhereContributorModule {
  /**
   * Requires the event to carry a project; the `!!` throws if it is null.
   */
  protected val protocolProcessor =
    RdDotnetGlobalRequestor(initEvent.project!!, this, GotoKindEnumKey(GotoKind.GlobalGotoSymbol)) {
      // Evaluated lazily, so it reads whichever toggle action was last set and yields false before
      // any has been set.
      currentSearchEverywhereAction?.isEverywhere ?: false
    }

  /**
   * Written only by the toggle-change callback and read only by the requestor's callback above.
   */
  private var currentSearchEverywhereAction: SearchEverywhereToggleAction? = null

  override fun currentSearchEverywhereToggledActionChanged(newAction: SearchEverywhereToggleAction) {
    currentSearchEverywhereAction = newAction
  }

  override fun mixinExtendedInfo(baseExtendedInfo: ExtendedInfo): ExtendedInfo {
    return baseExtendedInfo
  }

  /**
   * Only protocol navigation items go to the requestor; every other item gets null.
   */
  override fun processSelectedItem(item: Any, modifiers: Int, searchTest: String): Boolean? =
    if (item is ProtocolNavigationItem)
      protocolProcessor.processSelectedItem(item)
    else null

  override fun getOverridingElementRenderer(parent: Disposable): ListCellRenderer<in Any>? = null

  /**
   * Supplies no extra elements, so results come only from the model created below.
   */
  override fun perProductFetchWeightedElements(
    pattern: String,
    progressIndicator: ProgressIndicator,
    consumer: Processor<in FoundItemDescriptor<Any?>>
  ) = Unit

  /**
   * Keeps the incoming weight unchanged, for example 42 stays 42.
   */
  override fun adjustFoundElementWeight(element: Any, weight: Int): Int = weight

  override fun createCustomModel(
    project: Project?,
    contributor: AbstractGotoSEContributor,
    operationDisposable: Disposable?
  ): FilteringGotoByModel<LanguageRef>? {
    // A null project gives no model, since the symbol model needs one.
    if (project == null)
      return null

    // Passes the module itself as the second constructor argument.
    val model = GotoSymbolModel2(project, this)
    try {
      // the operation disposable may be already dead at this point
      Disposer.register(operationDisposable ?: this, model)
    } catch (e: IncorrectOperationException) {
      // A failed registration returns null rather than a model that would never be disposed.
      LOG.warn("Failed to register model with Disposer", e)
      return null
    }

    // The cast is unchecked and relies on the symbol model filtering by language references.
    @Suppress("UNCHECKED_CAST")
    return model as FilteringGotoByModel<LanguageRef>
  }

  /**
   * Neither query form is treated as a command, so every string goes to the symbol search.
   */
  override fun shouldTreatAsACommandQuery(string: String): Boolean = false

  override fun shouldTreatAsACommandQueryWithArg(string: String): Boolean = false

  override fun dispose() {
    super.dispose()
  }
}

private val LOG = Logger.getInstance(SearchEverywhereSymbolContributorModule::class.java)
