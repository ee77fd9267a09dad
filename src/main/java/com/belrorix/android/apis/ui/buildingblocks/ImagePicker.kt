/*
 * Lets the user pick an image file from a grid that starts on the app's external DCIM folder and
 * lists every png, jpg or jpeg under it. The adapter builds each listing in a JobManager job and
 * swaps it in on the main thread. Tapping a folder cell reloads the grid with that folder's
 * subfolders and images, and tapping a thumbnail hands the file to the fragment's deliver().
 * deliver() passes at most one result to the listener from withOnFileChosen, so destroying the
 * view afterwards reports null only when nothing was chosen.
 */
package com.belrorix.android.apis.ui.buildingblocks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.exifinterface.media.ExifInterface

import app.bitmap.BitmapUtils

import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.threading.JobManager

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class ImagePicker : CustomArgsFragment() {
    private var onFileChosen: ((File?) -> Unit)? = null
    /**
     * Guards the single delivery: the first deliver call wins, whether it is a pick or the null
     * sent from onDestroyView.
     */
    private val delivered = AtomicBoolean(false)

    /**
     * Set the listener before a pick or view teardown, because a delivery made with no listener
     * still uses up the single delivery.
     */
    fun withOnFileChosen(listener: (File?) -> Unit) = apply { this.onFileChosen = listener }

    private fun deliver(file: File?) {
        if (delivered.compareAndSet(false, true)) {
            onFileChosen?.invoke(file)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.image_picker_grid, container, false)
        val library = view.findViewById<GridView>(R.id.pickerGrid)
        val adapter = FileGridAdapter { chosen -> deliver(chosen) }
        // When no external files folder is available, the grid is left empty.
        val defaultPath = activity?.getExternalFilesDir(Environment.DIRECTORY_DCIM)
        if (defaultPath != null) {
            // With flatten set, the whole tree is searched, so the first screen lists images from
            // all subfolders rather than the folders themselves.
            adapter.loadFolder(defaultPath, true)
        }
        library.adapter = adapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reports no selection if nothing was delivered before the view went away
        deliver(null)
    }

    // Rendering
    private class FileGridAdapter(private val onDone: (File) -> Unit) : BaseAdapter() {
        /**
         * Replaced as a whole on the main thread and never changed in place, so getView always
         * reads a finished list.
         */
        private var entries = ArrayList<File>()
        private val supportedExtensions = arrayOf(".png", ".jpg", ".jpeg")
        fun loadFolder(newPath: File, flatten: Boolean = false) {
            JobManager.submit {
                val list = ArrayList<File>()
                list.clear()
                // First entry links to the parent folder
                list.add(newPath.parentFile ?: newPath)
                if (flatten) {
                    // The second sort is stable, so the newest-first order from the first sort
                    // survives within each group. findImages returns only files, so the result
                    // stays newest first.
                    list.addAll(findImages(newPath).sortedWith(ModifiedTimeComparator()).sortedWith(DirectorySortComparator()))
                } else {
                    val subFiles = newPath.listFiles() ?: emptyArray()
                    // Unflattened listings put subfolders before supported images, each group in
                    // listFiles order.
                    list.addAll(subFiles.filter { it.isDirectory })
                    list.addAll(subFiles.filter { it.isFile && supportedExtensions.any { x -> it.name.lowercase().endsWith(x) } })
                }

                JobManager.runMain {
                    entries = list
                    notifyDataSetChanged()
                }
            }
        }

        override fun getCount() = entries.size
        override fun getItemId(ix: Int) = ix.toLong()
        override fun getItem(ix: Int) = entries[ix]

        override fun getView(position: Int, _children: View?, parent: ViewGroup?): View? {
            // Reuses the recycled cell when one is given. A CellHolder is attached once, so
            // findViewById runs only when a new cell is inflated.
            val cell = (_children ?: android.view.View.inflate(parent!!.context, R.layout.one_picker_grid_item, null))
                .also { view ->
                    view.tag = (view.tag as CellHolder?) ?: CellHolder(view)
                }

            val entry = getItem(position)
            if (entry.isDirectory) {
                with(cell.tag as CellHolder) {
                    text.visibility = View.VISIBLE
                    // Position 0 holds the parent entry, so it is shown as "..".
                    text.text = if (position == 0) ".." else entry.name
                    image.setImageResource(R.drawable.ic_folder_white_24dp)
                    image.setOnClickListener {
                        // Tapping a folder loads its unflattened listing, with position 0 pointing
                        // back to its parent.
                        loadFolder(entry)
                    }
                }
            } else {
                // The embedded EXIF thumbnail is tried first. Null or undecodable bytes leave
                // decoded null and fall through to the file decode, which is given a 500 by 500
                // target.
                val imageBytes = ExifInterface(entry.absolutePath).thumbnail

                var decoded: Bitmap? = imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                // Fall back to a sampled decode of the file itself
                decoded = decoded ?: BitmapUtils.decodeSampledBitmap(
                    entry.absolutePath,
                    BitmapUtils.calculateInSampleSize(
                        entry.absolutePath,
                        500,
                        500
                    )
                )

                if (decoded != null) {
                    with(cell.tag as CellHolder) {
                        text.visibility = View.GONE
                        image.setImageBitmap(decoded)
                        image.setOnClickListener { onDone(entry) }
                    }
                } else {
                    // When both decodes fail, the cell shows the file name and a broken-image
                    // icon. An empty click listener replaces any action left on a recycled cell,
                    // so this entry cannot be picked.
                    with(cell.tag as CellHolder) {
                        text.visibility = View.VISIBLE
                        text.text = entry.name
                        image.setImageResource(R.drawable.ic_broken_image_white_24dp)
                        image.setOnClickListener { }
                    }
                }
            }
            return cell
        }

        // Recursively collects the supported image files under the given folder
        private fun findImages(newPath: File): ArrayList<File> = ArrayList<File>().apply {
            newPath.listFiles()?.forEach { f ->
                if (f.isDirectory) {
                    addAll(findImages(f))
                } else if (f.isFile && supportedExtensions.any { f.name.lowercase().endsWith(it) }) {
                    add(f)
                }
            }
        }

        private class DirectorySortComparator : Comparator<File> {
            override fun compare(a: File, b: File): Int {
                // Directories rank 0 and files 1. Anything that is neither, such as a vanished
                // path, ranks -1 and so sorts first.
                val aVal = when {
                    a.isDirectory -> 0
                    a.isFile -> 1
                    else -> -1
                }

                val bVal = when {
                    b.isDirectory -> 0
                    b.isFile -> 1
                    else -> -1
                }

                return compareValues(aVal, bVal)
            }
        }
        private class ModifiedTimeComparator : Comparator<File> {
            /**
             * The arguments are swapped so larger timestamps, the newer files, come first.
             */
            override fun compare(a: File, b: File) = compareValues(b.lastModified(), a.lastModified())
        }

        /**
         * Caches the two child views of a cell; the secondary constructor looks them up once.
         */
        private data class CellHolder(val image: ImageView, val text: TextView) {
            constructor(view: View): this(view.findViewById(R.id.pickerCellImage), view.findViewById(R.id.pickerCellText))
        }
    }
}
