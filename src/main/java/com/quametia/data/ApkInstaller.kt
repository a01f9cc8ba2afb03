/*
 * Declares the contract for saving a downloaded APK response to disk and for starting installation
 * of an APK from a file path.
 */
package com.quametia.data

import com.quametia.domain.Resource
import com.quametia.domain.apk.FileResponse

interface ApkInstaller {
    @Deprecated(message = "Use installApk() function.", replaceWith = ReplaceWith("this.installApk()"))
    suspend fun saveFileToDisk(fileResponse: FileResponse, apkFileName: String): Resource<String>

    fun installApk(apkPath: String)
}
