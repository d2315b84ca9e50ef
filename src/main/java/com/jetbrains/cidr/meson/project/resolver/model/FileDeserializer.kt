package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Reads the name of an introspection file from its entry in meson-info.json:
 * `{"file": "intro-targets.json", "updated": true}`.
 */
class FileDeserializer : JsonDeserializer<String>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): String {
    val node = parser.readValueAsTree<JsonNode>()
    return node.get("file")?.takeIf { it.isTextual }?.asText()
           ?: throw context.weirdStringException(node.toString(), String::class.java, "No 'file' in the entry")
  }
}
