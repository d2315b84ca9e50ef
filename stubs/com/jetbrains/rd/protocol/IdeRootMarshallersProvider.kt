// Stand-in for the protocol framework's IDE root marshallers. The models here carry their own
// marshallers and register them when they bind, so there is nothing more to register at the root.
package com.jetbrains.rd.protocol

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

object IdeRootMarshallersProvider : ISerializersOwner {
    override fun registerSerializersCore(serializers: ISerializers) {
    }
}
