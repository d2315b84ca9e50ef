// Stand-in for the thin-client layer (host): icons the protocol names, turned into pictures by the
// registered converters; the first converter that knows a model makes its icon.
package com.jetbrains.rd.ui.icons

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.IconModel
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

interface ProtocolIconConverter<TIcon, TModel> {
    fun createIcon(model: TModel, registry: ProtocolIconRegistry): TIcon?
    fun createModel(icon: TIcon, registry: ProtocolIconModelRegistry): TModel?

    companion object {
        val EP_NAME = ExtensionPointName<ProtocolIconConverter<Icon, IconModel>>("com.jetbrains.rd.ui.protocolIconConverter")
    }
}

class ProtocolIconRegistry {
    /** The icon of [model]; an empty icon of the usual size when no converter knows it. */
    fun createIcon(model: IconModel): Icon =
        ProtocolIconConverter.EP_NAME.extensionList.firstNotNullOfOrNull { it.createIcon(model, this) }
            ?: EmptyIcon.also { Logger.getInstance(ProtocolIconRegistry::class.java).warn("No converter for $model") }

    companion object {
        val instance = ProtocolIconRegistry()
    }
}

class ProtocolIconModelRegistry {
    fun createModel(icon: Icon): IconModel? = ProtocolIconConverter.EP_NAME.extensionList.firstNotNullOfOrNull { it.createModel(icon, this) }

    companion object {
        val instance = ProtocolIconModelRegistry()
    }
}

private object EmptyIcon : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {}
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
}

fun IconModel.fromModel(): Icon = ProtocolIconRegistry.instance.createIcon(this)
