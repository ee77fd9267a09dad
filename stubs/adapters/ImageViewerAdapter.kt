// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package adapters

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import models.ImageMessage

/** One page an image, shown from its file. */
class ImageViewerAdapter(private val activity: Activity, images: List<ImageMessage>) : PagerAdapter() {
    private var images: List<ImageMessage> = images

    fun updateImages(list: List<ImageMessage>) {
        images = list
    }

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(activity)
        images[position].file?.takeIf { it.exists() }?.let { view.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath)) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
