// Stand-in for the IDE platform's workspace model (host): the description of entity types and of
// the value types their properties hold.
package com.intellij.platform.workspace.storage.metadata.model

import com.intellij.platform.workspace.storage.ConnectionId

interface StorageTypeMetadata {
    val fqName: String
}

/** A class a property names: described in full, or only by name. */
sealed interface StorageClassMetadata : StorageTypeMetadata

sealed class FinalClassMetadata : StorageClassMetadata {
    data class ObjectMetadata(override val fqName: String, val properties: List<PropertyMetadata>, val supertypes: List<String>) : FinalClassMetadata()
    data class ClassMetadata(override val fqName: String, val properties: List<PropertyMetadata>, val supertypes: List<String>) : FinalClassMetadata()
    data class EnumClassMetadata(override val fqName: String, val properties: List<PropertyMetadata>, val supertypes: List<String>, val values: List<String>) : FinalClassMetadata()
    data class KnownClass(override val fqName: String) : FinalClassMetadata()
}

sealed class ExtendableClassMetadata : StorageClassMetadata {
    data class AbstractClassMetadata(override val fqName: String, val supertypes: List<String>, val subclasses: List<FinalClassMetadata>) : ExtendableClassMetadata()
}

sealed class ValueTypeMetadata {
    sealed class SimpleType : ValueTypeMetadata() {
        abstract val isNullable: Boolean

        data class PrimitiveType(val type: String, override val isNullable: Boolean) : SimpleType()
        data class CustomType(val typeMetadata: StorageClassMetadata, override val isNullable: Boolean) : SimpleType()
    }

    data class ParameterizedType(val generic: SimpleType.PrimitiveType, val primitives: List<ValueTypeMetadata>) : ValueTypeMetadata()

    /** A link to another entity: [isChild] when that entity is a child of this one. */
    data class EntityReference(val entityFqName: String, val isChild: Boolean, val connectionType: ConnectionId.ConnectionType, val isNullable: Boolean) : ValueTypeMetadata()
}

sealed interface PropertyMetadata {
    val name: String
    val valueType: ValueTypeMetadata
}

data class OwnPropertyMetadata(
    override val name: String,
    override val valueType: ValueTypeMetadata,
    val withDefault: Boolean,
    val isComputable: Boolean,
    val isOpen: Boolean,
    val isKey: Boolean,
) : PropertyMetadata

/** A property an entity type adds to another entity type, [receiverFqn]. */
data class ExtPropertyMetadata(
    override val name: String,
    override val valueType: ValueTypeMetadata,
    val withDefault: Boolean,
    val isComputable: Boolean,
    val isOpen: Boolean,
    val receiverFqn: String,
) : PropertyMetadata

data class EntityMetadata(
    override val fqName: String,
    val properties: List<OwnPropertyMetadata>,
    val supertypes: List<String>,
    val extProperties: List<ExtPropertyMetadata>,
    val entityDataFqName: String,
    val isAbstract: Boolean,
) : StorageTypeMetadata
