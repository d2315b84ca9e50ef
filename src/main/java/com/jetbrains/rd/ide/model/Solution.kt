package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The root model of an open solution, bound at the protocol's root on both sides. The models of
 * each feature are its extensions, created by name on first access.
 */
class Solution : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = 4520218462150513371L
    }
    override val serializersOwner: ISerializersOwner get() = Solution
    override val serializationHash: Long get() = Solution.serializationHash

    /**
     * The extension stored under [name], made by [create] on first access.
     */
    inline fun <reified T : Any> getOrCreateExtension(name: String, noinline create: () -> T): T =
        getOrCreateExtension(name, T::class, create)

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.print("Solution ()")
    }
    //deepClone
    override fun deepClone(): Solution {
        return Solution()
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
