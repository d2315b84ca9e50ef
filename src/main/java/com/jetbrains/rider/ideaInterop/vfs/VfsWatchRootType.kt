package com.jetbrains.rider.ideaInterop.vfs

/** How a path is watched: not at all, its direct children, or everything below it. */
enum class VfsWatchRootType {
    None,
    Flat,
    Recursive
}
