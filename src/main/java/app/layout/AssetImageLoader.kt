package app.layout

import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Finds a game item's picture or sound among a pack's files by the item's name, the file name
 * without its extension (a picture "cat.png" and its sound "cat.mp3" share the name "cat").
 */
object AssetImageLoader {

    private fun find(name: String, files: List<*>?, type: String): File? {
        val matches = files?.filterIsInstance<File>()?.filter { it.nameWithoutExtension == name || it.name == name }
        return matches?.firstOrNull { it.name == name }
            ?: matches?.firstOrNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.extension.lowercase())?.startsWith(type) == true }
            ?: matches?.firstOrNull()
    }

    fun getDrawableFromFolder(name: String, folderPath: List<*>?): Drawable? =
        find(name, folderPath, "image/")?.let { Drawable.createFromPath(it.absolutePath) }

    fun getAudioFile(name: String, folderPath: List<*>?): Uri? =
        find(name, folderPath, "audio/")?.let { Uri.fromFile(it) }

    fun getStringAudioFile(name: String, folderPath: List<*>?): String? =
        find(name, folderPath, "audio/")?.absolutePath

    /** The item names of the picture files in imageDir. */
    fun getImagesFromPath(imageDir: File): List<String> =
        imageDir.listFiles()?.filter { it.isFile }?.map { it.nameWithoutExtension } ?: emptyList()
}
