package com.jetbrains.rider.vfs

/**
 * A requestor whose changes to files are not reported to the backend: whoever makes such a change
 * through the VFS passes an instance of this as the requestor.
 */
interface VfsIgnoreChangesRequester
