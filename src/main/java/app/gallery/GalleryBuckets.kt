/*
 * Queries the device's external image store. loadBuckets reduces all images to one entry per
 * bucket, and loadBucketImages lists every image in a single bucket. Both read the same three
 * columns and close the cursor through use. Both return an empty list when the query yields no
 * cursor.
 */
package app.gallery

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore

fun loadBuckets(context: Context): List<GalleryImage> {
    val result = mutableListOf<GalleryImage>()

    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val projection = arrayOf(
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA
    )

    // No selection and no sort order, so every image row comes back in the provider's default
    // order.
    val cursor: Cursor? = context.contentResolver.query(
        uri,
        projection,
        null,
        null,
        null
    )

    // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is missing.
    cursor?.use {

val bucketIdIndex =
    it.getColumnIndexOrThrow(
        MediaStore.Images.Media.BUCKET_ID
    )

val bucketNameIndex =
    it.getColumnIndexOrThrow(
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    )

val dataIndex =
    it.getColumnIndexOrThrow(
        MediaStore.Images.Media.DATA
    )



        // One entry per bucket, in first-seen order
        val map =
            linkedMapOf<String, GalleryImage>()

        while (it.moveToNext()) {

            val bucketId =
                it.getString(bucketIdIndex)

            val bucketName =
                it.getString(bucketNameIndex)

            val path =
                it.getString(dataIndex)

            val item =
                GalleryImage(
                    bucketId,
                    bucketName,
                    path
                )

            // A repeated bucket keeps its first position but takes the later row's value: rows
            // (A,p1),(B,p2),(A,p3) give [A→p3, B→p2].
            map[item.bucketId] =
                item
        }


        result.addAll(map.values.toList())
    }

    return result
}



fun loadBucketImages(
    context: Context,
    bucketId: String?
): List<GalleryImage> {

    val result =
        mutableListOf<GalleryImage>()

    val uri =
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val projection = arrayOf(
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA
    )

    // The bucket id is bound through the ? placeholder rather than spliced into the SQL text.
    val selection =
        "${MediaStore.Images.Media.BUCKET_ID} = ?"

    // A null bucketId becomes "", so only rows whose bucket id equals the empty string match.
    val selectionArgs =
        arrayOf(bucketId.orEmpty())

    val cursor =
        context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        )

    cursor?.use {

        val bucketIndex =
            it.getColumnIndexOrThrow(
                MediaStore.Images.Media.BUCKET_ID
            )

        val nameIndex =
            it.getColumnIndexOrThrow(
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            )

        val dataIndex =
            it.getColumnIndexOrThrow(
                MediaStore.Images.Media.DATA
            )

        // Every matching row is kept, with no de-duplication by path or bucket.
        while (it.moveToNext()) {

            result.add(
                GalleryImage(
                    it.getString(bucketIndex),
                    it.getString(nameIndex),
                    it.getString(dataIndex)
                )
            )
        }
    }

    return result
}
