// Part of the .NET sidecar's stand-in: what it reads from a file. A Windows executable (PE file) is
// read with pecoff4j: its version resource gives the file version info. A .NET assembly's metadata
// (ECMA-335, partition II) gives its name: the row of the Assembly table, found past the rows of
// the tables before it, with the name and culture from the string heap and the public key from the
// blob heap. As in .NET, a missing file is an error; a file that is no PE file has no version info
// but its name, and is no assembly.
package sidecar

import com.jetbrains.ijent.sidecar.models.RdFileVersionInfo
import com.kichik.pecoff4j.PE
import com.kichik.pecoff4j.constant.ResourceType
import com.kichik.pecoff4j.io.PEParser
import com.kichik.pecoff4j.io.ResourceParser
import com.kichik.pecoff4j.resources.VersionInfo
import com.kichik.pecoff4j.util.ResourceHelper
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

object DotNetFiles {
    fun assemblyName(path: Path): String {
        val bytes = read(path)
        val pe = parse(bytes) ?: throw BadImageFormatException("The file '$path' is not a .NET assembly: it is no PE file.")
        val clr = pe.imageData.clrRuntimeHeader ?: throw BadImageFormatException("The file '$path' is not a .NET assembly: it has no CLR header.")
        val offset = pe.sectionTable.rvaConverter.convertVirtualAddressToRawDataPointer(clr.metaDataDirectoryAddress)
        val metadata = ByteBuffer.wrap(bytes, offset, clr.metaDataDirectorySize).slice().order(ByteOrder.LITTLE_ENDIAN)
        return Metadata(metadata).assemblyFullName() ?: throw BadImageFormatException("The file '$path' is a module without an assembly manifest.")
    }

    fun fileVersionInfo(path: Path): RdFileVersionInfo {
        val version = parse(read(path))?.imageData?.resourceTable
            ?.let { ResourceHelper.findResources(it, ResourceType.VERSION_INFO).firstOrNull() }
            ?.let { ResourceParser.readVersionInfo(it.data) }
        return versionInfo(path.toString(), version)
    }

    private fun read(path: Path): ByteArray {
        if (!Files.isRegularFile(path)) throw FileNotFoundException("Could not find file '$path'.")
        return Files.readAllBytes(path)
    }

    private fun parse(bytes: ByteArray): PE? =
        if (bytes.size < 2 || bytes[0] != 'M'.code.toByte() || bytes[1] != 'Z'.code.toByte()) null
        else runCatching { PEParser.parse(bytes.inputStream()) }.getOrNull()

    private fun versionInfo(fileName: String, version: VersionInfo?): RdFileVersionInfo {
        val fixed = version?.fixedFileInfo
        // Only the first string table is read here. .NET on Windows instead picks the table that
        // the resource's translation entry names, then tries a few fixed fallbacks, so the two can
        // differ for a file with more than one table.
        val table = version?.stringFileInfo?.tables?.firstOrNull()
        val strings = table?.strings.orEmpty().associate { it.key to it.value.trimEnd('\u0000') }
        val flags = fixed?.let { it.fileFlags and it.fileFlagMask } ?: 0
        fun high(v: Int?) = (v ?: 0) ushr 16
        fun low(v: Int?) = (v ?: 0) and 0xFFFF
        return RdFileVersionInfo(
            comments = strings["Comments"],
            companyName = strings["CompanyName"],
            fileBuildPart = high(fixed?.fileVersionLS),
            fileDescription = strings["FileDescription"],
            fileMajorPart = high(fixed?.fileVersionMS),
            fileMinorPart = low(fixed?.fileVersionMS),
            fileName = fileName,
            filePrivatePart = low(fixed?.fileVersionLS),
            fileVersion = strings["FileVersion"],
            internalName = strings["InternalName"],
            isDebug = flags and 0x01 != 0,
            isPatched = flags and 0x04 != 0,
            isPrivateBuild = flags and 0x08 != 0,
            isPreRelease = flags and 0x02 != 0,
            isSpecialBuild = flags and 0x20 != 0,
            // The string table's key is the language id and the code page, in hex.
            language = table?.key?.take(4),
            legalCopyright = strings["LegalCopyright"],
            legalTrademarks = strings["LegalTrademarks"],
            originalFilename = strings["OriginalFilename"],
            privateBuild = strings["PrivateBuild"],
            productBuildPart = high(fixed?.productVersionLS),
            productMajorPart = high(fixed?.productVersionMS),
            productMinorPart = low(fixed?.productVersionMS),
            productName = strings["ProductName"],
            productPrivatePart = low(fixed?.productVersionLS),
            productVersion = strings["ProductVersion"],
            specialBuild = strings["SpecialBuild"],
        )
    }
}

class BadImageFormatException(message: String) : Exception(message)

/** The metadata of a .NET module, from its root (the "BSJB" signature). */
private class Metadata(private val b: ByteBuffer) {
    fun assemblyFullName(): String? {
        if (b.getInt(0) != 0x424A5342) throw BadImageFormatException("Bad metadata signature")
        var p = 16 + b.getInt(12)
        val streamCount = b.getShort(p + 2).toInt()
        p += 4
        val streams = HashMap<String, Int>()
        repeat(streamCount) {
            val offset = b.getInt(p)
            p += 8
            val name = StringBuilder()
            while (b.get(p) != 0.toByte()) name.append(b.get(p++).toInt().toChar())
            p = (p + 4) and 3.inv()
            streams[name.toString()] = offset
        }
        val tables = streams["#~"] ?: streams["#-"] ?: return null
        val strings = streams["#Strings"] ?: 0
        val blobs = streams["#Blob"] ?: 0

        val heapSizes = b.get(tables + 6).toInt()
        val valid = b.getLong(tables + 8)
        val rows = IntArray(64)
        var q = tables + 24
        // The tables start straight after these row counts here. .NET's metadata reader also skips
        // four extra bytes when the heap-size flags have bit 0x40 set, and this stub does not.
        for (t in 0 until 64) if ((valid ushr t) and 1L == 1L) rows[t] = b.getInt(q).also { q += 4 }
        if (rows[ASSEMBLY] == 0) return null

        val str = if (heapSizes and 1 != 0) 4 else 2
        val guid = if (heapSizes and 2 != 0) 4 else 2
        val blob = if (heapSizes and 4 != 0) 4 else 2
        for (t in 0 until ASSEMBLY) q += rows[t] * RowSizes(rows, str, guid, blob).of(t)

        val version = (4..10 step 2).joinToString(".") { b.getShort(q + it).toInt().and(0xFFFF).toString() }
        q += 16
        val publicKey = blobAt(blobs + index(q, blob))
        val name = stringAt(strings + index(q + blob, str))
        val culture = stringAt(strings + index(q + blob + str, str)).ifEmpty { "neutral" }
        return "$name, Version=$version, Culture=$culture, PublicKeyToken=${publicKeyToken(publicKey)}"
    }

    private fun index(at: Int, size: Int) = if (size == 2) b.getShort(at).toInt() and 0xFFFF else b.getInt(at)

    private fun stringAt(at: Int): String {
        var end = at
        while (b.get(end) != 0.toByte()) end++
        return ByteArray(end - at) { b.get(at + it) }.toString(Charsets.UTF_8)
    }

    /** A blob: its length, compressed in one, two or four bytes, then the bytes. */
    private fun blobAt(at: Int): ByteArray {
        fun u8(i: Int) = b.get(at + i).toInt() and 0xFF
        val first = u8(0)
        val (length, start) = when {
            first and 0x80 == 0 -> first to at + 1
            first and 0xC0 == 0x80 -> ((first and 0x3F) shl 8 or u8(1)) to at + 2
            else -> ((first and 0x1F) shl 24 or (u8(1) shl 16) or (u8(2) shl 8) or u8(3)) to at + 4
        }
        return ByteArray(length) { b.get(start + it) }
    }

    /** The last eight bytes of the key's SHA-1, reversed; "null" without a key. */
    private fun publicKeyToken(publicKey: ByteArray): String {
        if (publicKey.isEmpty()) return "null"
        val hash = MessageDigest.getInstance("SHA-1").digest(publicKey)
        return hash.takeLast(8).reversed().joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val ASSEMBLY = 0x20
    }
}

/** The size of a row of each table before the Assembly table, which depends on the heaps' and tables' sizes. */
private class RowSizes(private val rows: IntArray, private val str: Int, private val guid: Int, private val blob: Int) {
    private fun idx(table: Int) = if (rows[table] < 0x10000) 2 else 4
    private fun coded(tagBits: Int, vararg tables: Int) = if (tables.maxOf { rows[it] } < (1 shl (16 - tagBits))) 2 else 4

    private val resolutionScope = coded(2, 0x00, 0x1A, 0x23, 0x01)
    private val typeDefOrRef = coded(2, 0x02, 0x01, 0x1B)
    private val hasConstant = coded(2, 0x04, 0x08, 0x17)
    private val hasCustomAttribute = coded(5, 0x06, 0x04, 0x01, 0x02, 0x08, 0x09, 0x0A, 0x00, 0x0E, 0x17, 0x14, 0x11, 0x1A, 0x1B, 0x20, 0x23, 0x26, 0x27, 0x28, 0x2A, 0x2C, 0x2B)
    private val hasFieldMarshal = coded(1, 0x04, 0x08)
    private val hasDeclSecurity = coded(2, 0x02, 0x06, 0x20)
    private val memberRefParent = coded(3, 0x02, 0x01, 0x1A, 0x06, 0x1B)
    private val hasSemantics = coded(1, 0x14, 0x17)
    private val methodDefOrRef = coded(1, 0x06, 0x0A)
    private val memberForwarded = coded(1, 0x04, 0x06)
    private val customAttributeType = coded(3, 0x06, 0x0A)

    fun of(table: Int): Int = when (table) {
        0x00 -> 2 + str + 3 * guid                                  // Module
        0x01 -> resolutionScope + 2 * str                           // TypeRef
        0x02 -> 4 + 2 * str + typeDefOrRef + idx(0x04) + idx(0x06)  // TypeDef
        0x03 -> idx(0x04)                                           // FieldPtr
        0x04 -> 2 + str + blob                                      // Field
        0x05 -> idx(0x06)                                           // MethodPtr
        0x06 -> 8 + str + blob + idx(0x08)                          // MethodDef
        0x07 -> idx(0x08)                                           // ParamPtr
        0x08 -> 4 + str                                             // Param
        0x09 -> idx(0x02) + typeDefOrRef                            // InterfaceImpl
        0x0A -> memberRefParent + str + blob                        // MemberRef
        0x0B -> 2 + hasConstant + blob                              // Constant
        0x0C -> hasCustomAttribute + customAttributeType + blob     // CustomAttribute
        0x0D -> hasFieldMarshal + blob                              // FieldMarshal
        0x0E -> 2 + hasDeclSecurity + blob                          // DeclSecurity
        0x0F -> 6 + idx(0x02)                                       // ClassLayout
        0x10 -> 4 + idx(0x04)                                       // FieldLayout
        0x11 -> blob                                                // StandAloneSig
        0x12 -> idx(0x02) + idx(0x14)                               // EventMap
        0x13 -> idx(0x14)                                           // EventPtr
        0x14 -> 2 + str + typeDefOrRef                              // Event
        0x15 -> idx(0x02) + idx(0x17)                               // PropertyMap
        0x16 -> idx(0x17)                                           // PropertyPtr
        0x17 -> 2 + str + blob                                      // Property
        0x18 -> 2 + idx(0x06) + hasSemantics                        // MethodSemantics
        0x19 -> idx(0x02) + 2 * methodDefOrRef                      // MethodImpl
        0x1A -> str                                                 // ModuleRef
        0x1B -> blob                                                // TypeSpec
        0x1C -> 2 + memberForwarded + str + idx(0x1A)               // ImplMap
        0x1D -> 4 + idx(0x04)                                       // FieldRVA
        0x1E -> 8                                                   // EncLog
        0x1F -> 4                                                   // EncMap
        else -> error("No table $table before the Assembly table")
    }
}
