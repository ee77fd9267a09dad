/*
 * Shows one bucket's images in a grid and hands the tapped image's path back to the picker.
 * newInstance puts the bucket id in the arguments, onCreate reads it, and onCreateView loads that
 * bucket's images into the images list, which both the adapter and the click handler index by
 * position. A tap writes the path into the picker's arguments Bundle and pops the back stack, and
 * the picker picks the path up from there.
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
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import app.gallery.loadBucketImages
import app.gallery.GalleryImage

class GalleryFragment : Fragment() {

    private var bucketId: String? = null
    private val images = ArrayList<GalleryImage>()

    companion object {
        fun newInstance(bucketId: String): GalleryFragment {
            return GalleryFragment().also {
                it.arguments = Bundle().apply {
                    putString("bucketId", bucketId)
                }
            }
        }

        // Positions from the grid index the same images list the adapter was built from, so
        // images[position] is the tapped image.
        private fun onImageClicked(
            fragment: GalleryFragment,
            parent: AdapterView<*>, // The GridView
            clickedView: View, // The view that was clicked
            position: Int, // The position of the clicked item in the adapter
            id: Long // The row ID of the clicked item (often the same as position)
        ) {
            // Retrieve the picker fragment by its tag
            val picker = fragment.requireActivity().supportFragmentManager.findFragmentByTag("PickerFragmentTag") as MediaPickerFragment
            // Relies on the picker having been added under the tag PickerFragmentTag; the path is
            // only stored here, and the picker reads it after the pop below.
            val args = picker.arguments
            args?.putString("path", fragment.images[position].path)
            fragment.requireActivity().supportFragmentManager.popBackStack()


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bucketId = it.getString("bucketId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        val gridView = view.findViewById<GridView>(R.id.galleryGridView)

        // Fills the list before the adapter is created, so the grid sees the loaded images on its
        // first layout.
        images.addAll(loadBucketImages(requireContext(), bucketId))

        gridView.adapter = ImageAdapter(requireContext(), images)
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, clickedView, position, id ->
            onImageClicked(this,parent, clickedView, position, id)
        }
        return view
    }

    private class ImageAdapter(
        context: Context,
        private val images: List<GalleryImage>
    ) : ArrayAdapter<GalleryImage>(
        context,
        R.layout.image_layout,
        images
    ) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is offered; Glide shows ring_progress in the row's
            // ImageView until the image at this path is loaded and center-cropped.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.image_layout, null)
            Glide.with(context)
                .load(images[position].path)
                .placeholder(R.drawable.ring_progress)
                .centerCrop()
                .into(view.findViewById<ImageView>(R.id.imageView))

            return view
        }
    }
}
