// The example: plays the host's part for the plug-in. It starts the stand-in host with the
// plug-in's plugin.xml, opens the folder given first as the host opens a folder (its open processors
// first; the backend stand-in connects), opens each file of it given next in an editor (`<file>` or
// `<file>:<offset>`), performs each action id given after them with the last opened editor, and
// prints what happened.
import com.intellij.ide.plugins.StandInHost
import java.nio.file.Files
import java.nio.file.Path

fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "Usage: Example <project folder> [<file>[:<offset>] ...] [action id ...]" }
    StandInHost.start()
    val folder = Path.of(args[0])
    val project = StandInHost.openFolder(folder)
    for (arg in args.drop(1)) {
        val path = arg.substringBefore(':')
        if (Files.isRegularFile(folder.resolve(path))) StandInHost.openEditor(project, path, arg.substringAfter(':', "0").toInt())
        else StandInHost.performAction(project, arg)
    }
    StandInHost.closeProject(project)
}
