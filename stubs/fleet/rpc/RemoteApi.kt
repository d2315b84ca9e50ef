// Stand-in for fleet's RPC (host): a remote API is an interface whose suspending calls cross to the
// side that implements it; @Rpc marks one, and its descriptor names it for resolving.
package fleet.rpc

interface RemoteApi<Metadata>

@Target(AnnotationTarget.CLASS)
annotation class Rpc

class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: Class<T>)

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class.java)
