/*
 * Displays the user's policy as a header tinted with the policy colour above a card list, fed by
 * the Resource values that PolicyViewModel.userPolicy emits. The observer routes each status:
 * loading shows a spinner unless valid data is already present, errors and empty results raise a
 * dialog that closes the fragment when dismissed, and a valid policy drives updateUI, which fills
 * the header through setHeader and the list through PolicyScreenCell.build. The view binding
 * exists only between onViewCreated and onDestroyView, and every helper reaches views through b,
 * so they must run inside that window.
 */
package com.belrorix.android.apis.features.policies.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import app.color.parseColor
import app.activity.ActivityLauncher
import app.databinding.PolicyFragmentBackgroundBinding
import app.databinding.PolicySectionBinding
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.model.FullPolicy
import com.belrorix.android.apis.features.policies.model.PolicyDetails
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.policies.presentation.PolicyCardAdapter
import com.belrorix.android.apis.features.policies.presentation.PolicyScreenCell
import com.belrorix.android.apis.features.policies.presentation.PolicyViewModel
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import strings.ResourceStrings

class PolicyFragment : CustomArgsFragment() {
    /**
     * Created on first access in initObserver and registered on the fragment's own lifecycle, not
     * the view lifecycle, so a recreated view does not register it again.
     */
    private val viewModel: PolicyViewModel by lazy {
        ViewModelProvider(this).get(PolicyViewModel::class.java).apply {
            lifecycle.addObserver(this)
        }
    }

    private var binding: PolicySectionBinding? = null
    /**
     * Throws if read after onDestroyView has cleared binding, which is why the LiveData is
     * observed with viewLifecycleOwner.
     */
    private val b get() = binding!!
    /**
     * The policy last rendered by the SUCCESS branch; its id decides whether a new emission
     * rebuilds the screen.
     */
    private var fullPolicy: FullPolicy = FullPolicy.Pending
    private val resultLauncher = ActivityLauncher(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.policy_fragment_layout, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy while
        // it outlives its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = PolicySectionBinding.bind(view)

        // A fresh adapter is made for each view, attached to contentList and passed to
        // initObserver so the observer updates this view's list.
        val adapter = PolicyCardAdapter(this, resultLauncher).also {
            b.contentList.adapter = it
        }

        view.findViewById<TextView?>(R.id.sectionTitleTextView)?.text = ResourceStrings.fromFragment(this, R.string.loadingPolicy)
        initObserver(view, adapter)
    }

    private fun initObserver(view: View, adapter: PolicyCardAdapter) {
        viewModel.userPolicy.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    // A loading emission may already carry data; when it is a valid policy the
                    // screen is drawn at once instead of showing the spinner, though fullPolicy is
                    // not updated here.
                    val details = PolicyDetails(it.data)
                    if (details.fullPolicy is FullPolicy.Valid) {
                        updateUI(view, details, adapter)
                    } else {
                        // Without valid data the header switches to the progress child and the
                        // list is emptied so stale cards are not shown.
                        showProgress(true)
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                    }
                }

                Resource.Status.ERROR -> {
                    // A None payload gets the dedicated no-policy text; otherwise the Resource
                    // message is used, falling back to the generic error text when it is null.
                    val message: String = if (it.data == FullPolicy.None) getString(R.string.noPolicyMessage) else {
                        it.message ?: getString(R.string.undefinedError)
                    }

                    showMessageDialog(getString(R.string.error), message, getString(R.string.ok))
                }

                Resource.Status.SUCCESS -> {
                    val details = PolicyDetails(it.data)
                    // Pending is ignored, None and Unknown show dialogs that end the fragment, and
                    // Valid re-renders only when its id differs from the stored fullPolicy, so a
                    // repeated emission of the same policy leaves the list untouched.
                    when (details.fullPolicy) {
                        is FullPolicy.Pending -> {}
                        is FullPolicy.None -> showMessageDialog(R.string.policyWarning, R.string.noPolicyMessage, R.string.understood)
                        is FullPolicy.Unknown -> showMessageDialog(getString(R.string.error), getString(R.string.undefinedError), getString(R.string.ok))
                        is FullPolicy.Valid ->
                            if (it.data.getAsNullOrPolicy()?.id != fullPolicy.getAsNullOrPolicy()?.id) {
                                fullPolicy = it.data
                                updateUI(view, details, adapter)
                            }
                    }
                }

                else -> {}
            }
        }
    }

    private fun updateUI(view: View, policyDetails: PolicyDetails, adapter: PolicyCardAdapter) {
        // The cast holds only for Valid details; both call sites in initObserver check that before
        // calling.
        setHeader(view, (policyDetails.fullPolicy as FullPolicy.Valid).policyItem)
        val context = requireContext()

        val list = PolicyScreenCell.build(context, policyDetails)
        adapter.data = list
        adapter.notifyDataSetChanged()
    }

    // Sum of the red, green and blue channel values of the color.
    private fun intensity(color: Int): Int = (0..2).sumOf { (color.shr(8 * it) and 0xff) }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    private fun setHeader(view: View, policy: PolicyFullItem) {
        // A missing colour code falls back to userPolicyDefault; this one colour tints the header,
        // the fragment background and the avatar dialog.
        val policyColor = policy.policyDetails.colorCode?.parseColor() ?:
            resources.getColor(R.color.userPolicyDefault, null)
        // Intensity runs from 0 to 765: a grey of 0x80 per channel sums to 384, not above the
        // threshold, so it gets white text, while yellow 0xFFFF00 sums to 510 and gets
        // userPolicyPrimary.
        val darkThreshold = 384

        val textColor = if (intensity(policyColor) > darkThreshold) {
            resources.getColor(R.color.userPolicyPrimary, null)
        } else {
            Color.WHITE
        }
        view.findViewById<TextView>(R.id.userNameTextView).setTextColor(textColor)
        view.findViewById<TextView>(R.id.policyNameTextView).setTextColor(textColor)
        b.progressBar?.visibility = View.GONE
        view.findViewById<TextView>(R.id.policyNameTextView).text = policy.policyDetails.name ?: ""
        (view.findViewById<LinearLayout>(R.id.policyHeaderContainer).background as GradientDrawable).let {
            it.setColor(policyColor)
        }

        // The background fades from the policy colour, at the alpha given by
        // policyBackgroundAlpha, to transparent; like the header cast above, this needs the layout
        // to use a GradientDrawable.
        val backgroundView = view.findViewById<View>(R.id.policyFragmentBackgroundView)
        (backgroundView.background as GradientDrawable).let {
            it.colors = intArrayOf(
                ColorUtils.setAlphaComponent(policyColor, view.resources.getInteger(R.integer.policyBackgroundAlpha)),
                Color.TRANSPARENT
            )
            backgroundView.background = it
        }

        val userDetails = ConfigurationStore.getInstance().userDetails
        // First and last name are joined with a single space.
        val userName = listOf(userDetails.firstName, userDetails.lastName).joinToString(" ")
        view.findViewById<TextView>(R.id.userNameTextView).text = userName

        // With an empty pictureUrl no image is loaded and no click listener is set, so the avatar
        // keeps its layout default and cannot be tapped.
        userDetails.pictureUrl.takeIf { it.isNotEmpty() }?.let { pictureUrl ->
            Glide.with(requireContext())
                .load(pictureUrl)
                .placeholder(R.drawable.ring_progress)
                .circleCrop()
                .into(view.findViewById<ImageView>(R.id.userImageView))

            // Tapping the avatar opens a title-less dialog with the uncropped image, the name and
            // the same tinted gradient as the fragment background.
            view.findViewById<ImageView>(R.id.userImageView).setOnClickListener {
                @SuppressLint("CutPasteId")
                val dialogView = LayoutInflater
                    .from(requireContext())
                    .inflate(R.layout.policy_fragment_user_image_dialog, null).apply {
                        findViewById<TextView>(R.id.userNameTextView).text = userName
                        Glide.with(requireContext())
                            .load(pictureUrl)
                            .placeholder(R.drawable.ring_progress)
                            .into(findViewById<ImageView>(R.id.userImageView))

                        findViewById<View>(R.id.policyDialogBackgroundView).let { dialogBackgroundView ->
                            (dialogBackgroundView.background as GradientDrawable).let {
                                it.colors = intArrayOf(
                                    ColorUtils.setAlphaComponent(policyColor, view.resources.getInteger(R.integer.policyBackgroundAlpha)),
                                    Color.TRANSPARENT
                                )
                                dialogBackgroundView.background = it
                            }
                        }
                    }

                val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
                // requestWindowFeature has to come before show, so it sits between create and
                // show.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogView.findViewById<ImageButton>(R.id.closeImageViewButton).setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }

        // Besides the progress bar already hidden above, this flips headerSwitcher back to its
        // first child if the progress child is showing.
        showProgress(false)
        view.invalidate()
    }

    private fun showProgress(isShow: Boolean) {
        when {
            // The displayedChild checks make each call idempotent: showing only advances from
            // child 0 and hiding only steps back from a later child, so repeating a call with the
            // same flag does nothing.
            !isShow && b.headerSwitcher.displayedChild > 0 -> {
                b.headerSwitcher.showPrevious()
                b.progressBar.visibility = View.GONE
            }
            isShow && b.headerSwitcher.displayedChild < 1 -> {
                b.headerSwitcher.showNext()
                b.progressBar.visibility = View.VISIBLE
            }
        }
    }

    private fun showMessageDialog(title: String, message: String, confirm: String) {
        b.progressBar.visibility = View.GONE
        // Only the header is hidden; the dialog is cancelable, and any dismissal, whether by the
        // button, back or a tap outside, runs finishFragment.
        b.headerSwitcher.visibility = View.INVISIBLE
        val binding = PolicyFragmentBackgroundBinding.inflate(layoutInflater)
        (binding.backgroundView.background as GradientDrawable).let {
            it.colors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT)
            binding.backgroundView.background = it
        }

        AlertDialog
            .Builder(requireContext())
            .setCancelable(true)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(confirm) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener {
                finishFragment()
            }
            .show()
    }

    /**
     * Resolves each resource id through ResourceStrings and delegates to the String overload.
     */
    private fun showMessageDialog(title: Int, message: Int, confirm: Int) {
        showMessageDialog(
            ResourceStrings.fromFragment(this, title),
            ResourceStrings.fromFragment(this, message),
            ResourceStrings.fromFragment(this, confirm)
        )
    }
}
