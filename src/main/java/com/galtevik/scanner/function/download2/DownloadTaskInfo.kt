/*
 * Names one download by url and target file; path and existence are recomputed on each read.
 */
package com.galtevik.scanner.function.download2

import java.io.File

class DownloadTaskInfo(val url: String,val dir: String, val fileName: String) {
    val filePath: String
        get() = File(dir, fileName).absolutePath

    val exists: Boolean
        get() = File(dir, fileName).exists()
}
