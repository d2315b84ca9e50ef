/*
 * Carries 27 values about a file's version data: 13 nullable strings, 8 Int parts, 5 flags and the
 * non-null fileName. The companion marshaller writes them in the order the constructor declares
 * them and reads them back in that same order. So read, write and the constructor must list the
 * fields identically, and inserting a field in one place only shifts every later value. Nothing in
 * this class links the Int parts to the fileVersion or productVersion strings; they travel
 * separately. As a data class, equality and toString span all 27 fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The version resource of a file as the frontend reports it to the backend. A string the file
 * does not hold is null; fileName is the path asked about.
 */
data class RdFileVersionInfo (
    val comments: String?,
    val companyName: String?,
    val fileBuildPart: Int,
    val fileDescription: String?,
    val fileMajorPart: Int,
    val fileMinorPart: Int,
    val fileName: String,
    val filePrivatePart: Int,
    val fileVersion: String?,
    val internalName: String?,
    val isDebug: Boolean,
    val isPatched: Boolean,
    val isPrivateBuild: Boolean,
    val isPreRelease: Boolean,
    val isSpecialBuild: Boolean,
    val language: String?,
    val legalCopyright: String?,
    val legalTrademarks: String?,
    val originalFilename: String?,
    val privateBuild: String?,
    val productBuildPart: Int,
    val productMajorPart: Int,
    val productMinorPart: Int,
    val productName: String?,
    val productPrivatePart: Int,
    val productVersion: String?,
    val specialBuild: String?
) : IPrintable {
    //companion

    companion object : IMarshaller<RdFileVersionInfo> {
        override val _type: KClass<RdFileVersionInfo> = RdFileVersionInfo::class
        override val id: RdId get() = RdId(-17475401831951500L)

        /**
         * readNullable reads each nullable string as a presence flag followed by the string, but
         * only when the flag is set; Ints and flags carry no such prefix.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileVersionInfo  {
            val comments = buffer.readNullable { buffer.readString() }
            val companyName = buffer.readNullable { buffer.readString() }
            // The Int parts cannot be absent: the writer supplies a number for each, and there is
            // no flag to mark a missing one.
            val fileBuildPart = buffer.readInt()
            val fileDescription = buffer.readNullable { buffer.readString() }
            val fileMajorPart = buffer.readInt()
            val fileMinorPart = buffer.readInt()
            // fileName is the only string read without a presence flag, so it cannot come back
            // null.
            val fileName = buffer.readString()
            val filePrivatePart = buffer.readInt()
            val fileVersion = buffer.readNullable { buffer.readString() }
            val internalName = buffer.readNullable { buffer.readString() }
            // Five flags come in a row, and nothing in the buffer names them, so their order must
            // match the five writeBool calls in write exactly.
            val isDebug = buffer.readBool()
            val isPatched = buffer.readBool()
            val isPrivateBuild = buffer.readBool()
            val isPreRelease = buffer.readBool()
            val isSpecialBuild = buffer.readBool()
            // From language on, five nullable strings come before the product Ints; each one
            // contributes a flag, plus the string when it is set.
            val language = buffer.readNullable { buffer.readString() }
            val legalCopyright = buffer.readNullable { buffer.readString() }
            val legalTrademarks = buffer.readNullable { buffer.readString() }
            val originalFilename = buffer.readNullable { buffer.readString() }
            val privateBuild = buffer.readNullable { buffer.readString() }
            val productBuildPart = buffer.readInt()
            val productMajorPart = buffer.readInt()
            val productMinorPart = buffer.readInt()
            // productName sits between productMinorPart and productPrivatePart rather than with
            // the other strings, and write keeps the same spot.
            val productName = buffer.readNullable { buffer.readString() }
            val productPrivatePart = buffer.readInt()
            val productVersion = buffer.readNullable { buffer.readString() }
            val specialBuild = buffer.readNullable { buffer.readString() }
            // All 27 values are passed by position, so this argument order has to track the
            // constructor's parameter order.
            return RdFileVersionInfo(comments, companyName, fileBuildPart, fileDescription, fileMajorPart, fileMinorPart, fileName, filePrivatePart, fileVersion, internalName, isDebug, isPatched, isPrivateBuild, isPreRelease, isSpecialBuild, language, legalCopyright, legalTrademarks, originalFilename, privateBuild, productBuildPart, productMajorPart, productMinorPart, productName, productPrivatePart, productVersion, specialBuild)
        }

        /**
         * Mirrors read field for field: a null comments writes only a false flag, while a set one
         * writes the flag followed by the string.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileVersionInfo)  {
            buffer.writeNullable(value.comments) { buffer.writeString(it) }
            buffer.writeNullable(value.companyName) { buffer.writeString(it) }
            buffer.writeInt(value.fileBuildPart)
            buffer.writeNullable(value.fileDescription) { buffer.writeString(it) }
            buffer.writeInt(value.fileMajorPart)
            buffer.writeInt(value.fileMinorPart)
            // Written without writeNullable to match read; the non-null type keeps a null fileName
            // from reaching here.
            buffer.writeString(value.fileName)
            buffer.writeInt(value.filePrivatePart)
            buffer.writeNullable(value.fileVersion) { buffer.writeString(it) }
            buffer.writeNullable(value.internalName) { buffer.writeString(it) }
            buffer.writeBool(value.isDebug)
            buffer.writeBool(value.isPatched)
            buffer.writeBool(value.isPrivateBuild)
            buffer.writeBool(value.isPreRelease)
            buffer.writeBool(value.isSpecialBuild)
            buffer.writeNullable(value.language) { buffer.writeString(it) }
            buffer.writeNullable(value.legalCopyright) { buffer.writeString(it) }
            buffer.writeNullable(value.legalTrademarks) { buffer.writeString(it) }
            buffer.writeNullable(value.originalFilename) { buffer.writeString(it) }
            buffer.writeNullable(value.privateBuild) { buffer.writeString(it) }
            // The product parts follow privateBuild, with productName between the minor and
            // private parts, matching the sequence in read.
            buffer.writeInt(value.productBuildPart)
            buffer.writeInt(value.productMajorPart)
            buffer.writeInt(value.productMinorPart)
            buffer.writeNullable(value.productName) { buffer.writeString(it) }
            buffer.writeInt(value.productPrivatePart)
            buffer.writeNullable(value.productVersion) { buffer.writeString(it) }
            // specialBuild closes the record; nothing in the buffer marks the end, so the reader
            // relies on taking the same 27 values in turn.
            buffer.writeNullable(value.specialBuild) { buffer.writeString(it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints every field, the nullable strings included, on its own indented line in the order
        // they travel.
        printer.println("RdFileVersionInfo (")
        printer.indent {
            print("comments = "); comments.print(printer); println()
            print("companyName = "); companyName.print(printer); println()
            print("fileBuildPart = "); fileBuildPart.print(printer); println()
            print("fileDescription = "); fileDescription.print(printer); println()
            print("fileMajorPart = "); fileMajorPart.print(printer); println()
            print("fileMinorPart = "); fileMinorPart.print(printer); println()
            print("fileName = "); fileName.print(printer); println()
            print("filePrivatePart = "); filePrivatePart.print(printer); println()
            print("fileVersion = "); fileVersion.print(printer); println()
            print("internalName = "); internalName.print(printer); println()
            print("isDebug = "); isDebug.print(printer); println()
            print("isPatched = "); isPatched.print(printer); println()
            print("isPrivateBuild = "); isPrivateBuild.print(printer); println()
            print("isPreRelease = "); isPreRelease.print(printer); println()
            print("isSpecialBuild = "); isSpecialBuild.print(printer); println()
            print("language = "); language.print(printer); println()
            print("legalCopyright = "); legalCopyright.print(printer); println()
            print("legalTrademarks = "); legalTrademarks.print(printer); println()
            print("originalFilename = "); originalFilename.print(printer); println()
            print("privateBuild = "); privateBuild.print(printer); println()
            print("productBuildPart = "); productBuildPart.print(printer); println()
            print("productMajorPart = "); productMajorPart.print(printer); println()
            print("productMinorPart = "); productMinorPart.print(printer); println()
            print("productName = "); productName.print(printer); println()
            print("productPrivatePart = "); productPrivatePart.print(printer); println()
            print("productVersion = "); productVersion.print(printer); println()
            print("specialBuild = "); specialBuild.print(printer); println()
        }
        printer.print(")")
    }
}
