/*
 * Shows a title above a list of text lines, used to display a captured call stack. The static
 * showWithStackTrace builds the lines from the current thread's stack and packs them with the
 * title into the launch intent, then starts the activity. onCreate reads those two extras back and
 * hands the lines to the nested Adapter, which inflates one row layout per line.
 */
package com.belrorix.android.apis.model.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DebugErrorActivityBinding
import com.belrorix.android.apis.R

class DebugErrorActivity : AppCompatActivity() {
    companion object {
        private const val LIST_OF_STRINGS: String = "ListOfStrings"
        private const val TITLE_STRING: String = "TitleString"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a non-activity context, such as
         * the application context.
         */
        fun showWithStackTrace(context: Context, title: String) {
            val intent = Intent(context, DebugErrorActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val delimiter = ":"
            val errorList = Thread.currentThread().stackTrace.drop(3).map { currentStackTrace ->
                currentStackTrace.methodName + "(" + currentStackTrace.fileName + delimiter +
                        currentStackTrace.lineNumber + ")"
            }.toTypedArray()

            intent.putExtra(LIST_OF_STRINGS, errorList)
            intent.putExtra(TITLE_STRING, title)

            context.startActivity(intent)
        }
    }

    private lateinit var binding: DebugErrorActivityBinding
    private var argumentsBundle: Bundle = Bundle()

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(com.sydalio.android.ViewHooks.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launch extras take priority over saved state. If both are missing, an empty bundle
        // leaves the title null and the list on its fallback.
        argumentsBundle = intent?.extras ?: savedInstanceState ?: Bundle()
        binding = DebugErrorActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.debugErrorTitleText.text = argumentsBundle.getString(TITLE_STRING)

        binding.debugErrorActivityRecycler.run {
            layoutManager = LinearLayoutManager(this@DebugErrorActivity)
            // When there is no string array, a single placeholder row is shown instead of an empty
            // list.
            adapter = Adapter(argumentsBundle.getStringArray(LIST_OF_STRINGS) ?: arrayOf("Nothing here"))
            setHasFixedSize(true)
        }
    }

    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        com.sydalio.android.ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(argumentsBundle)
    }

    /**
     * Binds each string of data to one row in array order. The array is fixed, so the item count
     * never changes after construction.
     */
    class Adapter(val data: Array<String>) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        class ViewHolder(val parent: View) : RecyclerView.ViewHolder(parent) {
            val textView: TextView = parent.findViewById(R.id.debugActivityErrorLineText)
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.text = data[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view =  inflater.inflate(R.layout.debug_activity_error_line, parent, false)
            return ViewHolder(view)
        }
    }

}
