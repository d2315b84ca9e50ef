package com.jetbrains.cidr.meson.wizard

import com.intellij.openapi.util.Key

/**
 * The helper in MesonProjectOpenUtils is built with this key, and its type fixes the spec type
 * used when opening.
 */
internal val DATA_KEY = Key.create<OpenProjectSpec>("MESON_TO_OPEN_KEY")
