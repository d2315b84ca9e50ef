package com.jetbrains.rider.inTests

/** The application runs recorded playback tests; the system property of that name says so. */
val applicationIsPlayBackTestMode: Boolean
    get() = java.lang.Boolean.getBoolean("rider.playback.test.mode")

/** The application runs performance tests that report their timings; the system property of that name says so. */
val applicationIsPerforatorTestMode: Boolean
    get() = java.lang.Boolean.getBoolean("rider.perforator.test.mode")
