package com.jetbrains.rider.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.ConfigurableWrapper

private fun Configurable.viewModel(): IRiderViewModelConfigurable? =
    ((this as? ConfigurableWrapper)?.configurable ?: this) as? IRiderViewModelConfigurable

/** Whether the page shows backend pages, those a settings layer holds. */
fun checkIsConfigurableFromReSharper(configurable: Configurable): Boolean =
    configurable.viewModel()?.reSharperPagesId?.isNotEmpty() == true

/** The page, if it is a backend page whose settings [filter] holds; null otherwise. */
fun filterConfigurableFromReSharper(configurable: Configurable, filter: String): Configurable? =
    configurable.takeIf { checkIsConfigurableFromReSharper(it) && filter in it.viewModel()!!.reSharperFilters }
