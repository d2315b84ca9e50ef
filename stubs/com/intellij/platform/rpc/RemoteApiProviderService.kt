// Stand-in for the IDE platform's RPC (host): resolves a remote API to a proxy whose calls reach the
// implementation that plugin.xml registers (extension com.intellij.platform.rpc.remoteApi,
// implementation="..."). Each call crosses as it would a wire: the arguments, the result and each
// value of a Flow result are written as JSON by their kotlinx serializers and read back on the other
// side.
package com.intellij.platform.rpc

import com.intellij.openapi.extensions.ExtensionPointName
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object RemoteApiProviderService {
    val EP_NAME = ExtensionPointName<Any>("com.intellij.platform.rpc.remoteApi")

    suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T {
        val api = descriptor.apiClass
        val implementation = EP_NAME.extensionList.firstOrNull { api.isInstance(it) }
            ?: throw IllegalStateException("No implementation of ${api.name} is registered")
        val proxy = Proxy.newProxyInstance(api.classLoader, arrayOf(api)) { self, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> self === args[0]
                    "hashCode" -> System.identityHashCode(self)
                    else -> "Remote ${api.simpleName}"
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    val continuation = args.last() as Continuation<Any?>
                    val call: suspend () -> Any? = { call(implementation, method, args.dropLast(1)) }
                    call.startCoroutineUninterceptedOrReturn(continuation)
                }
            }
        }
        return api.cast(proxy)
    }

    private suspend fun call(implementation: Any, method: Method, args: List<Any?>): Any? {
        val types = method.genericParameterTypes
        val received = args.mapIndexed { i, arg -> carry(serializerOf(types[i]), arg) }
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            try {
                method.invoke(implementation, *received.toTypedArray(), continuation)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        val resultType = resultType(method)
        if (result is Flow<*>) {
            val elementSerializer = serializerOf(upper((resultType as ParameterizedType).actualTypeArguments[0]))
            return result.map { carry(elementSerializer, it) }
        }
        return carry(serializerOf(resultType), result)
    }

    /** The value as the other side reads it from the wire. */
    private fun carry(serializer: KSerializer<Any?>, value: Any?): Any? =
        Json.decodeFromString(serializer, Json.encodeToString(serializer, value))

    @Suppress("UNCHECKED_CAST")
    private fun serializerOf(type: Type): KSerializer<Any?> = serializer(type) as KSerializer<Any?>

    /** A suspending method's result type: the type its continuation takes. */
    private fun resultType(method: Method): Type =
        upper((method.genericParameterTypes.last() as ParameterizedType).actualTypeArguments[0])

    private fun upper(type: Type): Type =
        if (type is WildcardType) (type.lowerBounds.firstOrNull() ?: type.upperBounds[0]) else type
}
