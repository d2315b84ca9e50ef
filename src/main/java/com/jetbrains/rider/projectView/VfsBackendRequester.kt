package com.jetbrains.rider.projectView

/**
 * Marks the requestor of a file-system change that comes from the backend, so the change is not
 * reported back to it.
 */
interface VfsBackendRequester
