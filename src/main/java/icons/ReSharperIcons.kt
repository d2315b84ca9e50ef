package icons

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * Icons of the backend's icon packs that the frontend ships.
 */
object ReSharperIcons {
    object Special {
        /** Stands for an icon that could not be found or loaded: a blank placeholder. */
        @JvmField
        val InvalidIcon: Icon = IconLoader.getIcon("resharper/Special/InvalidIcon.svg", ReSharperIcons::class.java.classLoader)
    }
}
