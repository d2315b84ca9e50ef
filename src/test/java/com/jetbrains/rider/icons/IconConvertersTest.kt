package com.jetbrains.rider.icons

import com.intellij.icons.AllIcons
import com.jetbrains.rd.ide.model.FrontendIconModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ImageSourceIconModel
import com.jetbrains.rd.ide.model.ShellIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.icons.converters.FrontendIconConverter
import com.jetbrains.rider.icons.converters.ImageSourceIconConverter
import com.jetbrains.rider.icons.converters.ShellIconConverter
import icons.ReSharperIcons
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.awt.image.BufferedImage

class IconConvertersTest : HostFixture() {
    /**
     * Picks the one registered converter of type T. The result is still typed as the base
     * converter, so the test casts it before calling getIdeaIconId.
     */
    private inline fun <reified T> converter() = ProtocolIconConverter.EP_NAME.extensionList.single { it is T }

    @Test
    fun modelsBecomeCachedIconsOrTheInvalidIcon() {
        val found = ImageSourceIconModel("Vendor.Testing.Icons.Pack", "Dot").fromModel()
        // Dot is a 12-pixel-wide icon.
        assertEquals(12, found.iconWidth)
        // Resolving an equal model again returns the same instance, so the icon is cached.
        assertSame(found, ImageSourceIconModel("Vendor.Testing.Icons.Pack", "Dot").fromModel())
        // It paints.
        val image = BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB)
        found.paintIcon(null, image.graphics, 0, 0)
        // After painting, the alpha byte of the centre pixel must be 0xFF, fully opaque.
        assertEquals(0xFF, image.getRGB(6, 6) ushr 24)

        assertSame(found, FrontendIconModel("resharper/Testing/Dot.svg").fromModel())
        assertSame(ReSharperIcons.Special.InvalidIcon, FrontendIconModel("resharper/Testing/Missing.svg").fromModel())
        // Two.Words, like A.B below, is a dotted name without the Icons.Pack ending, and it
        // resolves to the invalid icon.
        assertSame(ReSharperIcons.Special.InvalidIcon, ImageSourceIconModel("Two.Words", "Dot").fromModel())
        assertSame(ReSharperIcons.Special.InvalidIcon, ImageSourceIconModel("Testing", "Missing").fromModel())

        assertSame(AllIcons.FileTypes.Text, ShellIconModel(".txt").fromModel())
        // An unknown extension falls back to the Unknown file type icon.
        assertSame(AllIcons.FileTypes.Unknown, ShellIconModel(".zzz").fromModel())
    }

    @Test
    fun eachConverterTakesOnlyItsOwnModelAndMakesNoModels() {
        val registry = ProtocolIconRegistry.instance
        // A bare model type that none of the three converters handles.
        val other = object : IconModel() { override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter) {} }
        for (c in listOf(converter<FrontendIconConverter>(), converter<ImageSourceIconConverter>(), converter<ShellIconConverter>())) {
            assertNull(c.createIcon(other, registry))
            assertNull(c.createModel(AllIcons.FileTypes.Text, com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry.instance))
        }
        val imageSource = converter<ImageSourceIconConverter>() as ImageSourceIconConverter
        assertEquals("resharper/Testing/Dot.svg", imageSource.getIdeaIconId("Testing", "Dot"))
        assertEquals("resharper/Testing/Dot.svg", imageSource.getIdeaIconId("A.B.Testing.Icons.Pack", "Dot"))
        assertNull(imageSource.getIdeaIconId("A.B", "Dot"))
    }
}
