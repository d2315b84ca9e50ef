// The example: plays the host's part for the plug-in. It starts the stand-in host with the
// plug-in's plugin.xml, opens the folder given first as the host opens a folder (its open processors
// first; the backend stand-in connects), opens each file of it given next in an editor (`<file>` or
// `<file>:<offset>`), performs each action id given after them with the last opened editor, and
// prints what happened. A popup or lookup the actions opened (with a display) stays open, and the
// project with it, until the user has worked it and what it started has run.
import com.intellij.ide.plugins.StandInHost
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "Usage: Example <project folder> [<file>[:<offset>] ...] [action id ...]" }
    val windowsBefore = Window.getWindows().toSet()
    StandInHost.start()
    val folder = Path.of(args[0])
    val project = StandInHost.openFolder(folder)
    for (arg in args.drop(1)) {
        val path = arg.substringBefore(':')
        if (Files.isRegularFile(folder.resolve(path))) StandInHost.openEditor(project, path, arg.substringAfter(':', "0").toInt())
        else StandInHost.performAction(project, arg)
    }
    while (true) {
        SwingUtilities.invokeAndWait {}
        if (Window.getWindows().none { it.isShowing && it !in windowsBefore }) break
        Thread.sleep(100)
    }
    StandInHost.closeProject(project)
}
