/*
 * Debug screen that lists every permission id as a checkbox showing whether the stored user
 * details grant it. A search box filters the list by name or numeric id. Toggling a box changes
 * only the in-memory item and highlights it. The send button copies each listed item's granted
 * flag into the permission debug shadow, and the reset button clears that shadow and rebuilds the
 * list. Views are looked up lazily through a holder after setContentView, and both the base
 * context and view creation pass through ViewHooks.
 */
package com.belrorix.android.apis.debugstuff

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.databinding.DebugPermissionSetupBinding
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.Permissions

class DebugPermissionSetupActivity:AppCompatActivity() {
    private lateinit var binding: DebugPermissionSetupBinding
    private class PermissionAdapter(private val activity:DebugPermissionSetupActivity):BaseAdapter() {

        /**
         * Row state for one permission. Modified starts true when the debug shadow already has an
         * entry for it and becomes true on any toggle, which drives the row highlight.
         */
        data class Item(private val permission: Permissions.PermissionIds,private var granted:Boolean, private var modified:Boolean) {
            fun setGranted(b: Boolean) {
                this.modified = true
                this.granted = b
            }

            fun isGranted(): Boolean = this.granted
            fun isModified():Boolean = this.modified

            fun getPermission(): Permissions.PermissionIds = this.permission
        }
        override fun getItem(position: Int): Item {
            return items[position]
        }


        private val items = ArrayList<Item>()
        fun getItems(): ArrayList<Item> {
            return items
        }
        override fun getCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The cast holds because this adapter only ever returns CheckBoxes, so any recycled row is
         * one.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var cbox:CheckBox? = convertView as CheckBox?
            if(cbox!=null) {
                // detach the old listener so restoring the checked state does not fire it
                cbox.setOnCheckedChangeListener { _,_-> }
            }else cbox = CheckBox(activity)
            val item = getItem(position)
            // Modified rows get a tinted background and the others get none.
            cbox.setBackgroundColor(if(item.isModified()) 0x20FFFF00 else 0)
            cbox.isChecked = item.isGranted()
            cbox.text = item.getPermission().name

            // Each toggle marks the item modified and redraws the list so the tint shows at once.
            cbox.setOnCheckedChangeListener {_,isChecked->
                item.setGranted(isChecked)
                notifyDataSetChanged()
            }

            return cbox
        }

        /**
         * Rebuilds the items from every permission id. A non-blank filter keeps ids whose name
         * contains it, ignoring case, or whose numeric id contains it as text, e.g. "12" matches
         * id 112. Modified is set from whether the shadow holds the permission.
         */
        fun applyFilter(filter:String="") {
            val ucp = ConfigurationStore.getInstance().userDetails.permissions
            items.clear()
            items.addAll(Permissions.PermissionIds.values().filter {p->
                return@filter if(filter.isNotBlank()) {p.name.contains(filter,ignoreCase = true)||p.id.toString()
                    .contains(filter) } else true

            }.map {permission ->
                return@map Item(permission,ucp.isGranted(permission),Permissions.debugShadow.get(permission)!=null)

            })
            notifyDataSetChanged()
        }

    }
    /**
     * Lazy so the lookups run on first use, after setContentView in onCreate; an earlier access
     * would fail the casts on missing views.
     */
    private val viewHolder by lazy { DebugPermissionViews(this) }


    private class DebugPermissionViews(activity: DebugPermissionSetupActivity) {
        private val list: ListView = activity.findViewById<View>(R.id.debugPermissionsList) as ListView
        private val searchField = activity.findViewById<View>(R.id.debugPermissionSearch) as EditText
        /**
         * One adapter lives as long as the holder, so filtering, toggling and sending all share
         * the same item list.
         */
        private val adapter = PermissionAdapter(activity)
        private val sendButton = activity.findViewById<View>(R.id.debugPermissionsSendButton) as ImageButton
        fun getAdapter(): PermissionAdapter = adapter

        fun getList(): ListView = list

        fun getSearchField(): EditText {
            return searchField
        }

        fun getSendButton(): ImageButton = sendButton
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DebugPermissionSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The adapter is attached before the first fill, so its notifyDataSetChanged reaches the
        // list.
        viewHolder.getList().adapter = viewHolder.getAdapter()
        viewHolder.getAdapter().applyFilter()
        viewHolder.getSearchField().addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }

            override fun afterTextChanged(s: Editable?) {
                viewHolder.getAdapter().applyFilter(s?.toString() ?: "")
            }

        })
        viewHolder.getSendButton().setOnClickListener {
            // Every listed item is written, modified or not, while permissions hidden by the
            // filter keep their existing shadow entries.
            viewHolder.getAdapter().getItems().forEach {item->
                Permissions.debugShadow.set(item.getPermission(), item.isGranted())
            }
        }
        binding.permissionsResetButton.setOnClickListener {
            Permissions.debugShadow.clear()
            // Refilters with the current search text so items re-read their granted and modified
            // state after the shadow is cleared.
            viewHolder.getAdapter().applyFilter(viewHolder.getSearchField().text.toString())
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // Lets ViewHooks see each view name before default creation runs; its return value is not
        // used.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

}
