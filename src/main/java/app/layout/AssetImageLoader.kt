package app.layout

import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.File

/**
 * Finds a game item's picture or sound among a pack's files by the item's name, the file name
 * without its extension (a picture "cat.png" and its sound "cat.mp3" share the name "cat").
 */
object AssetImageLoader {

    private fun find(name: String, files: List<*>?): File? =
        files?.filterIsInstance<File>()?.firstOrNull { it.nameWithoutExtension == name || it.name == name }

    fun getDrawableFromFolder(name: String, folderPath: List<*>?): Drawable? =
        find(name, folderPath)?.let { Drawable.createFromPath(it.absolutePath) }

    fun getAudioFile(name: String, folderPath: List<*>?): Uri? =
        find(name, folderPath)?.let { Uri.fromFile(it) }

    fun getStringAudioFile(name: String, folderPath: List<*>?): String? =
        find(name, folderPath)?.absolutePath

    /** The item names of the picture files in imageDir. */
    fun getImagesFromPath(imageDir: File): List<String> =
        imageDir.listFiles()?.filter { it.isFile }?.map { it.nameWithoutExtension } ?: emptyList()
}
