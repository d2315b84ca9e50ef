/*
 * Builds a Version from meson's version object using the major, minor and patch numbers; the full
 * string is never read.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.util.Version

/**
 * Reads a version as meson writes it: `{"major": 1, "minor": 0, "patch": 1, "full": "1.0.1"}`.
 */
class MesonVersionDeserializer : JsonDeserializer<Version>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): Version {
    val node = parser.readValueAsTree<JsonNode>()
    // A part that is missing or is not a number that fits in an int fails the whole read, and the
    // error quotes the node's text.
    fun part(name: String): Int = node.get(name)?.takeIf { it.canConvertToInt() }?.asInt()
                                  ?: throw context.weirdStringException(node.toString(), Version::class.java, "No '$name' in the version")
    return Version(part("major"), part("minor"), part("patch"))
  }
}
