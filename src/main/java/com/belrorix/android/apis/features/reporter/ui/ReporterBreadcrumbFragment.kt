/*
 * Shows a horizontally scrolling row of three clickable chips (type, location and form) that track
 * a reporting flow held in a ReporterViewModel shared with the parent fragment. onViewCreated
 * builds the chips and stores them in chipsMap, then observes the view model's communicationEvent
 * and navigationEvent. Events addressed to the breadcrumb go to one update method per chip, which
 * puts that chip into the group if it is missing and restyles it by Resource.Status. Clicking a
 * chip posts a "SKIP_RESULTS" fragment result naming the step to jump to. Navigation events scroll
 * the row to one end.
 */
package com.belrorix.android.apis.features.reporter.ui

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.google.android.material.chip.Chip
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.ReporterBreadcrumbBinding

class ReporterBreadcrumbFragment : Fragment() {
    companion object {
        /**
         * Assigned to each chip's chipStartPadding, which Chip reads as pixels, so this inset does
         * not scale with screen density.
         */
        const val CHIP_START_PADDING = 20F
        /**
         * Sent as the "from" value in every SKIP_RESULTS bundle to identify this fragment as the
         * sender.
         */
        const val LOG_TAG = "BreadcrumbFragment"

        /**
         * Max length of chips text before adding ellipsis (...)
         */
        const val MAX_TEXT_LENGTH = 15
    }

    /**
     * Non-null only between onCreateView and onDestroyView; clearing it in onDestroyView stops the
     * fragment from holding a destroyed view hierarchy.
     */
    private var _binding: ReporterBreadcrumbBinding? = null

    /**
     * These IDs are generated once per fragment instance, so chips rebuilt after the view is
     * recreated get the same IDs as before.
     */
    private val TYPE_CHIP_VIEW_ID = View.generateViewId()
    private val LOCATION_CHIP_VIEW_ID = View.generateViewId()
    private val FORM_CHIP_VIEW_ID = View.generateViewId()

    /**
     * Scoped to the parent fragment, so this fragment shares one view model instance with others
     * under the same parent; requireParentFragment throws IllegalStateException if this fragment
     * is not nested in another fragment.
     */
    private val viewModel by viewModels<ReporterViewModel>({ requireParentFragment() })

    private enum class ChipEnum {
        TYPE,
        LOCATION,
        FORM
    }

    // map that keeps the chips in the order they were put
    private val chipsMap = mutableMapOf<ChipEnum, Chip>()

    /**
     * Throws NullPointerException when read outside the view lifecycle, which is why the
     * asynchronous Glide callback below reads _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * For example, a 20-character name keeps its first 15 characters plus " ...", giving 19
     * characters; a name of exactly 15 characters is returned unchanged.
     */
    private fun formatMaxText(text: String): String {
        return if (text.length > MAX_TEXT_LENGTH) {
            text.substring(0, MAX_TEXT_LENGTH) + " ..."
        } else {
            text
        }
    }

    /**
     * Adds the form chip to the group for any status, even ones with no branch. LOADING shows
     * placeholder text with a ring icon. SUCCESS shows the template name, and its text colour,
     * background and icon tint depend on isFormValid. ERROR swaps only the icon and leaves the
     * previous text. INVALID recolours only the text and icon tint.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateFormChip(status: Resource.Status) {
        val chip: Chip? = chipsMap[ChipEnum.FORM]

        chip?.let { formChip ->
            if (binding.chipGroup.indexOfChild(formChip) == -1) {
                binding.chipGroup.addView(formChip)
            }

            when (status) {
                Resource.Status.LOADING -> {
                    formChip.text = ". .. ..."
                    formChip.chipIcon =
                        formChip.resources.getDrawable(R.drawable.ring_progress, null)
                }
                Resource.Status.SUCCESS -> {
                    formChip.setTextColor(
                        formChip.context.resources.getColor(
                            R.color.brownish_grey,
                            null
                        )
                    )
                    formChip.text = formatMaxText(viewModel.templateName)
                    // The same drawable is used whether or not the form is valid; validity shows
                    // only through the tint set below.
                    formChip.chipIcon =
                        formChip.resources.getDrawable(R.drawable.ic_form_invalid, null)
                    // This call replaces the colour set a few lines above, so the text colour
                    // always follows isFormValid.
                    formChip.setTextColor(formChip.context.resources.getColor(if (!viewModel.isFormValid) R.color.chipInvalidTextColor else R.color.chipValidTextColor,
                        null))
                    formChip.chipBackgroundColor = formChip.context.resources.getColorStateList(if (!viewModel.isFormValid) R.color.chipInvalidBackgroundColor else R.color.chipValidBackgroundColor,
                        null)
                    formChip.chipIconTint = formChip.context.resources.getColorStateList(if (!viewModel.isFormValid) R.color.formInvalidChipIconTintColor else R.color.formValidChipIconTintColor,
                        null)
                    formChip.setChipIconSizeResource(R.dimen.reporterChipIconSize)
                }
                Resource.Status.ERROR -> {
                    formChip.chipIcon =
                        formChip.resources.getDrawable(R.drawable.ic_out_of_quota_warning, null)
                }
                Resource.Status.INVALID -> {
                    formChip.setTextColor(formChip.context.resources.getColor(R.color.chipInvalidTextColor,
                        null))
                    formChip.chipIconTint = formChip.context.resources.getColorStateList(R.color.formInvalidChipIconTintColor,
                        null)
                }
                else -> {
                }
            }

            binding.chipGroup.invalidate()
        }
        // Runs even when no form chip exists yet, so the row still scrolls to its right end.
        binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_RIGHT)
    }

    /**
     * Works like the form chip update. On SUCCESS it shows the truncated formatted address, loads
     * a remote icon when there is a URL, and otherwise falls back to the local location icon.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateLocationChip(status: Resource.Status) {
        val chip: Chip? = chipsMap[ChipEnum.LOCATION]

        chip?.let { locationChip ->
            if (binding.chipGroup.indexOfChild(locationChip) == -1) {
                binding.chipGroup.addView(locationChip)
            }
            when (status) {
                Resource.Status.LOADING -> {
                    locationChip.text = ". .. ..."
                    locationChip.chipIcon =
                        locationChip.resources.getDrawable(R.drawable.ring_progress, null)
                }
                Resource.Status.SUCCESS -> {
                    locationChip.text =
                        formatMaxText(viewModel.incidentLocation.formattedAddress)
                    val url = viewModel.incidentLocation.iconUrl

                    // Empty URLs and URLs containing "generic_pinlet" take the local ic_location
                    // drawable instead of a network load.
                    if (!TextUtils.isEmpty(url) &&
                        url?.contains("generic_pinlet") != true
                    ) {
                        // Glide is tied to the context rather than the fragment view, so the
                        // callback below can run after onDestroyView.
                        Glide.with(requireContext())
                            .asDrawable()
                            .placeholder(R.drawable.ring_progress)
                            .load(viewModel.incidentLocation.iconUrl)
                            .error(R.drawable.ic_out_of_quota_warning)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: com.bumptech.glide.request.transition.Transition<in Drawable>?
                                ) {
                                    locationChip.chipIcon = resource
                                    locationChip.setChipIconSizeResource(R.dimen.reporterChipIconSize)
                                    // Uses _binding because binding would throw if the view was
                                    // destroyed before the image arrived.
                                    _binding?.chipGroup?.invalidate()
                                }

                            })

                    } else {
                        locationChip.chipIcon =
                            locationChip.resources.getDrawable(R.drawable.ic_location, null)
                        binding.chipGroup.invalidate()
                    }
                }
                Resource.Status.ERROR -> {
                    locationChip.chipIcon =
                        locationChip.resources.getDrawable(R.drawable.ic_out_of_quota_warning, null)
                }
                else -> {
                }
            }
        }
        // Scrolls to the right end, as the form chip update does.
        binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_RIGHT)
    }

    /**
     * Ignores status and rebuilds the chip from the current incidentType value. If that value is
     * null the type chip is left unchanged and is not added to the group. It always removes the
     * form chip afterwards, so the form chip reappears only when a later form event runs
     * updateFormChip.
     */
    private fun updateTypeChip(status: Resource.Status) {
        val chip: Chip? = chipsMap[ChipEnum.TYPE]

        chip?.let { typeChip ->
            viewModel.incidentType.value?.let { type ->
                typeChip.text = formatMaxText(type.name)
                // A URL ending in "/0.jpg" is handled like an empty one and shows the local
                // gallery icon; any other URL is loaded circle-cropped.
                if (!TextUtils.isEmpty(type.iconUrl) && !type.iconUrl.endsWith("/0.jpg")) {
                    Glide.with(requireContext())
                        .asDrawable()
                        .placeholder(R.drawable.ring_progress)
                        .circleCrop()
                        .load(type.iconUrl)
                        .error(R.drawable.connection_off)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: com.bumptech.glide.request.transition.Transition<in Drawable>?
                            ) {
                                typeChip.chipIcon = resource
                            }

                        })
                } else {
                    typeChip.chipIcon = typeChip.resources.getDrawable(R.drawable.ic_gallery, null)
                }

                // The chip is added only after its text and icon are set, and it is added at most
                // once because the index check skips chips already in the group.
                if (binding.chipGroup.indexOfChild(typeChip) == -1) {
                    binding.chipGroup.addView(typeChip)
                }
            }
        }

        // remove the form chip from the view
        val formChip: Chip? = chipsMap[ChipEnum.FORM]
        formChip?.let {
            if (binding.chipGroup.indexOfChild(it) != -1) {
                binding.chipGroup.removeView(it)
            }
        }

        binding.chipGroup.invalidate()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = ReporterBreadcrumbBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("LogNotTimber")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The chips are created detached. They enter the group only through the update methods, so
        // the row stays empty until the first breadcrumb event.
        val typeChip = Chip(requireContext())
        typeChip.id = TYPE_CHIP_VIEW_ID
        typeChip.setTextColor(typeChip.context.resources.getColor(R.color.chipValidTextColor, null))
        typeChip.chipBackgroundColor = typeChip.context.resources.getColorStateList(R.color.chipValidBackgroundColor, null)
        typeChip.chipStartPadding = CHIP_START_PADDING
        typeChip.setCheckedIconResource(R.drawable.ring_progress)
        // The result goes to the listener registered for "SKIP_RESULTS" on the manager that hosts
        // this fragment, with the TYPE step's index. The row then scrolls back to its start.
        typeChip.setOnClickListener {
            // Move to type selection screen
            parentFragmentManager.setFragmentResult(
                "SKIP_RESULTS",
                bundleOf(
                    "from" to LOG_TAG,
                    "skipToAction" to ReporterFragment.Tag.TYPE.index
                )
            )
            binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_LEFT)
        }

        chipsMap.put(ChipEnum.TYPE, typeChip)

        val locationChip = Chip(requireContext())
        locationChip.id = LOCATION_CHIP_VIEW_ID
        locationChip.setTextColor(locationChip.context.resources.getColor(R.color.chipValidTextColor, null))
        locationChip.chipBackgroundColor = locationChip.context.resources.getColorStateList(R.color.chipValidBackgroundColor, null)
        locationChip.chipStartPadding = CHIP_START_PADDING
        locationChip.setCheckedIconResource(R.drawable.ring_progress)
        // Unlike the other two chips, clicking this one does not scroll the row.
        locationChip.setOnClickListener {
            // Move to location selection screen
            parentFragmentManager.setFragmentResult(
                "SKIP_RESULTS",
                bundleOf(
                    "from" to LOG_TAG,
                    "skipToAction" to ReporterFragment.Tag.LOCATION.index
                )
            )
        }

        chipsMap.put(ChipEnum.LOCATION, locationChip)

        val formChip = Chip(requireContext())
        formChip.id = FORM_CHIP_VIEW_ID

        formChip.setCheckedIconResource(R.drawable.ring_progress)
        formChip.setTextColor(formChip.context.resources.getColor(R.color.chipValidTextColor, null))

        formChip.chipStartPadding = CHIP_START_PADDING
        formChip.chipBackgroundColor = formChip.context.resources.getColorStateList(R.color.chipValidBackgroundColor, null)
        // Requests the FORM step and then scrolls to the right end, where the form chip sits after
        // it is added.
        formChip.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                "SKIP_RESULTS",
                bundleOf(
                    "from" to LOG_TAG,
                    "skipToAction" to ReporterFragment.Tag.FORM.index
                )
            )
            binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_RIGHT)
        }
        chipsMap.put(ChipEnum.FORM, formChip)

        // Each event is a pair. Its first element selects the receiver, and only BREADCRUMB is
        // handled here. Its second element is a pair of the step tag and its Resource.Status.
        viewModel.communicationEvent.observe(viewLifecycleOwner) {
            if (it.first == ReporterFragment.Tag.BREADCRUMB) {
                val (tag, status) = it.second

                // update the UI based on the status of the specific tab selected
                when (tag) {
                    ReporterFragment.Tag.TYPE -> {
                        updateTypeChip(status)
                    }
                    ReporterFragment.Tag.LOCATION -> {
                        updateLocationChip(status)
                    }
                    ReporterFragment.Tag.FORM -> {
                        updateFormChip(status)
                    }
                    else -> {
                    }
                }
            }
        }

        // For LOCATION, only BACK scrolls left, and any other navigation leaves the scroll
        // unchanged. Every other tag scrolls right, whatever the direction.
        viewModel.navigationEvent.observe(viewLifecycleOwner) {
            when (it.first) {
                ReporterFragment.Tag.LOCATION -> {
                    if (it.second == ReporterFragment.Navigation.BACK) {
                        binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_LEFT)
                    }
                }
                else -> {
                    binding.chipsHorizontalScrollView.fullScroll(View.FOCUS_RIGHT)
                }
            }
        }
    }
}
