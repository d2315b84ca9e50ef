/*
 * Builds a minimal PE file with CLI metadata in memory, byte by byte, so the sidecar tests get an
 * assembly with a known name, version and version strings. bytes() first builds the two section
 * bodies, because the headers need their sizes. It then writes the DOS stub, the PE headers and
 * the section table, and places each body at a 0x200-aligned file offset. clrSection and
 * resourceSection take the RVA their section loads at, because both store RVAs that point into
 * their own contents. Every integer goes through Le, which writes little-endian and pads to
 * absolute offsets within its own buffer.
 */
package com.jetbrains.rider.ijent

import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * Writes a small .NET assembly for the tests: a PE file whose .text section holds the CLR header
 * and metadata with a Module and an Assembly row, and whose .rsrc section holds a version resource.
 */
class TestAssembly(
    val name: String,
    val version: IntArray,
    val strings: Map<String, String>,
    val fileFlags: Int = 0,
) {
    /**
     * Files.write returns the path it wrote, so a caller can chain straight from the constructor
     * to the file.
     */
    fun writeTo(file: Path): Path = Files.write(file, bytes())

    private fun bytes(): ByteArray {
        val text = clrSection(TEXT_RVA)
        val rsrc = resourceSection(RSRC_RVA)
        val out = Le()
        // The word at 0x3C holds 0x80, the offset where the PE signature is written once the stub
        // is padded out to it.
        out.bytes("MZ".toByteArray()); out.pad(0x3C); out.u32(0x80); out.pad(0x80)
        out.bytes("PE\u0000\u0000".toByteArray())
        // Two sections match the two section headers written below. 0xE0 is the size of the
        // optional header that follows: 96 fixed bytes plus 16 data directories of 8 bytes each.
        out.u16(0x14C); out.u16(2); out.u32(0); out.u32(0); out.u32(0); out.u16(0xE0); out.u16(0x2102)
        // Code and initialised-data sizes are the section sizes rounded by aligned; the entry
        // point is zero.
        out.u16(0x10B); out.u8(11); out.u8(0); out.u32(aligned(text.size)); out.u32(aligned(rsrc.size)); out.u32(0); out.u32(0)
        // The section alignment of 0x2000 is why TEXT_RVA and RSRC_RVA sit 0x2000 apart; each body
        // must stay within 0x2000 bytes, or it would run into the next RVA.
        out.u32(TEXT_RVA); out.u32(RSRC_RVA); out.u32(0x10000000); out.u32(0x2000); out.u32(0x200)
        out.u16(4); out.u16(0); out.u16(0); out.u16(0); out.u16(4); out.u16(0); out.u32(0)
        // A size of image of 0x6000 is RSRC_RVA plus one 0x2000 section. The headers fit in 0x200
        // bytes: 0x80 + 4 + 20 + 224 + 2 × 40 = 456.
        out.u32(0x6000); out.u32(0x200); out.u32(0); out.u16(3); out.u16(0x8540)
        out.u32(0x100000); out.u32(0x1000); out.u32(0x100000); out.u32(0x1000); out.u32(0); out.u32(16)
        // The PE directory order puts the resource table at index 2 and the CLR header at index
        // 14. Its size of 72 matches the first word clrSection writes.
        for (dir in 0 until 16) when (dir) {
            2 -> { out.u32(RSRC_RVA); out.u32(rsrc.size) }
            14 -> { out.u32(TEXT_RVA); out.u32(72) }
            else -> { out.u32(0); out.u32(0) }
        }
        section(out, ".text", TEXT_RVA, text.size, 0x200, 0x60000020)
        // The raw data of .rsrc follows .text at the next 0x200 boundary. For example, a 700-byte
        // .text rounds to 0x400, so .rsrc starts at 0x600.
        section(out, ".rsrc", RSRC_RVA, rsrc.size, 0x200 + aligned(text.size), 0x40000040)
        // The headers end at byte 456 and are padded to 0x200, where the section table says .text
        // begins.
        out.pad(0x200)
        out.bytes(text); out.pad(0x200 + aligned(text.size))
        // The file ends on a 0x200 boundary, as the raw size given for .rsrc requires.
        out.bytes(rsrc); out.pad(0x200 + aligned(text.size) + aligned(rsrc.size))
        return out.toByteArray()
    }

    private fun section(out: Le, name: String, rva: Int, size: Int, raw: Int, characteristics: Int) {
        // copyOf(8) zero-pads the name or cuts it to the 8 bytes a section name has. The virtual
        // size is exact, while the raw size is rounded to 0x200.
        out.bytes(name.toByteArray().copyOf(8)); out.u32(size); out.u32(rva); out.u32(aligned(size)); out.u32(raw)
        out.u32(0); out.u32(0); out.u16(0); out.u16(0); out.u32(characteristics)
    }

    /** The CLR header, then the metadata: its root, the tables, the string, GUID and blob heaps. */
    private fun clrSection(rva: Int): ByteArray {
        // The heap opens with a single zero byte, so index 0 reads as the empty string, which the
        // ENC and culture columns below use.
        val heap = Le().apply { u8(0) }
        // Returns the offset before appending the string and its terminator. For the name Sample,
        // Sample.dll lands at 1 and Sample at 12.
        fun string(s: String) = heap.size().also { heap.bytes(s.toByteArray()); heap.u8(0) }
        val moduleName = string("$name.dll")
        val assemblyName = string(name)
        // Keeps the heap a multiple of 4, so the stream offsets summed below stay 4-aligned.
        heap.align(4)
        val tables = Le().apply {
            // The valid mask sets bits 0x00 and 0x20, the Module and Assembly tables, each with
            // one row. With heap sizes 0, every heap index in the rows is 2 bytes.
            u32(0); u8(2); u8(0); u8(0); u8(1); u64((1L shl 0x00) or (1L shl 0x20)); u64(0); u32(1); u32(1)
            // Module row: generation 0, the file name, GUID index 1 for the first 16 bytes of
            // #GUID, and two zero ENC indexes.
            u16(0); u16(moduleName); u16(1); u16(0); u16(0)
            // Assembly row: the hash algorithm, the four 16-bit version parts, flags 0, blob 0 for
            // no public key, the name, then culture 0. version must hold exactly four parts: fewer
            // makes versionInfo's destructuring throw, and more would shift this row.
            u32(0x8004); version.forEach { u16(it) }; u32(0); u16(0); u16(assemblyName); u16(0)
            align(4)
        }
        // The #GUID stream holds the bytes 0 to 15, and the 4-byte #Blob starts with the zero an
        // empty blob index needs.
        val streams = listOf("#~" to tables.toByteArray(), "#Strings" to heap.toByteArray(), "#GUID" to ByteArray(16) { it.toByte() }, "#Blob" to ByteArray(4))
        // Each stream header is 8 bytes plus the name and its terminator rounded up to 4. For
        // these four streams that gives 32 + 12 + 20 + 16 + 16 = 96 bytes before the first stream.
        val headerSize = 32 + streams.sumOf { 8 + (it.first.length + 4) / 4 * 4 }
        val metadata = Le().apply {
            // The version string is 10 bytes under a declared length of 12; pad(28) zero-fills it
            // to that length, right after the 16 bytes before it.
            u32(0x424A5342); u16(1); u16(1); u32(0); u32(12); bytes("v4.0.30319".toByteArray()); pad(28); u16(0); u16(streams.size)
            var offset = headerSize
            for ((streamName, data) in streams) {
                // Offsets count from the start of the metadata root, so the first stream starts
                // right after the headers.
                u32(offset); u32(data.size); bytes(streamName.toByteArray()); u8(0); align(4)
                offset += data.size
            }
            // Stream data is written back to back in the same order, which is what makes the
            // running offsets above correct.
            streams.forEach { bytes(it.second) }
        }.toByteArray()
        return Le().apply {
            // Metadata is placed right after this 72-byte header, so its RVA is the section's RVA
            // plus 72; the entry-point token is 0.
            u32(72); u16(2); u16(5); u32(rva + 72); u32(metadata.size); u32(1); u32(0)
            // The header fields take 24 bytes, and pad(72) zero-fills the rest of the header.
            pad(72); bytes(metadata)
        }.toByteArray()
    }

    /** The resource directory: type RT_VERSION (16), name 1, language 0x409, then the version resource. */
    private fun resourceSection(rva: Int): ByteArray {
        val version = versionInfo()
        return Le().apply {
            // Each of the three levels is a 16-byte directory with one ID entry, followed by the
            // 8-byte entry. The high bit marks a subdirectory at section offset 24 or 48, and the
            // last level points at the data entry at 72.
            for ((id, next) in listOf(16 to (0x80000000.toInt() or 24), 1 to (0x80000000.toInt() or 48), 0x409 to 72)) {
                u32(0); u32(0); u16(0); u16(0); u16(0); u16(1); u32(id); u32(next)
            }
            // The data entry takes 16 bytes from offset 72, so the version data begins at 88,
            // hence rva + 88; code page and reserved are 0.
            u32(rva + 88); u32(version.size); u32(0); u32(0)
            bytes(version)
        }.toByteArray()
    }

    private fun versionInfo(): ByteArray {
        val (major, minor, build, revision) = version.toList()
        val fixed = Le().apply {
            u32(0xFEEF04BD.toInt()); u32(0x10000)
            repeat(2) { u32(major shl 16 or minor); u32(build shl 16 or revision) }
            // fileFlags is written under the mask 0x3F; the OS, type and date words are fixed.
            u32(0x3F); u32(fileFlags); u32(4); u32(2); u32(0); u32(0); u32(0)
        }.toByteArray()
        // One text block, of type 1, is written per map entry, in the map's order, under the table
        // key 040904b0.
        val table = block("040904b0", null, 1, strings.map { (key, value) -> block(key, value, 1, emptyList()) })
        // The translation pair is a binary value, of type 0, and matches the string table's key.
        val translation = block("Translation", Le().apply { u16(0x409); u16(0x4B0) }.toByteArray(), 0, emptyList())
        // The root block carries the fixed info as its binary value, with the two info blocks as
        // children.
        return block("VS_VERSION_INFO", fixed, 0, listOf(block("StringFileInfo", null, 1, listOf(table)), block("VarFileInfo", null, 1, listOf(translation))))
    }

    private fun block(key: String, value: Any?, type: Int, children: List<ByteArray>): ByteArray {
        val out = Le()
        val valueBytes = when (value) {
            is String -> (value + "\u0000").toByteArray(Charsets.UTF_16LE)
            is ByteArray -> value
            else -> ByteArray(0)
        }
        // A text value length counts UTF-16 units, terminator included, so Acme gives 5; a binary
        // value counts bytes. The first word is a placeholder for the block length.
        out.u16(0); out.u16(if (value is String) valueBytes.size / 2 else valueBytes.size); out.u16(type)
        // The key is padded so that the value starts on a 4-byte boundary of the block.
        out.bytes((key + "\u0000").toByteArray(Charsets.UTF_16LE)); out.align(4)
        out.bytes(valueBytes)
        // Each child starts on a 4-byte boundary, which the parent's length then includes.
        children.forEach { out.align(4); out.bytes(it) }
        // Writes the real total length over the placeholder, low byte first; a block above 65535
        // bytes would wrap.
        return out.toByteArray().also { it[0] = it.size.toByte(); it[1] = (it.size shr 8).toByte() }
    }

    /**
     * count is ByteArrayOutputStream's own byte count, which pad and align read.
     */
    private class Le : ByteArrayOutputStream() {
        /**
         * write(int) keeps only the low 8 bits, so u16 and u32 can shift without masking.
         */
        fun u8(v: Int) = write(v)
        fun u16(v: Int) { write(v); write(v shr 8) }
        fun u32(v: Int) { u16(v); u16(v shr 16) }
        fun u64(v: Long) { u32(v.toInt()); u32((v shr 32).toInt()) }
        fun bytes(b: ByteArray) = write(b)
        /**
         * Pads to an absolute offset in this buffer and does nothing if the buffer is already that
         * long.
         */
        fun pad(to: Int) { while (count < to) write(0) }
        /**
         * Rounds count up to a multiple of n; for example, 13 with n = 4 pads to 16.
         */
        fun align(n: Int) = pad((count + n - 1) / n * n)
    }

    private companion object {
        const val TEXT_RVA = 0x2000
        const val RSRC_RVA = 0x4000
        /**
         * Rounds up to a multiple of 0x200: 1 gives 0x200, 0x200 stays 0x200, and 0x201 gives
         * 0x400.
         */
        fun aligned(size: Int) = (size + 0x1FF) / 0x200 * 0x200
    }
}
