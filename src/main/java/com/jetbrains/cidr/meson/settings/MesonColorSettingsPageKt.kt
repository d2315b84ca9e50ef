@file:JvmName("MesonColorSettingsPageKt")

package com.jetbrains.cidr.meson.settings

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.cidr.meson.colors.MesonColor

/**
 * Keys must match the tag names in DEMO_TEXT. For example, <fc>project</fc> is shown with the
 * FUNCTION_CALL colors.
 */
internal val ADDITIONAL_TAGS = hashMapOf(
    "fc" to MesonColor.FUNCTION_CALL.textAttributesKey,
    "mc" to MesonColor.METHOD_CALL.textAttributesKey,
    "dk" to MesonColor.KEY.textAttributesKey
)

/**
 * The tags only mark spans for coloring and are stripped from the preview text.
 */
internal const val DEMO_TEXT = """<fc>project</fc>('myProject', 'c', <dk>version</dk>: '0.9.1')

#My comment

dict1 = { <dk>'w'</dk> : 'world'}
myList = [ 0xAB, 0b001 + 0o22, 0]
if (myList[1] > 0 and true)
  <fc>message</fc>('Hello @0@!'.<mc>format</mc>(dict1['w']))
endif

<fc>executable</fc>('app', 'path' / 'to' / 'app.c')"""
