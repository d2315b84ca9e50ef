// Stand-in for the IDE platform (host): icons loaded from a class loader's resources. SVG is
// rendered by the jsvg library; other images are read with ImageIO.
package com.intellij.openapi.util

import com.github.weisj.jsvg.SVGDocument
import com.github.weisj.jsvg.parser.SVGLoader
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.swing.Icon
import javax.swing.ImageIcon

private class SvgIcon(private val document: SVGDocument, private val path: String) : Icon {
    private val size = document.size()

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.translate(x, y)
            document.render(c as? javax.swing.JComponent, g2)
        } finally {
            g2.dispose()
        }
    }

    override fun getIconWidth() = Math.round(size.width)
    override fun getIconHeight() = Math.round(size.height)
    override fun toString() = "SvgIcon($path)"
}

object IconLoader {
    private val cache = ConcurrentHashMap<Pair<ClassLoader, String>, Icon>()

    /** The icon at [path] among [classLoader]'s resources; null when there is none or it can't be read. */
    @JvmStatic
    fun findIcon(path: String, classLoader: ClassLoader): Icon? {
        val resource = path.removePrefix("/")
        cache[classLoader to resource]?.let { return it }
        val url = classLoader.getResource(resource) ?: return null
        val icon: Icon = if (resource.endsWith(".svg", ignoreCase = true)) {
            val document = SVGLoader().load(url) ?: throw IllegalArgumentException("Cannot read SVG $path")
            SvgIcon(document, resource)
        } else {
            ImageIcon(ImageIO.read(url) ?: throw IllegalArgumentException("Cannot read image $path"))
        }
        return cache.putIfAbsent(classLoader to resource, icon) ?: icon
    }

    @JvmStatic
    fun getIcon(path: String, classLoader: ClassLoader): Icon =
        findIcon(path, classLoader) ?: throw IllegalArgumentException("No icon $path")
}
