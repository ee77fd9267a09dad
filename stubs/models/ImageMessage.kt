// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package models

import java.io.File

/** An image of a chat as the image viewer pages through it. */
data class ImageMessage(
    val imageId: String,
    val fileName: String?,
    val time: Long,
    val file: File?,
    val displayName: String?,
)
