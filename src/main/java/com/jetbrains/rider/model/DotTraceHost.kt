/*
 * Defines a protocol extension that keeps dotTrace profiler state in step between the two sides of
 * an rd connection: a call that opens a snapshot, a list of opened snapshots, and properties and
 * signals for the current snapshot path, tool-window visibility, disk-management controls, the
 * active session and auto-profiling. Each member is a private reactive entity, exposed through a
 * narrower public interface and registered by name as a bindable child. The framework binds the
 * children and serializes their values with the serializers given at construction. The same
 * construction path is used for printing the state and for deep clones.
 */
package com.jetbrains.rider.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Takes its entities positionally in the primary constructor, and the parameterless constructor
 * supplies fresh ones. Several parameters share a type, such as the five Boolean optional
 * properties, so a swapped argument still compiles but links the wrong member.
 */
class DotTraceHost private constructor(
    private val _openSnapshot: RdCall<OpenSnapshotArgs, Unit>,
    private val _openedSnapshots: RdList<OpenedSnapshot>,
    private val _openedSnapshotPath: RdProperty<String?>,
    private val _closeSnapshotByPathRequest: RdSignal<String>,
    private val _isToolWindowVisible: RdOptionalProperty<Boolean>,
    private val _aiSnapshotAnalysisAvailable: RdOptionalProperty<Boolean>,
    private val _diskManagementToolbar: RdProperty<BeControl?>,
    private val _snapshotsView: RdOptionalProperty<SnapshotsView>,
    private val _activeSession: RdProperty<DotTraceActiveSession?>,
    private val _activateToolWindow: RdSignal<Boolean>,
    private val _disableProfiling: RdOptionalProperty<Boolean>,
    private val _diskManagementTabIsEnabled: RdOptionalProperty<Boolean>,
    private val _diskManagementTab: RdProperty<BeControl?>,
    private val _autoProfilingModel: RdOptionalProperty<AutoProfilingModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Left empty because this model registers no types of its own; each member carries its own
         * serializer, such as the companion of OpenSnapshotArgs or OpenedSnapshot.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Wraps the plain serializer so that null can also be written; the first RdProperty starts
         * out holding null.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        /**
         * Serializes by the runtime type of the control; both BeControl properties share this one
         * instance.
         */
        private val __BeControlNullableSerializer = AbstractPolymorphic(BeControl).nullable()
        private val __DotTraceActiveSessionNullableSerializer = DotTraceActiveSession.nullable()
        /**
         * The base class reads this value through the override below; it is not used anywhere else
         * in this code.
         */
        const val serializationHash = -2581371955545364552L
        
    }
    /**
     * Points the extension base at the companion for serializer registration.
     */
    override val serializersOwner: ISerializersOwner get() = DotTraceHost
    override val serializationHash: Long get() = DotTraceHost.serializationHash
    
    //fields
    val openSnapshot: RdCall<OpenSnapshotArgs, Unit> get() = _openSnapshot
    /**
     * Gives callers add and remove access to the list without exposing the RdList type itself.
     */
    val openedSnapshots: IMutableViewableList<OpenedSnapshot> get() = _openedSnapshots
    val openedSnapshotPath: IProperty<String?> get() = _openedSnapshotPath
    /**
     * Carries only a path per event and keeps no value, so a subscriber that attaches after a fire
     * never sees it.
     */
    val closeSnapshotByPathRequest: ISignal<String> get() = _closeSnapshotByPathRequest
    /**
     * Unlike the RdProperty members, which hold null from the start, an optional property has no
     * value at all until one is set.
     */
    val isToolWindowVisible: IOptProperty<Boolean> get() = _isToolWindowVisible
    val aiSnapshotAnalysisAvailable: IOptProperty<Boolean> get() = _aiSnapshotAnalysisAvailable
    val diskManagementToolbar: IProperty<BeControl?> get() = _diskManagementToolbar
    val snapshotsView: IOptProperty<SnapshotsView> get() = _snapshotsView
    val activeSession: IProperty<DotTraceActiveSession?> get() = _activeSession
    val activateToolWindow: ISignal<Boolean> get() = _activateToolWindow
    val disableProfiling: IOptProperty<Boolean> get() = _disableProfiling
    val diskManagementTabIsEnabled: IOptProperty<Boolean> get() = _diskManagementTabIsEnabled
    val diskManagementTab: IProperty<BeControl?> get() = _diskManagementTab
    val autoProfilingModel: IOptProperty<AutoProfilingModel> get() = _autoProfilingModel
    //initializer
    init {
        // Set only on the members whose values are strings or Booleans, which contain no nested
        // reactive parts. The members holding BeControl, SnapshotsView, DotTraceActiveSession and
        // AutoProfilingModel values keep the default setting.
        _openedSnapshotPath.optimizeNested = true
        _isToolWindowVisible.optimizeNested = true
        _aiSnapshotAnalysisAvailable.optimizeNested = true
        _disableProfiling.optimizeNested = true
        _diskManagementTabIsEnabled.optimizeNested = true
        
        // Set in an init block, so it is already in place before the extension is bound.
        _openSnapshot.async = true
    }
    
    /**
     * Each name is the key that identifies its child within this extension, and it matches the
     * public property name. A member left out of this list is never bound and stays local.
     */
    init {
        bindableChildren.add("openSnapshot" to _openSnapshot)
        bindableChildren.add("openedSnapshots" to _openedSnapshots)
        bindableChildren.add("openedSnapshotPath" to _openedSnapshotPath)
        bindableChildren.add("closeSnapshotByPathRequest" to _closeSnapshotByPathRequest)
        bindableChildren.add("isToolWindowVisible" to _isToolWindowVisible)
        bindableChildren.add("aiSnapshotAnalysisAvailable" to _aiSnapshotAnalysisAvailable)
        bindableChildren.add("diskManagementToolbar" to _diskManagementToolbar)
        bindableChildren.add("snapshotsView" to _snapshotsView)
        bindableChildren.add("activeSession" to _activeSession)
        bindableChildren.add("activateToolWindow" to _activateToolWindow)
        bindableChildren.add("disableProfiling" to _disableProfiling)
        bindableChildren.add("diskManagementTabIsEnabled" to _diskManagementTabIsEnabled)
        bindableChildren.add("diskManagementTab" to _diskManagementTab)
        bindableChildren.add("autoProfilingModel" to _autoProfilingModel)
    }
    
    //secondary constructor
    constructor(
    ) : this (
        RdCall<OpenSnapshotArgs, Unit>(OpenSnapshotArgs, FrameworkMarshallers.Void),
        RdList<OpenedSnapshot>(OpenedSnapshot),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<String>(FrameworkMarshallers.String),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<BeControl?>(null, __BeControlNullableSerializer),
        RdOptionalProperty<SnapshotsView>(SnapshotsView),
        RdProperty<DotTraceActiveSession?>(null, __DotTraceActiveSessionNullableSerializer),
        RdSignal<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<BeControl?>(null, __BeControlNullableSerializer),
        RdOptionalProperty<AutoProfilingModel>(AutoProfilingModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Writes each child's own state inside an indented block, in the same order as the
        // constructor.
        printer.println("DotTraceHost (")
        printer.indent {
            print("openSnapshot = "); _openSnapshot.print(printer); println()
            print("openedSnapshots = "); _openedSnapshots.print(printer); println()
            print("openedSnapshotPath = "); _openedSnapshotPath.print(printer); println()
            print("closeSnapshotByPathRequest = "); _closeSnapshotByPathRequest.print(printer); println()
            print("isToolWindowVisible = "); _isToolWindowVisible.print(printer); println()
            print("aiSnapshotAnalysisAvailable = "); _aiSnapshotAnalysisAvailable.print(printer); println()
            print("diskManagementToolbar = "); _diskManagementToolbar.print(printer); println()
            print("snapshotsView = "); _snapshotsView.print(printer); println()
            print("activeSession = "); _activeSession.print(printer); println()
            print("activateToolWindow = "); _activateToolWindow.print(printer); println()
            print("disableProfiling = "); _disableProfiling.print(printer); println()
            print("diskManagementTabIsEnabled = "); _diskManagementTabIsEnabled.print(printer); println()
            print("diskManagementTab = "); _diskManagementTab.print(printer); println()
            print("autoProfilingModel = "); _autoProfilingModel.print(printer); println()
        }
        // Written after the indent block closes, so the closing parenthesis lines up with the
        // header.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DotTraceHost   {
        // Clones every child in constructor order and passes the clones through the primary
        // constructor. That reruns both init blocks, so the clone gets the same flags and name
        // registrations as the original.
        return DotTraceHost(
            _openSnapshot.deepClonePolymorphic(),
            _openedSnapshots.deepClonePolymorphic(),
            _openedSnapshotPath.deepClonePolymorphic(),
            _closeSnapshotByPathRequest.deepClonePolymorphic(),
            _isToolWindowVisible.deepClonePolymorphic(),
            _aiSnapshotAnalysisAvailable.deepClonePolymorphic(),
            _diskManagementToolbar.deepClonePolymorphic(),
            _snapshotsView.deepClonePolymorphic(),
            _activeSession.deepClonePolymorphic(),
            _activateToolWindow.deepClonePolymorphic(),
            _disableProfiling.deepClonePolymorphic(),
            _diskManagementTabIsEnabled.deepClonePolymorphic(),
            _diskManagementTab.deepClonePolymorphic(),
            _autoProfilingModel.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
