/*
 * Pairs a stream of file content with its content length.
 */
package com.quametia.domain.apk

import java.io.InputStream

data class FileResponse(
    val contentLength: Long,
    val inputStream: InputStream
)
