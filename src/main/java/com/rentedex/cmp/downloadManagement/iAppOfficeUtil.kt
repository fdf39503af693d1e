/*
 * Zip helpers: one checks a stream's four-byte header, and one unpacks an archive into a folder
 * and reports the name of its first file.
 */
package com.rentedex.cmp.downloadManagement

import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * Zip packages of office documents (".wps" files that hold a document).
 */
object iAppOfficeUtil {
    /** The stream starts with a zip header; the stream is closed. */
    @JvmStatic
    fun isZip(input: InputStream): Boolean {
        input.use {
            val head = ByteArray(4)
            // A single read must return all four bytes 'P', 'K', 3, 4. An empty stream (-1) or a
            // short read gives false.
            return it.read(head) == 4 && head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
                    head[2] == 3.toByte() && head[3] == 4.toByte()
        }
    }

    /** Unpacks the zip into destDir; the name of its (first) file, or "" when that fails. */
    @JvmStatic
    fun decompressFile(zipPath: String, destDir: String): String {
        try {
            var first = ""
            ZipFile(zipPath).use { zip ->
                val dest = File(destDir).canonicalFile
                for (entry in zip.entries()) {
                    val out = File(dest, entry.name).canonicalFile
                    // Canonical paths resolve "..", so an entry such as "../x" lands outside dest
                    // and is skipped.
                    if (!out.path.startsWith(dest.path + File.separator)) continue
                    if (entry.isDirectory) {
                        out.mkdirs()
                        continue
                    }
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                    // The returned name keeps any folder part, for example "doc/a.docx".
                    if (first.isEmpty()) first = entry.name
                }
            }
            return first
        } catch (e: Exception) {
            // Files written before the failure stay in destDir.
            return ""
        }
    }
}
