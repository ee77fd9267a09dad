/*
 * Lists the public methods declared by the debug helper as tappable rows, labelled by their menu
 * annotation. Tapping a row invokes that method reflectively on a helper bound to this fragment.
 * Each change to the search box refilters the adapter by label and stores the text in preferences,
 * while the clear button empties both. The adapter only finds methods once the helper exists, so
 * onCreateView builds the helper first.
 */
package com.belrorix.android.apis.debugstuff

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import app.databinding.DebugListBinding
import app.debug.DebugListHelper
import app.debug.DebugMenu
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import java.lang.reflect.Method
import java.util.Locale

class DebugListFragment: CustomArgsFragment() {
    private var binding: DebugListBinding? = null
    private var debugActions: DebugListHelper? = null
    /**
     * This first adapter is built while debugActions is still null, so it starts empty until
     * onCreateView replaces it.
     */
    private var adapter = MethodAdapter()
    /**
     * Null if no activity is attached at first use; lazy then caches that null and search text is
     * never stored.
     */
    private val prefs by lazy {
        activity?.let{SPrefs(it)}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        debugActions = DebugListHelper(this)
        val rootView = inflater.inflate(R.layout.debug_list_fragment_layout, container, false)
        binding = DebugListBinding.bind(rootView)
        // Recreated now that debugActions is set, so its init filter finds the helper's methods.
        adapter = MethodAdapter()
        val methodList = rootView.findViewById<ListView>(R.id.debugList)
        methodList.setOnItemClickListener { _, _, position, _ ->
            try {
                val method = adapter.getItem(position)
                // Methods are called with no arguments, and any failure, including one thrown
                // inside the method, is only printed.
                method.invoke(debugActions)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        methodList.adapter = adapter
        binding!!.apply {
            debugSearchTextClearButton.setOnClickListener {
                debugListSearchBox.setText("")
                prefs?.remove("DebugSearch")
                adapter.applyFilter("")
            }

            debugListSearchBox.addTextChangedListener(object:TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    adapter.applyFilter(s.toString())
                    prefs?.set("DebugSearch",s.toString())
                }

            })
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the binding does not outlive the view it was bound to.
        binding = null
    }

    /**
     * Uses the annotation's menuName when it is non-empty, otherwise the method name, so an
     * unannotated method shows its own name.
     */
    private fun menuLabel(method: Method): String {
        val annotation = method.getAnnotation(DebugMenu::class.java)
        val s =annotation?.menuName
        return if (s.isNullOrEmpty()) method.name else s
    }
    inner class MethodAdapter :BaseAdapter(){
        private val methods = ArrayList<Method>()

        init {
            applyFilter("")
        }

        override fun getItem(position: Int): Method {
            return methods[position]
        }

        fun applyFilter(filter: String) {
            methods.clear()
            if(debugActions!=null) {
                // only the helper's own public methods, matched by their menu label
                val list = DebugListHelper::class.java.methods
                list?.let { methods->
                    for(m in methods) {
                        // getMethods also returns inherited public methods such as those of
                        // Object, and the declaringClass check removes them.
                        val include = if(m.declaringClass == DebugListHelper::class.java) {
                            // A blank filter keeps every declared method; otherwise the label must
                            // contain the filter ignoring case, e.g. "net" matches "Reset
                            // Network".
                            if(filter.isNotBlank()) menuLabel(m).contains(filter, ignoreCase = true) else true
                        }else false
                        if(include) {
                            this.methods.add(m)
                        }
                    }
                }

            }
            if(methods.size>1) {
                // Sorting on the lowercased label makes the order ignore case.
                methods.sortWith(compareBy<Method> { menuLabel(it).lowercase(Locale.ENGLISH) })
            }
            this.notifyDataSetChanged()
        }
        override fun getCount(): Int {
            return methods.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var currentView = convertView
            if(currentView==null) {
                // Rows are reused through convertView, and a new one is inflated only when none is
                // offered.
                currentView = View.inflate(activity,R.layout.dropdown_simple_text,null)
            }
            val text1 = currentView.findViewById<TextView>(R.id.spinnerTextView)
            val method = getItem(position)
            text1.text = menuLabel(method)
            return currentView!!
        }
    }
}
