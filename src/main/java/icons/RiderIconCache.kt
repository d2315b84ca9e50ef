package icons

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

/**
 * The icons made from protocol icon models, by the model's key, so each is loaded once.
 */
@Service
class RiderIconCache {
    private val icons = ConcurrentHashMap<Any, Icon>()

    /** The icon cached under [key], made by [create] the first time. */
    fun getOrPut(key: Any, create: () -> Icon): Icon = icons[key] ?: create().let { icons.putIfAbsent(key, it) ?: it }

    /** The icon of an icon pack's icon, cached by the pack and the name together. */
    fun getOrPut(iconPack: String, iconName: String, create: () -> Icon): Icon = getOrPut(Pair(iconPack, iconName), create)

    companion object {
        fun getInstance(): RiderIconCache = service()
    }
}
