package app.math

import java.util.zip.CRC32

object StringHasher {
    /**
     * CRC32 gives 0 to 2^32-1. toInt keeps the low 32 bits, so the result may be negative.
     */
    fun crc32Hash(source: String): Int {
        val crc32 = CRC32()
        crc32.update(source.toByteArray(Charsets.UTF_8))
        return crc32.value.toInt()
    }

    // Packs the bytes into an int, shifting earlier bytes 8 bits left for each following byte
    fun shiftHash(str: String): Int {
        val bytes = str.toByteArray(Charsets.UTF_8)
        val numBytes = bytes.size
        var result = 0
        for (i in 0 until numBytes) {
            val currentByte = bytes[i].toInt()
            result = (result shl 8) or currentByte
        }
        return result
    }
}
