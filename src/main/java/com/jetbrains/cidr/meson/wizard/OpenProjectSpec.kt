package com.jetbrains.cidr.meson.wizard

import java.io.File

/**
 * The Meson project being opened: its meson.build.
 */
class OpenProjectSpec(val file: File)
