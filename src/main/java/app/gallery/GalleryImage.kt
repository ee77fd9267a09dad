package app.gallery

/**
 * One image of the device's gallery, or the first image standing for its bucket (folder).
 */
data class GalleryImage(
    val bucketId: String,
    val bucketName: String?,
    val path: String?
)
