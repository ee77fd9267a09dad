package app.assets

import android.content.Context
import android.net.Uri
import java.io.File

object AssetFileCopier {
    /**
     * Copies an asset file to the cache directory, unless it is already there, and returns a Uri
     * to the file, or null on failure.
     */
    fun copyAssetToCache(context: Context, pathInAssets: String): Uri? {
        return try {
            val dst = File(context.cacheDir, pathInAssets)
            // An existing cached file is returned as is and is never overwritten from the asset.
            if (!dst.exists()) {
                dst.parentFile?.mkdirs()
                context.assets.open(pathInAssets).use { inputStream ->
                    dst.writeBytes(inputStream.readBytes())
                }
            }
            Uri.fromFile(dst)
        } catch (e: Exception) {
            // Any failure, including a missing asset, yields null.
            null
        }
    }
}
