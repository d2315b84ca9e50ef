/*
 * A plain class, not a data class, that carries two paths and a build-action string as one
 * RdDataForPreview kind. PreviewRangesModel registers its marshaller so the preview call can read
 * it by type id. Equality is by reference, and toString comes from RdDataForPreview's single-line
 * print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A file of a project, for its preview: where the project is, the file's path and how the project
 * builds it.
 */
class RdFileProjectDataForPreview (
    val projectLocation: RdPath,
    val filePath: RdPath,
    val buildAction: String
) : RdDataForPreview() {
    //companion

    companion object : IMarshaller<RdFileProjectDataForPreview> {
        override val _type: KClass<RdFileProjectDataForPreview> = RdFileProjectDataForPreview::class
        override val id: RdId get() = RdId(7731542215470519836L)

        /**
         * Reads projectLocation and filePath through RdPath's marshaller and buildAction as a
         * string, the exact order write uses. The two paths share a type, so nothing in the buffer
         * would reveal them being swapped.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileProjectDataForPreview  {
            val projectLocation = RdPath.read(ctx, buffer)
            val filePath = RdPath.read(ctx, buffer)
            val buildAction = buffer.readString()
            return RdFileProjectDataForPreview(projectLocation, filePath, buildAction)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileProjectDataForPreview)  {
            RdPath.write(ctx, buffer, value.projectLocation)
            RdPath.write(ctx, buffer, value.filePath)
            buffer.writeString(value.buildAction)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the three fields indented, in the order they travel.
        printer.println("RdFileProjectDataForPreview (")
        printer.indent {
            print("projectLocation = "); projectLocation.print(printer); println()
            print("filePath = "); filePath.print(printer); println()
            print("buildAction = "); buildAction.print(printer); println()
        }
        printer.print(")")
    }
}
