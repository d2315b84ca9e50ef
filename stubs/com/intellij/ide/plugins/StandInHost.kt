// Stand-in for the IDE platform (host): it reads plugin.xml (services, actions and groups,
// extension points and extensions, registry keys, project activities), creates services on first
// request, opens a folder as a project with the backend stand-in connected, and performs actions.
// Host effects are printed as one line each and kept in `events`.
package com.intellij.ide.plugins

import backend.BackendStandIn
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.WriteAccess
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.components.ComponentManager
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.startup.InitProjectActivity
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.projectImport.ProjectOpenProcessor
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.protocol.RootExtListener
import com.intellij.util.messages.Topic
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.client.ClientAppSession
import com.jetbrains.rdclient.client.ClientProjectSession
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.projectView.workspace.getSolutionEntity
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater
import com.jetbrains.rider.projectView.workspace.isProject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.jetbrains.rd.util.threading.coroutines.eternalJobs
import org.w3c.dom.Element
import java.net.URL
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory

/** One extension from plugin.xml: the qualified extension point name and the element's attributes. */
class ExtensionDescriptor(val point: String, val attributes: Map<String, String>)

class PluginDescriptor(url: URL) {
    val appServices = HashMap<String, String>()
    val projectServices = HashMap<String, String>()
    val projectActivities = mutableListOf<String>()
    val preloadProjectServices = mutableListOf<String>()
    val projectComponents = mutableListOf<String>()

    /** Project listeners: the listener class and the class of its topic. */
    val projectListeners = mutableListOf<Pair<String, String>>()
    val extensions = mutableListOf<ExtensionDescriptor>()
    val registryKeys = LinkedHashMap<String, String>()
    val actionElements = mutableListOf<Element>()

    init {
        val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
        for (ext in root.children("extensions")) {
            val ns = ext.getAttribute("defaultExtensionNs")
            for (e in ext.children()) {
                val attrs = e.attributeMap()
                when ("$ns.${e.tagName}") {
                    "com.intellij.applicationService" -> appServices[attrs["serviceInterface"] ?: attrs.getValue("serviceImplementation")] = attrs.getValue("serviceImplementation")
                    "com.intellij.projectService" -> (attrs["serviceInterface"] ?: attrs.getValue("serviceImplementation")).let { key ->
                        projectServices[key] = attrs.getValue("serviceImplementation")
                        if (attrs["preload"] == "true") preloadProjectServices.add(key)
                    }
                    "com.intellij.postStartupActivity" -> projectActivities.add(attrs.getValue("implementation"))
                    "com.intellij.registryKey" -> registryKeys[attrs.getValue("key")] = attrs["defaultValue"] ?: ""
                    else -> extensions.add(ExtensionDescriptor("$ns.${e.tagName}", attrs))
                }
            }
        }
        root.children("actions").forEach { actionElements.addAll(it.children()) }
        root.children("project-components").flatMap { it.children("component") }.forEach { component ->
            projectComponents.add(component.children("implementation-class").single().textContent.trim())
        }
        root.children("projectListeners").flatMap { it.children("listener") }.forEach { listener ->
            projectListeners.add(listener.getAttribute("class") to listener.getAttribute("topic"))
        }
    }
}

private fun Element.children(tag: String? = null): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }

private fun Element.attributeMap(): Map<String, String> = (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }

/** Creates an instance of a class the way the host does: a Kotlin object's instance, or a constructor of the given shapes. */
internal fun instantiate(cls: Class<*>, vararg candidates: Any): Any {
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && java.lang.reflect.Modifier.isStatic(it.modifiers) }?.let { return it.get(null) }
    for (ctor in cls.declaredConstructors.sortedByDescending { it.parameterCount }) {
        val args = ctor.parameterTypes.map { type -> candidates.firstOrNull { type.isInstance(it) } ?: break }
        if (args.size == ctor.parameterCount) {
            ctor.isAccessible = true
            return ctor.newInstance(*args.toTypedArray())
        }
    }
    throw IllegalStateException("No constructor of ${cls.name} takes ${candidates.map { it::class.simpleName }}")
}

abstract class ComponentManagerImpl(private val registered: Map<String, String>) : UserDataHolderBase(), ComponentManager, com.intellij.openapi.components.ComponentManagerEx {
    private val messageBus = MessageBus()
    private val services = HashMap<Class<*>, Any>()
    private val components = LinkedHashMap<Class<*>, Any>()
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile
    private var disposed = false

    override fun getMessageBus() = messageBus
    override fun isDisposed() = disposed

    override fun <T> getService(serviceClass: Class<T>): T? {
        synchronized(services) { services[serviceClass]?.let { return serviceClass.cast(it) } }
        val implName = registered[serviceClass.name]
        val impl = when {
            implName != null -> Class.forName(implName)
            serviceClass.isAnnotationPresent(Service::class.java) && acceptsLightService(serviceClass) -> serviceClass
            else -> return null
        }
        synchronized(services) {
            services[serviceClass]?.let { return serviceClass.cast(it) }
            val service = instantiate(impl, *constructorArguments())
            services[serviceClass] = service
            if (service is Disposable) Disposer.register(this, service)
            StateStore.attach(this, service)
            return serviceClass.cast(service)
        }
    }

    override fun <T> getComponent(interfaceClass: Class<T>): T? = synchronized(components) { components[interfaceClass]?.let(interfaceClass::cast) }

    /** Makes the components plugin.xml registers, as the container starts. */
    fun createComponents(classNames: List<String>) = classNames.map { Class.forName(it) }.forEach { cls ->
        val component = instantiate(cls, *constructorArguments())
        synchronized(components) { components[cls] = component }
        if (component is Disposable) Disposer.register(this, component)
    }

    protected abstract fun acceptsLightService(cls: Class<*>): Boolean
    protected abstract fun constructorArguments(): Array<Any>

    override fun dispose() {
        disposed = true
        coroutineScope.cancel()
    }
}

class ApplicationImpl(descriptor: PluginDescriptor) : ComponentManagerImpl(descriptor.appServices), ApplicationEx {
    override fun acceptsLightService(cls: Class<*>) =
        cls.getAnnotation(Service::class.java).value.let { it.isEmpty() || Service.Level.APP in it } && cls.declaredConstructors.none { c -> c.parameterTypes.any { it == Project::class.java } }

    override fun constructorArguments(): Array<Any> = arrayOf(coroutineScope)

    override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

    override fun invokeAndWait(runnable: Runnable) = if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)

    override fun <T> runReadAction(computation: Computable<T>): T = computation.compute()
    override fun runReadAction(action: Runnable) = action.run()
    override fun <T> runWriteAction(computation: Computable<T>): T = WriteAccess.run { computation.compute() }
    override fun runWriteAction(action: Runnable) = WriteAccess.run { action.run() }
    override fun isDispatchThread() = SwingUtilities.isEventDispatchThread()
    override fun isUnitTestMode() = false

    /** The stand-in records the restart and goes on running. */
    override fun restart(exitConfirmed: Boolean) = StandInHost.event("Restart requested")
}

object StandInHost {
    private var descriptor: PluginDescriptor? = null
    private val addedExtensions = HashMap<String, MutableList<Any>>()
    private val createdExtensions = HashMap<String, List<Any>>()

    private val backends = HashMap<Project, BackendStandIn>()

    /** The backend stand-in started for an open project. */
    fun backend(project: Project): BackendStandIn = synchronized(backends) { backends.getValue(project) }

    /** What the host did that a user would see: one line each, in order. */
    val events = mutableListOf<String>()

    val application: ApplicationImpl get() = ApplicationManager.getApplication() as ApplicationImpl

    fun event(line: String) {
        synchronized(events) { events.add(line) }
        println("[host] $line")
    }

    /** Loads the plug-in: its descriptor, its registry defaults and its actions. */
    fun start(pluginXml: URL = StandInHost::class.java.classLoader.getResource("META-INF/plugin.xml")!!): ApplicationImpl {
        (ApplicationManager.runCatching { getApplication() }.getOrNull() as? ApplicationImpl)?.let { Disposer.dispose(it) }
        val loaded = PluginDescriptor(pluginXml)
        descriptor = loaded
        synchronized(createdExtensions) { createdExtensions.clear() }
        loaded.registryKeys.forEach { (key, value) -> Registry.setDefault(key, value) }
        val app = ApplicationImpl(loaded)
        ApplicationManager.setApplication(app)
        ActionManager.getInstance().registerAction("ShowIntentionActions", ShowIntentionActionsAction())
        // The thin client's completion: the backend completes at the caret and shows the lookup.
        ActionManager.getInstance().registerAction("CodeCompletion", BackendDelegatingAction("CodeCompletion"))
        loaded.actionElements.forEach { registerAction(it, null) }
        return app
    }

    private fun registerAction(element: Element, parent: DefaultActionGroup?) {
        val manager = ActionManager.getInstance()
        val action: AnAction? = when (element.tagName) {
            "action", "group" -> {
                val className = element.getAttribute("class").ifEmpty { DefaultActionGroup::class.java.name }
                (instantiate(Class.forName(className)) as AnAction).also { action ->
                    val presentation = action.templatePresentation
                    element.getAttribute("text").takeIf { it.isNotEmpty() && presentation.text == null }?.let { presentation.text = it }
                    element.getAttribute("description").takeIf { it.isNotEmpty() && presentation.description == null }?.let { presentation.description = it }
                    if (element.hasAttribute("popup") && action is DefaultActionGroup) action.isPopup = element.getAttribute("popup").toBoolean()
                    manager.registerAction(element.getAttribute("id"), action)
                    element.children().forEach { registerAction(it, action as? DefaultActionGroup) }
                }
            }
            "reference" -> manager.getAction(element.getAttribute("ref"))
            "add-to-group" -> null.also {
                val group = manager.getAction(element.getAttribute("group-id")) as? DefaultActionGroup
                val self = (element.parentNode as Element).getAttribute("id")
                manager.getAction(self)?.let { group?.add(it) }
            }
            else -> null
        }
        if (action != null && element.tagName != "add-to-group") parent?.add(action)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> extensions(point: String): List<T> {
        val fromXml = synchronized(createdExtensions) {
            createdExtensions.getOrPut(point) {
                descriptor?.extensions.orEmpty().filter { it.point == point }.map { createExtension(it) }
            }
        }
        return (fromXml + synchronized(addedExtensions) { addedExtensions[point].orEmpty().toList() }) as List<T>
    }

    /** The extensions plugin.xml declares for [point], as written: for a host part that creates them itself. */
    fun declaredExtensions(point: String): List<ExtensionDescriptor> = descriptor?.extensions.orEmpty().filter { it.point == point }

    /** The extensions added to [point] while running (by a test). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> addedExtensions(point: String): List<T> = synchronized(addedExtensions) { addedExtensions[point].orEmpty().toList() } as List<T>

    private fun createExtension(extension: ExtensionDescriptor): Any {
        val attrs = extension.attributes
        if ("language" in attrs && "implementationClass" in attrs) {
            return LanguageExtensionPoint<Any>().also { it.language = attrs.getValue("language"); it.implementationClass = attrs.getValue("implementationClass") }
        }
        val className = attrs["implementation"] ?: attrs["implementationClass"] ?: attrs["instance"] ?: attrs.getValue("implementationClassName")
        return instantiate(Class.forName(className))
    }

    /** The attributes of each extension plugin.xml gives [point], for the beans the host reads itself. */
    fun extensionAttributes(point: String): List<Map<String, String>> =
        descriptor?.extensions.orEmpty().filter { it.point == point }.map { it.attributes }

    fun registerExtension(point: String, extension: Any, parentDisposable: Disposable) {
        synchronized(addedExtensions) { addedExtensions.getOrPut(point) { mutableListOf() }.add(extension) }
        Disposer.register(parentDisposable) { synchronized(addedExtensions) { addedExtensions[point]?.remove(extension) } }
    }

    /**
     * Opens [folder] as a project: the backend stand-in starts for it, the project's components,
     * listeners and preloaded services are made, the init activities run and opening waits for
     * them; then the project activities start, each running on until it first waits, and once
     * the event thread has run what they queued, the backend finishes its start-up.
     */
    fun openProject(folder: Path): Project {
        val loaded = descriptor ?: throw IllegalStateException("The host is not started")
        val project = ProjectImpl(folder.toAbsolutePath(), loaded)
        Disposer.register(application, project)
        val backend = BackendStandIn.start(project)
        synchronized(backends) { backends[project] = backend }
        project.putUserData(ClientProjectSession.KEY, ClientProjectSession(project, ClientAppSession(backend.frontendProtocol)))
        RootExtListener.sessionStarted(project.getUserData(ClientProjectSession.KEY)!!.appSession)
        ProjectManager.getInstance().opened(project)
        Disposer.register(project) { ProjectManager.getInstance().closed(project) }
        Disposer.register(project) { backend.stop(); synchronized(backends) { backends.remove(project) } }
        project.createComponents(loaded.projectComponents)
        loaded.projectListeners.forEach { (listenerClass, topicClass) -> subscribeListener(project, listenerClass, topicClass) }
        project.preloadServices(loaded.preloadProjectServices)
        val ideBackend = IdeBackend.tryGetInstance(project)
        event("Opened project ${project.name}; backend ${ideBackend?.kind ?: "none"} connected")
        runBlocking {
            for (activity in extensions<InitProjectActivity>("com.intellij.initProjectActivity")) activity.run(project)
        }
        for (className in loaded.projectActivities) {
            val activity = instantiate(Class.forName(className)) as ProjectActivity
            project.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { activity.execute(project) }
        }
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeAndWait {}
        backend.frontendOpenedProject()
        // Once the workspace model holds what the backend sent of the solution it opened, the host shows it.
        if (backend.solution.openStrategy.valueOrNull != null) {
            val solutionShown = CompletableFuture<Unit>()
            SwingUtilities.invokeLater {
                WorkspaceModelUpdater.getInstance(project).doWhenReady {
                    WorkspaceModel.getInstance(project).getSolutionEntity()?.let { solution ->
                        event("Solution ${solution.name} loaded: ${solution.childrenEntities.count { it.isProject() }} project(s)")
                    }
                    solutionShown.complete(Unit)
                }
            }
            if (!SwingUtilities.isEventDispatchThread()) runCatching { solutionShown.get(10, TimeUnit.SECONDS) }
        }
        return project
    }

    /** Opens [folder] as the host does for a folder the user picks: by the first open processor that can, else as it is. */
    fun openFolder(folder: Path): Project {
        val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.toAbsolutePath())
        @Suppress("DEPRECATION")
        return file?.let { ProjectOpenProcessor.getImportProvider(it) }?.let { runBlocking { it.openProjectAsync(file, null, false) } } ?: openProject(folder)
    }

    /** The listener, made for [project], hears its topic on the project's and the application's message bus. */
    private fun subscribeListener(project: Project, listenerClass: String, topicClass: String) {
        val topicField = Class.forName(topicClass).fields.first { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == Topic::class.java }
        @Suppress("UNCHECKED_CAST")
        val topic = topicField.get(null) as Topic<Any>
        val listener = instantiate(Class.forName(listenerClass), project)
        project.messageBus.connect(project).subscribe(topic, listener)
        application.messageBus.connect(project).subscribe(topic, listener)
    }

    /** Closing the last project ends the run: the host waits up to 10 s for the work started on the eternal lifetime. */
    fun closeProject(project: Project) {
        Disposer.dispose(project)
        event("Closed project ${project.name}")
        if (ProjectManager.getInstance().openProjects.isEmpty()) runBlocking { withTimeoutOrNull(10_000) { eternalJobs.toList().joinAll() } }
    }

    private val selectedEditors = HashMap<Project, Pair<Editor, VirtualFile>>()

    /**
     * Opens [path], a file of the project's folder, in an editor shared with the backend, the caret
     * at [offset]; it is the selected editor, whose file and caret the actions performed then see.
     */
    fun openEditor(project: Project, path: String, offset: Int = 0): Editor {
        val file = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/$path") ?: throw IllegalArgumentException("No file $path")
        val editors = FrontendTextControlHost.getInstance(project.frontendProjectSession.appSession)
        val editor = editors.openEditor(project, FileDocumentManager.getInstance().getDocument(file)!!)
        editor.caretModel.moveToOffset(offset)
        synchronized(selectedEditors) { selectedEditors[project] = editor to file }
        Disposer.register(project) { editors.closeEditor(editor); synchronized(selectedEditors) { selectedEditors.remove(project) } }
        event("Opened editor $path, caret at ${editor.caretModel.offset}")
        return editor
    }

    /**
     * Updates and, where it is enabled, performs the action with the selected editor in the data
     * context; says what happened. An action a running job registers (a stop action) is waited for a
     * little, as a user waits for it to show.
     */
    fun performAction(project: Project, id: String, data: Map<String, Any> = emptyMap()): String {
        val end = System.currentTimeMillis() + 3_000
        while (ActionManager.getInstance().getAction(id) == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val action = ActionManager.getInstance().getAction(id) ?: return "No action $id".also(::event)
        val editorData = synchronized(selectedEditors) { selectedEditors[project] }
            ?.let { (editor, file) -> mapOf(CommonDataKeys.EDITOR.name to editor, CommonDataKeys.VIRTUAL_FILE.name to file) }.orEmpty()
        val context = DataContext { dataId -> if (dataId == CommonDataKeys.PROJECT.name) project else data[dataId] ?: editorData[dataId] }
        val event = AnActionEvent(context, action.templatePresentation.clone(), "StandInHost")
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) return "Action $id is disabled".also(::event)
        action.actionPerformed(event)
        // What the action queued on the event thread runs before the next keystroke.
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeAndWait {}
        // The text the update set, where it is not the action's own.
        val text = event.presentation.text?.takeIf { it != action.templatePresentation.text }
        return ("Performed $id" + (text?.let { " ($it)" } ?: "")).also(::event)
    }
}
