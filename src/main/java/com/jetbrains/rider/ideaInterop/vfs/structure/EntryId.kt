package com.jetbrains.rider.ideaInterop.vfs.structure

/** The id of an entry of a path tree; the root's is 0. */
typealias EntryId = Int
