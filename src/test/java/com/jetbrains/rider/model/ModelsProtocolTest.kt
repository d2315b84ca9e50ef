/*
 * Checks generated protocol models in two ways. The first test writes each value with its own
 * marshaller and reads it back from the bytes alone. Plain data is compared with equals, and
 * models with reactive members by their printed form. The second test goes through the project's
 * solution model to the backend run by StandInHost: it calls endpoints with sync, fires signals
 * and sets properties, then checks the answers and the state the backend leaves. Extensions are
 * fetched with getOrCreateExtension by name and type, and created by the given factory if absent.
 */
package com.jetbrains.rider.model

import com.intellij.ide.plugins.StandInHost
import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.projectView.solution
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ModelsProtocolTest : HostFixture() {
    /**
     * The value is read back from a new buffer built from the written bytes, so only what was
     * serialised can come back; both steps share one serialisation context.
     */
    private fun <T : Any> roundTrip(marshaller: IMarshaller<T>, value: T): T {
        val ctx = SerializationCtx(Serializers())
        val buffer = ByteArrayBuffer()
        marshaller.write(ctx, buffer, value)
        return marshaller.read(ctx, ByteArrayBuffer.of(buffer.toByteArray()))
    }

    @Test
    fun everyKeptModelReadsBackAsWritten() {
        val filters = DotTraceSdkFilterParams()
        val path = RdPath("local", "/tmp/a.cs")
        // Each value is paired with its companion marshaller, and several values carry nulls and
        // nested lists, so optional and collection fields are covered.
        val values: List<Pair<IMarshaller<*>, Any>> = listOf(
            CppContextExpressionUsage to CppContextExpressionUsage(3, true, false),
            CppFileContext to CppFileContext(null, RadLanguageKind.Cpp, 7),
            DotTraceSdkEventsArgs to DotTraceSdkEventsArgs("s.dtp", listOf("GC", "JIT"), null, "json", filters, "stamp"),
            DotTraceSdkFiltersArgs to DotTraceSdkFiltersArgs("s.dtp", null, filters, null),
            DotTraceSdkInfoArgs to DotTraceSdkInfoArgs("s.dtp", "text", filters, null),
            DotTraceSdkTimelineArgs to DotTraceSdkTimelineArgs("s.dtp", 10, listOf("a"), "0", null, null, filters, null),
            DotTraceSdkTreeArgs to DotTraceSdkTreeArgs("s.dtp", 42L, 1.5, null, 100, "merge", null, filters, "c"),
            DotTraceSdkResult to DotTraceSdkResult(false, "", "failed"),
            FileToSave to FileToSave(path, "text"),
            FilesToSave to FilesToSave(listOf(FileToSave(path, "a"), FileToSave(path, "b"))),
            RdDotCoverFocusedWorkspaceActionTimestamp to RdDotCoverFocusedWorkspaceActionTimestamp("ws"),
            RdDotCoverFocusedWorkspaceDataConstant to RdDotCoverFocusedWorkspaceDataConstant("ws"),
            RdDotCoverLineMarkerShowCoveringTestsPopupArgs to RdDotCoverLineMarkerShowCoveringTestsPopupArgs(5L, RdDotCoverLineMarkerPopupWindowContext()),
            SymLinkArg to SymLinkArg("/a", "/b"),
            SyncImpulseArgs to SyncImpulseArgs(true),
            GetSizeOfArgs to GetSizeOfArgs(RdDocumentId(1), 4, "int", "x"),
            GetContextExpressionsResult to GetContextExpressionsResult(listOf(
                CppContextExpressionInfo("this->x", CppContextExpressionKindModel.Field, listOf(CppContextExpressionUsage(1, false, true))))),
        )
        for ((marshaller, value) in values) {
            @Suppress("UNCHECKED_CAST")
            assertEquals(value, roundTrip(marshaller as IMarshaller<Any>, value), marshaller._type.simpleName)
        }
        // Both members are set before writing, so the round trip must carry property values and
        // not just the structure.
        val page = SymbolServersPage().also { it.serverList.set("https://symbols"); it.useSymbolFiles.set(true) }
        val bindables: List<Pair<IMarshaller<*>, IPrintable>> = listOf(
            RdDotCoverLicenseHost to RdDotCoverLicenseHost().also { it.isLicensed.set(false) },
            RdDotCoverContinuousTestingHost to RdDotCoverContinuousTestingHost().also { it.enabled.set(true) },
            RdDotCoverIdeActionsNotifier to RdDotCoverIdeActionsNotifier(),
            RdDotCoverManualFilter to RdDotCoverManualFilter().also { it.canResetExcludedNodes.set(true) },
            SymbolServersPage to page,
        )
        for ((marshaller, value) in bindables) {
            @Suppress("UNCHECKED_CAST")
            val read = roundTrip(marshaller as IMarshaller<Any>, value) as IPrintable
            // These models are compared by their printed form, which includes the property values
            // set above.
            assertEquals(value.printToString(), read.printToString())
        }
    }

    @Test
    fun callsSignalsAndPropertiesReachTheBackendAndAreAnswered() {
        val solution = project.solution
        val snapshot = Files.writeString(folder.resolve("run.dtp"), "snapshot")
        val sdk = solution.dotTraceSdkModel
        val info = sdk.getSnapshotInfo.sync(DotTraceSdkInfoArgs(snapshot.toString(), null, DotTraceSdkFilterParams(), null))
        // The backend's answer names the snapshot file and its size: "snapshot" is 8 bytes.
        assertEquals(DotTraceSdkResult(true, "info of run.dtp: 8 bytes", null), info)
        val missing = sdk.getCallTree.sync(DotTraceSdkTreeArgs("/no/such.dtp", null, null, null, null, null, null, DotTraceSdkFilterParams(), null))
        // A missing snapshot comes back as an unsuccessful result, not as a thrown call.
        assertFalse(missing.isSuccess)

        val sizeOf = solution.cppDebuggerModel.getSizeOf
        assertEquals(8, sizeOf.sync(GetSizeOfArgs(RdDocumentId(1), 0, "const char *", "p")))
        // A known type gives its size, as 8 for the pointer above, and an unknown type gives null
        // rather than an error.
        assertNull(sizeOf.sync(GetSizeOfArgs(RdDocumentId(1), 0, "Widget", "w")))

        val license = solution.getOrCreateExtension("rdDotCoverLicenseHost", RdDotCoverLicenseHost::class) { RdDotCoverLicenseHost() }
        // The property is unset until the backend answers the check signal, which it does by
        // setting false.
        assertNull(license.isLicensed.value)
        license.checkLicense.fire()
        assertEquals(false, license.isLicensed.value)

        val testing = solution.getOrCreateExtension("rdDotCoverContinuousTestingHost", RdDotCoverContinuousTestingHost::class) { RdDotCoverContinuousTestingHost() }
        testing.setEnabled.fire(true)
        testing.setEnabled.fire(false)
        assertEquals(false, testing.enabled.valueOrNull)
        // Switching on and then off leaves enabled false, while restoreEnabled keeps the true set
        // before.
        assertEquals(true, testing.restoreEnabled.valueOrNull)

        val filter = solution.getOrCreateExtension("rdDotCoverManualFilter", RdDotCoverManualFilter::class) { RdDotCoverManualFilter() }
        filter.canResetExcludedNodes.set(true)
        filter.resetExcludedNodes.fire()
        // The reset signal makes the backend clear the flag set just before.
        assertEquals(false, filter.canResetExcludedNodes.valueOrNull)

        val notifier = solution.getOrCreateExtension("rdDotCoverIdeActionsNotifier", RdDotCoverIdeActionsNotifier::class) { RdDotCoverIdeActionsNotifier() }
        notifier.processStartScheduled.fire()
        notifier.saveActionPerformed.fire()
        // The backend recorded the two signals in the order they were fired, and nothing else.
        assertEquals(listOf("processStartScheduled", "saveActionPerformed"), StandInHost.backend(project).received)

        val page = solution.getOrCreateExtension("symbolServersPage", SymbolServersPage::class) { SymbolServersPage() }
        page.serverList.set("https://saved")
        page.serverList.set("https://edited")
        page.reset.fire()
        // Reset returns the server list to the first value set and drops the later edit.
        assertEquals("https://saved", page.serverList.valueOrNull)
        // downloadSources was never set, so it stays null.
        assertTrue(page.downloadSources.valueOrNull == null)
    }
}
