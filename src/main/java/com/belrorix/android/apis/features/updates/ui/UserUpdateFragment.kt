/*
 * Hosts a status-update screen whose view, observers and teardown are all handled by a
 * UserUpdateHandler, with the fragment only forwarding its view lifecycle: initBinding when the
 * view is created, initObserves once it exists, destroy when it goes away. The anonymous handler
 * subclass supplies the screen-specific parts: which binding to inflate, how the close button is
 * wired, and how the progress state shows. Closing runs from the handler's closeAction back into
 * closeThisFragment.
 */
package com.belrorix.android.apis.features.updates.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.updates.presentation.UserUpdateHandler
import com.belrorix.android.apis.features.updates.presentation.UserUpdateViewModel
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import app.databinding.DynamicStatusBinding
import ui.units.ActivityHelper
import app.activity.ActivityLauncher
import androidx.viewbinding.ViewBinding

class UserUpdateFragment : CustomArgsFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return userUpdateHandler.initBinding(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userUpdateHandler.initObserves()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        userUpdateHandler.destroy()
    }

    /**
     * The handler's closeAction and ActivityLauncher both capture this fragment, and the handler
     * is built when the fragment is constructed, before any view exists.
     */
    private val userUpdateHandler = object : UserUpdateHandler(
        lifecycleOwner = this@UserUpdateFragment,
        closeAction = {
            closeThisFragment()
        },
        resultLauncher = ActivityLauncher(this@UserUpdateFragment)
    ) {
        override fun inflate(inflater: LayoutInflater, container: ViewGroup?): DynamicStatusBinding {
            return DynamicStatusBinding.inflate(inflater, container, false)
        }

        // The close button is made visible here and again whenever progress ends; its click goes
        // through the view model rather than closing directly.
        override fun bind(binding: ViewBinding, viewModel: UserUpdateViewModel) {
            binding.root.findViewById<ImageButton>(R.id.statusUpdateScreenClose).visibility = View.VISIBLE
            binding.root.findViewById<ImageButton>(R.id.statusUpdateScreenClose).setOnClickListener {
                viewModel.onCloseClicked()
            }
        }

        // Progress shows the progress info and the rounded_rect_off overlay, hides the close
        // button, and makes the overlay clickable so it takes taps itself; ending progress
        // reverses all four.
        override fun onProgressChange(viewParent: View, isProgress: Boolean) {
            viewParent.findViewById<LinearLayout>(R.id.progressInfo).visibility = if (isProgress) View.VISIBLE else View.INVISIBLE
            viewParent.findViewById<ImageButton>(R.id.statusUpdateScreenClose).visibility = if (isProgress) View.INVISIBLE else View.VISIBLE
            val statusOffView = viewParent.findViewById<RelativeLayout>(R.id.rounded_rect_off)
            statusOffView.visibility = if (isProgress) View.VISIBLE else View.INVISIBLE
            statusOffView.isClickable = isProgress
        }
    }

    /**
     * Hides the keyboard first, then removes this fragment and pops the back stack up to and
     * including the entry recorded under name.
     */
    private fun closeThisFragment() {
        ActivityHelper.hideKeyboard(activity)
        parentFragmentManager.beginTransaction().remove(this).commit()
        parentFragmentManager.popBackStack(
            name,
            1 // POP_BACK_STACK_INCLUSIVE
        )
    }
}
