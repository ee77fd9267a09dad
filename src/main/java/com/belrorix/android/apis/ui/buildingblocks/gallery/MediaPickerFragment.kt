/*
 * Lets the user pick an image file by first choosing a bucket and then an image inside it, and
 * reports the result through the onPick callback given to newInstance. Tapping a bucket adds a
 * GalleryFragment on top and registers a back stack listener. GalleryFragment writes the chosen
 * path into this fragment's arguments and pops itself, and the listener then turns that path into
 * a File. deliverResult guards the callback with the delivered flag, so the caller gets at most
 * one call: the picked file, or null if the view is destroyed first.
 */
package com.belrorix.android.apis.ui.buildingblocks.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrorix.android.apis.R
import app.gallery.loadBuckets
import app.gallery.GalleryImage
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class MediaPickerFragment : Fragment() {

    private var onPick: ((File?) -> Unit)? = null
    private lateinit var adapter: BucketAdapter
    /**
     * compareAndSet flips it once, so whichever comes first wins, the picked file or the null from
     * onDestroyView, and later calls are dropped.
     */
    private val delivered = AtomicBoolean(false)

    private fun deliverResult(file: File?) {
        // Deliver at most once
        if (delivered.compareAndSet(false, true)) {
            onPick?.invoke(file)
        }
    }

    private fun deliverPendingPath() {
        // Only deliver while the fragment is attached and visible
        if (activity == null || !isVisible) return

        val path = arguments?.getString("path")
        // A missing or empty path means nothing was chosen yet, so back stack changes that are not
        // a pick leave the result open.
        if (!path.isNullOrEmpty()) {
            deliverResult(File(path))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_buckets, container, false)

        val gridView = view.findViewById<GridView>(R.id.bucketsGridView)
        adapter = BucketAdapter(requireContext(), loadBuckets(requireContext()))
        gridView.adapter = adapter

        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, clickedView, position, id ->
            openBucket(position)
        }

        return view
    }

    private fun openBucket(index: Int) {
        val bucket = adapter.getItem(index)

        if (bucket != null) {
            requireActivity()
                .supportFragmentManager
                .beginTransaction()
                .add(R.id.galleryContainer, GalleryFragment.newInstance(bucket.bucketId), "GalleryFragment")
                .addToBackStack("GalleryFragment")
                .commit()
        }

        // Try to deliver the picked path whenever the back stack changes
        requireActivity()
            .supportFragmentManager
            .addOnBackStackChangedListener { deliverPendingPath() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // If user backs out without choosing, ensure caller gets null once.
        deliverResult(null)
    }

    private class BucketAdapter(
        context: Context,
        private val buckets: List<GalleryImage>
    ) : ArrayAdapter<GalleryImage>(
        context,
        R.layout.bucket_layout,
        buckets
    ) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when given one and only sets its label to the bucket's name.
            val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.bucket_layout, null)

            view.findViewById<TextView>(R.id.textView).text =
                buckets[position].bucketName

            return view
        }
    }

    companion object {
        fun newInstance(onPick: (File?) -> Unit): MediaPickerFragment {
            return MediaPickerFragment().also {
                // GalleryFragment stores the tapped image's path in these arguments.
                it.arguments = Bundle()
                it.onPick = onPick
            }
        }
    }
}
