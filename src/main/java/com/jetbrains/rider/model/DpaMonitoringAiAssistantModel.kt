/*
 * Declares an rd protocol extension with four children: agents, an optional property holding a
 * list of AutoFixIssueAgentOption; handleIssue and analyzeSnapshotWithAi, signals carrying a task
 * description and a String; and requestAuth, a call with no argument that returns GrazieAuthData.
 * The init block marks all four async and registers them in bindableChildren so they bind with the
 * extension. The internal no-argument constructor supplies each child's serializer, and deepClone
 * rebuilds the model from cloned children.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class DpaMonitoringAiAssistantModel(
    private val _agents: RdOptionalProperty<List<AutoFixIssueAgentOption>>,
    private val _handleIssue: RdSignal<AutoFixIssueTaskDescription>,
    private val _analyzeSnapshotWithAi: RdSignal<String>,
    private val _requestAuth: RdCall<Unit, GrazieAuthData>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers) {
        }
        
        /**
         * A serializer for the whole list, built once from the element type's serializer and
         * handed to the agents property in the no-argument constructor.
         */
        private val __AutoFixIssueAgentOptionListSerializer = AutoFixIssueAgentOption.list()
        
        
        
        const val serializationHash = 270798675372458869L
        
    }
    override val serializersOwner: ISerializersOwner get() = DpaMonitoringAiAssistantModel
    override val serializationHash: Long get() = DpaMonitoringAiAssistantModel.serializationHash
    
    //fields
    val agents: IOptProperty<List<AutoFixIssueAgentOption>> get() = _agents
    /**
     * The two signals are exposed as IAsyncSignal, which matches the async flag that init sets on
     * them.
     */
    val handleIssue: IAsyncSignal<AutoFixIssueTaskDescription> get() = _handleIssue
    val analyzeSnapshotWithAi: IAsyncSignal<String> get() = _analyzeSnapshotWithAi
    /**
     * The call sends Unit, serialized with FrameworkMarshallers.Void, so it carries no payload and
     * answers with GrazieAuthData.
     */
    val requestAuth: RdCall<Unit, GrazieAuthData> get() = _requestAuth
    //initializer
    init {
        // The flags are set before the children are added to bindableChildren, so they are already
        // in place when the extension binds.
        _agents.optimizeNested = true
        _agents.async = true
        _handleIssue.async = true
        _analyzeSnapshotWithAi.async = true
        _requestAuth.async = true
        
        // These names become part of each child's identity during binding, so they must match the
        // peer's model.
        bindableChildren.add("agents" to _agents)
        bindableChildren.add("handleIssue" to _handleIssue)
        bindableChildren.add("analyzeSnapshotWithAi" to _analyzeSnapshotWithAi)
        bindableChildren.add("requestAuth" to _requestAuth)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdOptionalProperty<List<AutoFixIssueAgentOption>>(__AutoFixIssueAgentOptionListSerializer),
        RdSignal<AutoFixIssueTaskDescription>(AutoFixIssueTaskDescription),
        RdSignal<String>(FrameworkMarshallers.String),
        RdCall<Unit, GrazieAuthData>(FrameworkMarshallers.Void, GrazieAuthData)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("DpaMonitoringAiAssistantModel (")
        // Prints each child on its own indented line between the header and the closing
        // parenthesis.
        printer.indent {
            print("agents = "); _agents.print(printer); println()
            print("handleIssue = "); _handleIssue.print(printer); println()
            print("analyzeSnapshotWithAi = "); _analyzeSnapshotWithAi.print(printer); println()
            print("requestAuth = "); _requestAuth.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DpaMonitoringAiAssistantModel   {
        // Uses the primary constructor so the copy owns its own unbound children instead of
        // sharing the originals.
        return DpaMonitoringAiAssistantModel(
            _agents.deepClonePolymorphic(),
            _handleIssue.deepClonePolymorphic(),
            _analyzeSnapshotWithAi.deepClonePolymorphic(),
            _requestAuth.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
