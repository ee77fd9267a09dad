/*
 * Builds a form for adding an asset, with fields chosen by the "Type" argument, and reports the
 * outcome to an interaction listener. onCreateView has FieldFactory inflate detached field views
 * and stores the field objects in FieldHolder. populateFieldViews then sets captions, text
 * watchers and image click handlers, and attaches the views in list order. Text edits are copied
 * into each field's label; a spinner selection goes into choice; a camera capture goes into uri
 * and a decoded preview. Cleanup callbacks gathered from KindAdapter run in onDestroyView, and a
 * back stack listener switches the keyboard mode while the camera screen covers the form.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.net.toUri
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.image.ImageLoader
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupKind
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupTypeData
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.camera_subapp.CameraFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.ResourceStrings
import java.io.File

/**
 * Hosts the add-asset form; the camera screen is pushed into this fragment's own container, and
 * Save or Cancel pops the back stack.
 */
class AssetLookupAddAssetFragment : CustomArgsFragment() {

    companion object

    /**
     * Cleanup lambdas collected from each KindAdapter; each one shuts down that adapter's
     * ImageLoader when onDestroyView calls it.
     */
    private var callbacks = ArrayList<() -> Unit>()
    /**
     * Kept as a field so that onDestroyView removes the same instance that onCreateView
     * registered.
     */
    private val backStackListener: FragmentManager.OnBackStackChangedListener = BackStackListener()

    private lateinit var model: AssetLookupModel
    /**
     * Assigned in onCreateView before any field is created; populateFieldViews and the OBJECT
     * coroutine read it, so they must run after that assignment or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var holder: FieldHolder

    /**
     * Holds the form's root view, the container the field views are added to, and the fields.
     */
    private data class FieldHolder(
        val master: ViewGroup,
        val fieldContainer: LinearLayout,
        val fields: ArrayList<FormField> = ArrayList(),
    )
    /**
     * label holds a field's current value as text: TextField fills it from its watcher and
     * ImageField from the captured URI, while SpinnerField keeps its selection in choice instead.
     */
    private abstract class FormField(val container: ViewGroup) {
        var label: String? = null
    }

    private class TextField(
        val caption: String,
        container: ViewGroup
    ) : FormField(container) {
        val captionView: TextView = container.findViewById(R.id.assetLookupAddLineCaption)
        val editText: EditText = container.findViewById(R.id.assetLookupAddLineData)
    }
    /**
     * Only afterTextChanged acts; it copies the whole text after every edit, so label always
     * matches the EditText contents.
     */
    private class FieldTextWatcher(private val textField: TextField) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            return
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            return
        }

        override fun afterTextChanged(s: Editable?) {
            // A null Editable becomes the string "null", because Kotlin's toString on a nullable
            // receiver returns "null".
            textField.label = s.toString()
        }
    }

    private class SpinnerField(
        val caption: String,
        container: ViewGroup,
        var choice: String? = null,
    ) : FormField(container) {
        val captionView: TextView = container.findViewById(R.id.assetLookupAddSpinnerCaption)
        val spinner: Spinner = container.findViewById(R.id.assetLookupAddSpinnerData)
    }

    private class ImageField(
        container: ViewGroup,
        var uri: Uri? = null
    ) : FormField(container) {
        val imageView: ImageView = container.findViewById(R.id.assetLookupAddAssetImage)
    }

    /**
     * Each create method inflates its own layout and wraps it in a field object; the views stay
     * detached until populateFieldViews(true) adds them.
     */
    private class FieldFactory(private val activity: Activity,
                               private val holder: FieldHolder) {
        fun createImageField(): ImageField {
            val container: ViewGroup = inflateLayout(R.layout.asset_lookup_add_image_field)
            return ImageField(container)
        }
        /**
         * Only the caption is resolved here; the spinner gets its adapter and listener later,
         * inside the OBJECT coroutine in onCreateView.
         */
        fun createSpinnerField(captionRes: Int): SpinnerField {
            val captionStr = ResourceStrings.fromContext(activity, captionRes)
            val container: ViewGroup = inflateLayout(R.layout.asset_lookup_add_spinner_field)
            return SpinnerField(captionStr, container)
        }
        /**
         * inputType defaults to plain text; callers pass URI, phone or email variations to change
         * the keyboard.
         */
        fun createTextField(
            captionRes: Int,
            inputType: Int = InputType.TYPE_CLASS_TEXT
        ): TextField {
            val captionStr = ResourceStrings.fromContext(activity, captionRes)
            val container: ViewGroup = inflateLayout(R.layout.asset_lookup_add_line)
            val field = TextField(captionStr, container)
            field.editText.inputType = inputType
            return field
        }
        private fun inflateLayout(layoutRes: Int): ViewGroup {
            val inflater = activity.layoutInflater
            // Passing fieldContainer as the parent gives the view matching layout params, and
            // attachToRoot false keeps it from being added before populateFieldViews adds it.
            return inflater.inflate(layoutRes, holder.fieldContainer, false) as ViewGroup
        }
    }

    /**
     * Backs the asset-type spinner: each row shows an AssetLookupTypeData icon, loaded through its
     * own ImageLoader, next to the type name.
     */
    private class KindAdapter(
        private val context: Context,
        private val data: List<AssetLookupTypeData>
    ) : BaseAdapter() {
        /**
         * The lambda only captures clearImageLoader; imageLoader is read when the callback runs,
         * long after construction has finished.
         */
        val callbacks: List<() -> Unit> = listOf { clearImageLoader() }

        private data class KindHolder(
            val imageView: ImageView,
            val textView: TextView
        ) {
            /**
             * Looks up the two row views once, so a recycled row can reuse them through its tag.
             */
            constructor(view: View) : this(
                view.findViewById(R.id.assetLookupSpinnerLineImage),
                view.findViewById(R.id.assetLookupSpinnerLineText)
            )
        }
        private val imageLoader = ImageLoader(context, 65536)

        private fun clearImageLoader() {
            imageLoader.shutdown()
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): AssetLookupTypeData {
            return data[position]
        }

        /**
         * Ids are just positions; e.g. position 3 gives id 3L.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A null bitmap leaves the row's current image unchanged.
         */
        private fun setIconBitmap(holder: KindHolder, url: String, bitmap: Bitmap?) {
            if (null != bitmap) {
                holder.imageView.setImageBitmap(bitmap)
            }
        }

        /**
         * Reuses sourceView when one is given; otherwise it inflates a row and stores a KindHolder
         * in its tag. The cast requires the row layout's root to be a ViewGroup.
         */
        override fun getView(position: Int, sourceView: View?, parent: ViewGroup?): View {
            val view = (sourceView ?: View.inflate(context, R.layout.asset_lookup_one_spinner_line_layout, null).also {
                it.tag = KindHolder(it)
            }) as ViewGroup
            val holder = view.tag as KindHolder
            val item: AssetLookupTypeData = getItem(position)
            // The loader's callback passes the bitmap to setIconBitmap, which sets it on the
            // holder captured for this row.
            imageLoader.load(item.iconUrl) { s, bitmap -> setIconBitmap(holder, s, bitmap) }
            holder.textView.text = item.assetTypeName
            return view
        }
    }

    /**
     * Configures the camera for JPEG quality 90 and a 1920x1280 target, writing to a file named
     * from the current milliseconds under the app's external DCIM/Assets folder. mkdirs creates
     * that folder first.
     */
    private fun launchCamera(imageField: ImageField) {
        val cameraFragment = CameraFragment()
            .withJpegQuality(90)
            .withTargetSize(Point(1920, 1280))
            .withOutputFile(File(File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "Assets").also { it.mkdirs() }, "${System.currentTimeMillis()}.jpg"))
            .withOnQuitListener { outFile, nImages -> onImageCaptured(imageField, outFile, nImages) }
        // Stops if the view or activity is already gone, so no transaction runs on a detached
        // fragment.
        view ?: return
        val activity = activity ?: return
        val fragmentManager = activity.supportFragmentManager ?: return

        // Adds the camera into this fragment's own container id with a back stack entry named
        // "CameraFragmentTag". Back or pop removes it, and BackStackListener sees that name on top
        // and switches to pan mode.
        fragmentManager
            .beginTransaction()
            .add(id, cameraFragment, "CameraFragmentTag")
            .addToBackStack("CameraFragmentTag")
            .commit()
    }

    private fun onImageCaptured(
        imageField: ImageField,
        outFile: File?,
        nImages: Int,
    ) {
        // uri and label are set before the guard, so a null outFile stores a null uri and the
        // label text "null". A file with nImages <= 0 keeps its uri but gets no preview.
        imageField.uri = outFile?.toUri()
        imageField.label = imageField.uri.toString()

        if (null == outFile || nImages <= 0) {
            return
        }
        // The file is decoded on the IO dispatcher to keep the main thread free, and the bitmap is
        // set on Main because views may only be touched there. Both coroutines belong to
        // lifecycleScope.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(outFile.absolutePath)

            lifecycleScope.launch(Dispatchers.Main) {
                imageField.imageView.setImageBitmap(bitmap)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attached activity no view is created, and model and holder stay
        // uninitialized.
        val mainActivity = this.activity ?: return null
        val rootView: View = inflater.inflate(R.layout.asset_lookup_add_asset_layout, container, false)
        model = AssetLookupModel.get(mainActivity)

        holder = FieldHolder(
            rootView.findViewById(R.id.assetLookupAddAssetContainer),
            rootView.findViewById(R.id.assetLookupAddAssetComponentContainer)
        )
        rootView.findViewById<View>(R.id.assetLookupAddSaveButton)
            .setOnClickListener { button -> onSaveClicked(button) }
        rootView.findViewById<View>(R.id.assetLookupAddCancelButton)
            .setOnClickListener { button -> onCancelClicked(button) }

        val fieldFactory = FieldFactory(mainActivity, holder)

        // A missing "Type" key yields 0, and null arguments yield null; AssetLookupKind.valueOf
        // maps the result to a kind.
        val assetKindOrdinal = arguments?.getInt("Type", 0)
        val assetKind: AssetLookupKind = AssetLookupKind.valueOf(assetKindOrdinal)

        // Any other kind builds no fields, leaving only the Save and Cancel buttons.
        when (assetKind) {
            AssetLookupKind.OBJECT -> {
                val spinnerField = fieldFactory.createSpinnerField(R.string.assetLookupFormAssetType)
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        // A null list of kinds becomes an empty adapter.
                        val assetTypes = model.add.assetKinds
                        val fieldHolder = holder.fields
                        val kindAdapter = KindAdapter(mainActivity, assetTypes ?: listOf())
                        // Registers the adapter's shutdown so onDestroyView releases its
                        // ImageLoader.
                        callbacks.addAll(kindAdapter.callbacks)
                        spinnerField.spinner.adapter = kindAdapter
                        spinnerField.spinner.prompt = ResourceStrings.fromFragment(
                            this@AssetLookupAddAssetFragment, R.string.assetLookupFormAssetType
                        )
                        // Stores the selected type name in choice, and clears it when nothing is
                        // selected.
                        spinnerField.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                spinnerField.choice = kindAdapter.getItem(position).assetTypeName
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                                spinnerField.choice = null
                            }
                        }
                        // Adds spinnerField to holder.fields again, then populateFieldViews(false)
                        // re-applies captions and listeners to every field without adding any view
                        // again.
                        fieldHolder.add(spinnerField)
                        populateFieldViews(false)
                    } catch (exc: Exception) {
                        return@launch
                    }
                }
                // Display order is list order: the type spinner, then text fields, the location
                // field with preset text, and the image field last.
                val typeFormFields = ArrayList<FormField>()
                typeFormFields.add(spinnerField)
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionName))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionAlias))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionUrl, InputType.TYPE_TEXT_VARIATION_URI))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionVodUrl, InputType.TYPE_TEXT_VARIATION_URI))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionLiveUrl, InputType.TYPE_TEXT_VARIATION_URI))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionPhone, InputType.TYPE_CLASS_PHONE))
                typeFormFields.add(fieldFactory.createTextField(R.string.assetLookupFormCaptionEmail, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                val locationStr = "UNDER CONSTRUCTION"
                val locationField = fieldFactory.createTextField(R.string.assetLookupFormCaptionLocation)
                locationField.editText.setText(locationStr)
                typeFormFields.add(locationField)
                typeFormFields.add(fieldFactory.createImageField())
                holder.fields.addAll(typeFormFields)
                populateFieldViews(true)
            }
            // Contact fields all use the default plain-text input type, including phone, followed
            // by one image field.
            AssetLookupKind.CONTACT -> {
                holder.fields.addAll(listOf(
                    fieldFactory.createTextField(R.string.assetLookupFormCaptionFirstName),
                    fieldFactory.createTextField(R.string.assetLookupFormCaptionLastName),
                    fieldFactory.createTextField(R.string.assetLookupFormCaptionPhone),
                    fieldFactory.createTextField(R.string.assetLookupFormCaptionComment),
                    fieldFactory.createTextField(R.string.assetLookupFormCaptionAlias)
                ))
                holder.fields.add(fieldFactory.createImageField())
                populateFieldViews(true)
            }
            else -> { }
        }

        // Registered here and removed in onDestroyView, so the keyboard mode follows back stack
        // changes only while this view exists.
        fragmentManager?.addOnBackStackChangedListener(backStackListener)
        return rootView
    }

    // Remove the back stack change listener, then run the kind adapters' cleanup callbacks
    override fun onDestroyView() {
        fragmentManager?.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
        // Runs after super.onDestroyView, calling each collected adapter cleanup in the order it
        // was added.
        callbacks.forEach { callback -> callback() }
    }

    /**
     * Reads the name of the newest back stack entry. If it matches this fragment's name, the
     * window resizes so the form reflows above the keyboard; otherwise, for example with
     * "CameraFragmentTag" on top, the window pans.
     */
    inner class BackStackListener : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            val fragmentManager = fragmentManager ?: return
            val window = activity?.window
            val topFragment = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
            if (topFragment == this@AssetLookupAddAssetFragment.name) {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            } else {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
    }

    /**
     * With attach true, each container is added to fieldContainer in list order; with false, only
     * captions, text watchers and image click handlers are set.
     */
    private fun populateFieldViews(attach: Boolean) {
        holder.fields.forEach { field ->
            when (field) {
                is ImageField -> {
                    // A tap anywhere on the image field's container opens the camera for that
                    // field.
                    field.container.setOnClickListener { view ->  onImageFieldClick(field, view) }
                }
                is SpinnerField -> {
                    field.captionView.text = field.caption
                    field.spinner.onItemSelectedListener
                }
                is TextField -> {
                    field.captionView.text = field.caption
                    field.editText.addTextChangedListener(FieldTextWatcher(field))
                }
            }
            if (attach) {
                holder.fieldContainer.addView(field.container)
            }
        }
    }

    private fun onImageFieldClick(field: ImageField, view: View) {
        launchCamera(field)
    }

    /**
     * Only with a result does it notify the listener, sending "Added" and an empty Bundle; the
     * back stack is popped either way. The referenced object must be a FragmentEventListener or
     * null, or the cast throws.
     */
    private fun finishFragment(withResult: Boolean) {
        if (withResult) {
            val fragmentEventListener = (interactionListenerRef?.get()) as FragmentEventListener?
            fragmentEventListener?.onFragmentEvent(this, "Added", Bundle())
        }

        val fragmentManager = fragmentManager
        fragmentManager?.popBackStack()
    }

    private fun onSaveClicked(view: View) {
        saveAsset(view)
    }

    private fun onCancelClicked(view: View) {
        // Cancel pops the back stack without notifying the listener.
        finishFragment(false)
    }

    /**
     * Disables the Save button until the Main coroutine runs on a later main-loop pass, which
     * blocks repeat taps in between. That coroutine re-enables the button and finishes with a
     * result.
     */
    private fun saveAsset(view: View) {
        view.isEnabled = false

        lifecycleScope.launch(Dispatchers.Main) {
            view.isEnabled = true
            finishFragment(true)
        }
    }
}
