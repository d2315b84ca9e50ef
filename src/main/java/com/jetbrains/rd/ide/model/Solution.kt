package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The root model of an open solution, bound at the protocol's root on both sides. The models of
 * each feature are its extensions, created by name on first access. The frontend makes it with
 * the project's id and how to open the solution, which reach the backend when it binds.
 */
class Solution private constructor(
    private val _projectId: RdOptionalProperty<String>,
    private val _openStrategy: RdOptionalProperty<RdSolutionOpenStrategy>,
    val solutionProperties: SolutionProperties,
    val solutionLifecycle: SolutionLifecycle
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
            serializers.register(RdSolutionOpenStrategy)
            serializers.register(RdConfigurationAndPlatform)
            serializers.register(SolutionLoadResult)
        }

        const val serializationHash = 4520218462150513371L
    }
    override val serializersOwner: ISerializersOwner get() = Solution
    override val serializationHash: Long get() = Solution.serializationHash

    //fields
    val projectId: IOptPropertyView<String> get() = _projectId
    val openStrategy: IOptPropertyView<RdSolutionOpenStrategy> get() = _openStrategy

    init {
        bindableChildren.add("projectId" to _projectId)
        bindableChildren.add("openStrategy" to _openStrategy)
        bindableChildren.add("solutionProperties" to solutionProperties)
        bindableChildren.add("solutionLifecycle" to solutionLifecycle)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdOptionalProperty<RdSolutionOpenStrategy>(RdSolutionOpenStrategy),
        SolutionProperties(),
        SolutionLifecycle()
    )

    /**
     * The solution of the project [projectId], opened as [openStrategy] says; each of [extensions]
     * is bound as its extension, under its class name.
     */
    constructor(projectId: String, openStrategy: RdSolutionOpenStrategy, extensions: List<RdExtBase>) : this() {
        _projectId.set(projectId)
        _openStrategy.set(openStrategy)
        for (extension in extensions) {
            getOrCreateExtension(extension::class.java.simpleName.replaceFirstChar { it.lowercase() }, RdExtBase::class) { extension }
        }
    }

    /**
     * The extension stored under [name], made by [create] on first access.
     */
    inline fun <reified T : Any> getOrCreateExtension(name: String, noinline create: () -> T): T =
        getOrCreateExtension(name, T::class, create)

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("Solution (")
        printer.indent {
            print("projectId = "); _projectId.print(printer); println()
            print("openStrategy = "); _openStrategy.print(printer); println()
            print("solutionProperties = "); solutionProperties.print(printer); println()
            print("solutionLifecycle = "); solutionLifecycle.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): Solution {
        return Solution(
            _projectId.deepClonePolymorphic(),
            _openStrategy.deepClonePolymorphic(),
            solutionProperties.deepClonePolymorphic(),
            solutionLifecycle.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
