/*
 * Binds policy screen cells to holders that PolicyCardViewHolder creates per layout, passing along
 * the fragment as lifecycle owner and the launcher for activity results.
 */
package com.belrorix.android.apis.features.policies.presentation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activity.ActivityLauncher
import com.belrorix.android.apis.features.policies.ui.PolicyFragment

/**
 * The policy screen's cards: each cell's layout resource is its view type.
 */
internal class PolicyCardAdapter(
    private val lifecycleOwner: PolicyFragment,
    private val resultLauncher: ActivityLauncher,
) : RecyclerView.Adapter<PolicyCardViewHolder>() {

    /**
     * Changing the list does not notify RecyclerView by itself.
     */
    var data: ArrayList<PolicyScreenCell> = arrayListOf()

    /**
     * Returning the layout resource makes it arrive in onCreateViewHolder as viewType.
     */
    override fun getItemViewType(position: Int): Int = data[position].getLayoutResource()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PolicyCardViewHolder =
        PolicyCardViewHolder.createViewHolder(lifecycleOwner, parent, viewType, resultLauncher)

    override fun onBindViewHolder(holder: PolicyCardViewHolder, position: Int) = holder.bind(data[position])

    override fun getItemCount(): Int = data.size
}
