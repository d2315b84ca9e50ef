// The example: plays the host's part for the plug-in. It starts the stand-in host with the
// plug-in's plugin.xml, opens the folder given first as a project (the backend stand-in connects),
// performs each action id given after it, and prints what happened.
import com.intellij.ide.plugins.StandInHost
import java.nio.file.Path

fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "Usage: Example <project folder> [action id ...]" }
    StandInHost.start()
    val project = StandInHost.openProject(Path.of(args[0]))
    for (actionId in args.drop(1)) {
        StandInHost.performAction(project, actionId)
    }
    StandInHost.closeProject(project)
}
