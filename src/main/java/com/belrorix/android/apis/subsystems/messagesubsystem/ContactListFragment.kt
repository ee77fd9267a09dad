/*
 * Lets the user build the contact set of a MessagesModel. The autocomplete box calls
 * searchContacts, a picked result is added to the model, and the list below shows the chosen
 * contacts, each with a delete button. Call withModel and withOnExit before the view is created,
 * because setup reads the model once per view. onDestroyView runs the exit callback and clears the
 * view references, so the next onCreateView builds fresh widgets.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import app.task.NoOpRunnable
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageContactDescriptor
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.threading.JobManager

class ContactListFragment() : CustomArgsFragment(), MessageContactAdapter.ContactSearchListener {

    private var model: MessagesModel? = null
    private var searchList: ListView? = null
    private var searchListAdapter: MessageContactAdapter? = null
    private var autoCompleteAdapter: MessageContactAdapter? = null
    private var searchBox: CustomAutoCompleteTextView? = null
    /**
     * Defaults to a no-op so onDestroyView can always run it.
     */
    private var onExitRunnable: Runnable = NoOpRunnable.getInstance()

    private fun showSpinner(show: Boolean) {
        JobManager.runMain {
            // Checked inside the block, so nothing happens if the fragment is hidden or its view
            // is gone when the block runs.
            if (isVisible && view != null) {
                requireView().findViewById<ProgressBar>(R.id.messageAutoCompleteSpinner).let {
                    it.visibility = if (show) View.VISIBLE else View.GONE
                    it.isIndeterminate = show
                }
            }
        }
    }

    /**
     * A null model is ignored and any earlier one is kept; returns this for chaining.
     */
    fun withModel(msgModel: MessagesModel?): ContactListFragment {
        msgModel?.let {
            model = msgModel
        }
        return this
    }

    fun withOnExit(post: Runnable) : ContactListFragment {
        onExitRunnable = post
        return this
    }

    private fun setupSearchBox(view: View?) {
        view?.let{
            this.activity?.let { act ->
                if (searchBox == null) {
                    searchBox =
                            it.findViewById<CustomAutoCompleteTextView>(R.id.messageContactListSearchBox).apply {
                                autoCompleteAdapter =
                                        MessageContactAdapter(act)
                                                .setShowDeleteButton(false)
                                                .setDataRequestListener(this@ContactListFragment)
                                                .setVerbose(true)

                                com.sydalio.android.ViewHooks.setHint(this, R.string.searchTextGroupOfUsers)

                                // Three characters are needed before suggestions appear;
                                // searchContacts reads this same threshold.
                                threshold = 3
                                // Makes the box show the contact's name, not its toString, when a
                                // suggestion is picked.
                                textConversion = { item ->
                                    (item as? MessageContactDescriptor)?.name ?: ""
                                }

                                requestFocus()

                                // this is local listener because we're only interested
                                // when the user consciously picks a contact from the search
                                // results shown in autoCompleteAdapter
                                setOnItemClickListener { _, _, position, _,  ->
                                    // when the user clicks a contact from search results in the
                                    // auto complete adapter, we add it locally to model contacts
                                    autoCompleteAdapter?.getItem(position)?.let { contact ->
                                        model?.addContact(contact)
                                        model?.contactSet?.let { contacts ->
                                            searchListAdapter?.updateContacts(contacts)
                                        }
                                        // Clears the typed text so the next search starts empty.
                                        searchBox?.setText("")
                                    }
                                }

                                setAdapter(autoCompleteAdapter)
                            }
                }
            }
        }
    }

    private fun setupDoneButton(view: View?) {
        view?.let {
            val button = it.findViewById<View>(R.id.messageContactsListDoneButton)
            // we use this guard because when this view is
            // hidden and exposed again (onCreateView()) we will
            // have duplicate onClicks
            if (!button.hasOnClickListeners()) {
                button.setOnClickListener {
                    requireFragmentManager().popBackStack()
                }
            }
        }
    }

    private fun setupSearchList(view: View?) {
        model?.let { msgModel ->
            view?.let {
                // As with the search box, the list and its adapter are set up once for each new
                // view.
                if (searchList == null) {
                    val listView = it.findViewById<ListView>(R.id.messageContactsSearchList)
                    searchList = listView
                    searchListAdapter = MessageContactAdapter(it.context).apply {
                        updateContacts(msgModel.contactSet)
                        listView.adapter = this
                        setShowDeleteButton(true)
                        // Tapping a contact here removes it from the model and shows the set
                        // removeContact returns.
                        onContactSelected = { selection ->
                            searchListAdapter?.updateContacts(
                                    msgModel.removeContact(selection)
                            )
                        }
                        updateContacts(msgModel.contactSet)
                    }
                }
            }
        }
    }

    /**
     * With threshold 3: "ab" returns the model's current contacts without searching; "ann" on a
     * fresh model searches; "anne" after "ann" found contacts reuses them unfiltered; "bob"
     * searches again. Without a model the result is empty.
     */
    override fun searchContacts(searchTerms: String): List<MessageContactDescriptor> {
        model?.let { msgModel ->
            if (searchTerms.length >= searchBox?.threshold ?: -1) {
                if (msgModel.searchText.length == 0) {
                    // could be the first time called ..
                    showSpinner(true);
                    val results = msgModel.searchContacts(searchTerms)
                    showSpinner(false);
                    return results
                } else {
                    // search again unless the new terms contain the previous search text
                    // and the previous search found contacts
                    val prevTerms = msgModel.searchText.lowercase()
                    val nextTerms = searchTerms.lowercase()
                    // The comparison ignores case, so "Ann" then "annE" counts as a narrowing.
                    if (!nextTerms.contains(prevTerms) || msgModel.contacts.isEmpty()) {
                        showSpinner(true);
                        val results = msgModel.searchContacts(searchTerms)
                        showSpinner(false);
                        return results
                    }
                    return msgModel.contacts
                }
            }
            return msgModel.contacts
        }
        return listOf()
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.message_contacts_layout, container, false)
        setupSearchList(view)
        setupSearchBox(view)
        setupDoneButton(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every destroyed view, including one destroyed while the fragment waits on the
        // back stack.
        onExitRunnable.run()
        searchListAdapter?.cancelAvatarLoads()
        autoCompleteAdapter?.cancelAvatarLoads()
        // The next view gets its own search box and list.
        searchBox = null
        searchList = null
    }
}
