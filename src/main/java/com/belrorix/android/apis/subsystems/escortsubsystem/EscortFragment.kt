package com.belrorix.android.apis.subsystems.escortsubsystem

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import app.http.headers.Strings
import app.math.LinearMapper
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.ui.buildingblocks.PanicSlider
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import java.util.regex.Pattern
import views.BooleanVisibility
import contacts.EmergencyContact
import strings.resolveString
import ui.units.DensityConverter

/**
 * Fragment showing the escort state, the call centre monitoring it, the emergency contacts and the SOS slider.
 */
class EscortFragment : CustomArgsFragment()
{

    /**
     * Lazy-initialised EscortModel.  Resolved on first use, which must happen with a valid [requireActivity].
     */
    private val escortModel by lazy {createEscortModel()};


    private fun createEscortModel():EscortModel
    {
        return EscortModel.getInstance(requireActivity());
    }


    /**
     * Lazy-initialised BusyHolder over [requireView].  Resolved on first use.
     */
    private val busyHolder by lazy {createBusyHolder()};


    private fun createBusyHolder():BusyHolder
    {
        return BusyHolder(requireView());
    }


    /**
     * Remembers the first progress reported by the SOS slider since the last touch, so that the SOS is only
     * started when the slide began near the start of the slider.
     */
    private val sosProgress = SosProgressTracker();


    /**
     * The list of emergency contacts in the screen.
     */
    private var contactsLayout:LinearLayout? = null;


    /**
     * The animation resetting the SOS slider toward zero, which needs to be cancelled if the user
     * starts dragging the slider again before the reset is over.
     */
    private var sosAnimator: ObjectAnimator? = null;


    /**
     * Adapter filling [contactsLayout].
     */
    private var contactAdapter: ContactListAdapter? = null;


    /**
     * Null until a call centre has been found, then reused.
     */
    private var callCentre:PanicModel.CallCentreDetails? = null;


    /**
     * The last [EscortModel.State] that we observed, if any, for [bindStateViews] purposes.
     */
    private var lastState:EscortModel.State? = null;


    /**
     * The ID of the state listener, if any, that we have added.
     */
    private var stateListener = "";


    /**
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View
    {
        val view = inflater.inflate(R.layout.escort_layout, container, false);

        // One listener is added per created view, and its ID is kept so onDestroyView can remove
        // it.
        stateListener = escortModel.addOnStateChangeListener{
            onStateChange(view, it);
        };

        // The views are first bound at once with the current state (below), then bound again after
        // restoreModel finishes. The fragment may be detached by then.
        launchUI{
            val activity = getActivity() ?: return@launchUI;

            escortModel.restoreModel(activity, true);
            bindAllViews(view);
        };

        bindAllViews(view);

        return view;
    }


    /**
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    override fun onDestroyView()
    {
        escortModel.removeOnStateChangeListener(stateListener);

        lastState = null;
        contactsLayout = null;
        contactAdapter = null;

        super.onDestroyView();
    }


    private fun onStateChange(view:View, newValue:EscortModel.State?)
    {
        launchUI{
            // On EXPIRED the views are not rebound. popBackStack is called with this fragment's name and
            // the inclusive flag instead.
            if(newValue == EscortModel.State.EXPIRED)
            {
                fragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else
            {
                bindStateViews(view);
                setupMonitoredBy();
            }
        };
    }


    /**
     * @see CustomArgsFragment#onResume()
     */
    override fun onResume()
    {
        super.onResume();

        // getView() is null before onCreateView, and bindStateViews does nothing then.
        bindStateViews(getView());
    }


    private fun bindAllViews(view:View)
    {
        bindStateViews(view);
        setupMonitoredBy();
        setupSosSlider(view);
    }


    private fun bindStateViews(view:View?)
    {
        val state = escortModel.state;

        // Views are only rebound when the state differs from the last one bound.
        if(view != null && lastState != state)
        {
            // The slogan is hidden when disarmed or when arming comes from a routine.
            val topSloganVisibility =
                    if(state != EscortModel.State.DISARMED && !escortModel.armingFromRoutine) View.VISIBLE else View.GONE;
            // Light red only during COUNTDOWN_AFTER_WARNING, teal otherwise.
            val topSloganColor =
                    if(state != EscortModel.State.COUNTDOWN_AFTER_WARNING) R.color.tealish else R.color.light_red;

            val slogan = view.findViewById<TextView>(R.id.escort_top_slogan);

            slogan.setText(HtmlCompat.fromHtml(resolveString(R.string.escortSlogan), 0));
            slogan.setVisibility(topSloganVisibility);
            slogan.setBackgroundColor(ContextCompat.getColor(view.getContext(), topSloganColor));

            // The about block is shown only before the escort is set up.
            val escortAboutBlockVisibility = when(escortModel.state){
                EscortModel.State.DISARMED,
                EscortModel.State.SETTING_ESCORT -> View.VISIBLE;
                else                             -> View.GONE;
            };

            view.findViewById<View>(R.id.escortAboutBlock).setVisibility(escortAboutBlockVisibility);

            lastState = state;
        }
    }


    /**
     * Resolves the call centre once, off the UI thread, then fills in the 'monitored by' views.
     */
    private fun setupMonitoredBy()
    {
        launchUI{
            // The first non-null result is cached. A null result is looked up again on the next
            // call.
            callCentre = callCentre ?: JMCoroutines.withContext{PanicModel.getInstance(getActivity())?.findCallCentre()?.callCentre};

            setupMonitoredByView();
        };
    }


    /**
     * Fills in the 'monitored by' texts and the emergency contacts, which are hidden while the escort is active.
     */
    private suspend fun setupMonitoredByView()
    {
        val view         = getView() ?: return;
        val activity     = getActivity() ?: return;
        val myCallCentre = callCentre;
        val activeEscort = EscortModel.getInstance(activity).isActiveEscort;

        val phoneNumberLink = view.findViewById<TextView>(R.id.escortWillCallListOfContacts);
        // Shows an empty name while no call centre has been found.
        val phoneNumberText = myCallCentre?.name ?: "";

        phoneNumberLink.setText(phoneNumberText);
        phoneNumberLink.setTextColor(ContextCompat.getColor(activity, if(activeEscort) R.color.tealish else R.color.light_red));

        val explanation = if(activeEscort) resolveString(R.string.youAreMonitoredByActive) else resolveString(R.string.youAreMonitoredBy);
        view.findViewById<TextView>(R.id.escortYouAreConnectedTo).setText(explanation);

        val sosWillCall = if(activeEscort) "" else resolveString(R.string.sosWillCall);
        view.findViewById<TextView>(R.id.escortSosWillCall).setText(sosWillCall);

        val canSetContacts = PermissionProfileResolver().isAllowedToSetContacts();
        val inAddition = view.findViewById<TextView>(R.id.escortInAdditionContactsExplanation);

        // Cleared first so that an active escort leaves this text empty.
        inAddition.setText("");
        // The top padding is 0 while the escort is active, otherwise 11 dp.
        inAddition.setPaddingRelative(inAddition.paddingStart, if(activeEscort) 0 else DensityConverter(activity).dpToFloatConverter(11).toInt(), inAddition.paddingEnd, 0);

        view.findViewById<View>(R.id.escortEmergencyContactsListTitle).visibility = if(activeEscort) View.GONE else View.VISIBLE;

        if(!activeEscort)
        {
            val contactPersons = resolveString(R.string.escortInAdditionContactPersonsLink);

            if(canSetContacts)
            {
                inAddition.setText(resolveString(R.string.escortInAdditionContactPersons, contactPersons));

                Linkify.addLinks(
                        inAddition,
                        Pattern.compile(contactPersons),
                        Uri.Builder().scheme("safeapp1escort").authority("contacts").appendQueryParameter("screen", "contacts").appendQueryParameter("dummy", "").toString(),
                        Linkify.MatchFilter{v, s, e -> true},
                        Linkify.TransformFilter{m, s -> "opencontacts"});

                // Clicking anywhere on the text also opens the contacts screen, not only the
                // linked words.
                inAddition.setOnClickListener{openContactsScreen(it)};
            }
            else
            {
                inAddition.setText(resolveString(R.string.escortInAdditionContactPersonsReadOnly));
            }

            view.findViewById<View>(R.id.escortUpdateContactsButton).setOnClickListener{launchContactsUpdate(it)};
        }

        // The layout and adapter are set up only once per view. Later calls only change the list's
        // visibility.
        if(contactsLayout == null)
        {
            contactsLayout = view.findViewById(R.id.escortEmergencyContactsList);
            // refresh() returns before the contacts are loaded, so the adapter is assigned while
            // its lines may still be empty.
            contactAdapter = ContactListAdapter(activity.getLayoutInflater()).refresh(contactsLayout);
        }

        contactsLayout?.setVisibility(if(activeEscort) View.GONE else View.VISIBLE);
    }


    /**
     * Handler for the click on the [TextView] instance carrying the contacts screen link.
     *
     * @param clickedView
     *     The clicked view (useless).
     */
    private fun openContactsScreen(clickedView:View)
    {
        val args = Bundle();

        // The key is the ScreenNames class name and the value is the screen name.
        args.putString(ScreenNames::class.java.getName(), "CONTACTS");

        callInteractionListener("NavigateToScreenName", args);
    }


    /**
     * Handler for the click on the button updating the contacts list.
     *
     * @param clickedView
     *     The clicked view (useless).
     */
    private fun launchContactsUpdate(clickedView:View)
    {
        launchUI{
            contactAdapter?.refresh(contactsLayout);
        };
    }


    /**
     * Hooks the SOS slider: fades its label while sliding, and starts the SOS countdown when slid to the end.
     *
     * @param view
     *     The view that we need to interact with.
     */
    private fun setupSosSlider(view:View)
    {
        val slider = view.findViewById<PanicSlider>(R.id.escortSosSlider);
        val text   = view.findViewById<View>(R.id.escortStartSosText);

        slider.setOnSeekBarChangeListener(
            object:SeekBar.OnSeekBarChangeListener{

                /**
                 * Fading curve that gets the slider text to fade away rather quickly.
                 */
                private val curve = LinearMapper(0.0, 30.0, 1.0, 0.0).clampTo(0.0, 1.0);


                override fun onProgressChanged(seekBar:SeekBar?, progress:Int, fromUser:Boolean)
                {
                    // The alpha is clamped to 0..1, so the label stays fully hidden once the
                    // mapped value drops to 0.
                    text.setAlpha(curve.map(progress.toDouble()).toFloat());
                    sosProgress.track(progress);
                }


                // Also clears the tracked progress so the next drag starts a fresh check.
                override fun onStartTrackingTouch(seekBar:SeekBar?)
                {
                    // when the user touches the slider again before it is back to 0, we want to stop
                    // the reset animation, else it might interfere...

                    sosAnimator?.cancel();
                    sosAnimator = null;

                    sosProgress.reset();
                }


                override fun onStopTrackingTouch(seekBar:SeekBar?)
                {
                    // The SOS starts only when the first progress seen since the touch began is
                    // under 70 and the final one is over 90. A touch that lands near the end of
                    // the slider makes its first reported progress high, so it never triggers.
                    if(sosProgress.isBelow(70) && (seekBar?.getProgress() ?: 0) > 90)
                    {
                        launchUI{
                            // the slider went from near its start to its end: leave escort mode and start the SOS countdown

                            escortModel.abortEscortMode()
                        };

                        PanicModel.getInstance(activity)?.startCountdown();

                        // Jumps straight back to 0 without animation, unlike the non-triggering
                        // path.
                        seekBar?.setProgress(0);
                    }
                    else if(seekBar != null)
                    {
                        animateProgressReset(seekBar);   // force-reset!
                    }

                    // Also runs after a reset animation has started. The animation's first
                    // progress change is then tracked, and the next touch clears it again.
                    sosProgress.reset();
                }
            }
        );
    }


    fun animateProgressReset(seekBar:SeekBar)
    {
        // Each call replaces the field. Only the latest animator is cancelled by a new touch.
        sosAnimator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), 0);
        sosAnimator!!.duration = 300;
        sosAnimator!!.interpolator = DecelerateInterpolator();
        sosAnimator!!.addListener(object:Animator.AnimatorListener{
            override fun onAnimationStart(animation:Animator){}
            // Android also calls onAnimationEnd after a cancel, so the field is cleared either
            // way.
            override fun onAnimationEnd(animation:Animator){sosAnimator = null;}
            override fun onAnimationCancel(animation:Animator){}
            override fun onAnimationRepeat(animation:Animator){}
        });
        sosAnimator!!.start();
    }


    private inner class ContactListAdapter(private val inflater:LayoutInflater)
    {
        /**
         * The lines shown, rebuilt on each refresh.
         */
        var lines = ArrayList<ContactLine>()
            private set

        suspend fun refresh(viewGroup:ViewGroup?):ContactListAdapter
        {
            // The caller does not wait for this. The busy bar is shown only while
            // getEmergencyContacts() runs.
            launchUI{
                busyHolder.progressBar.setVisibility(View.VISIBLE);

                val emergencyContacts = escortModel.getEmergencyContacts();

                busyHolder.progressBar.setVisibility(View.GONE);

                rebuildLines(lines, emergencyContacts);
                populateGroup(viewGroup);
            };

            return this;
        }

        private fun rebuildLines(localLines:ArrayList<ContactLine>, assets:ArrayList<EmergencyContact>)
        {
            // The list is rebuilt in place, so holders of lines see the new content.
            localLines.clear();

            val emergencyContact = ArrayList<EmergencyContact>();

            // Disabled contacts are skipped. An enabled contact with both a phone and an e-mail
            // gives two lines, and one with neither gives none.
            for(asset in assets)
                if(asset.isEnabled())
                    emergencyContact.add(asset);

            for(asset in emergencyContact)
            {
                if(!asset.phone().isBlank())
                    localLines.add(ContactLine().bindAsset(asset, ContactLine.Kind.PHONE));

                if(!asset.email().isBlank())
                    localLines.add(ContactLine().bindAsset(asset, ContactLine.Kind.EMAIL));
            }
        }


        /**
         * Render the current [ContactLine] entries without rebuilding them from the model.
         *
         * @param viewGroup
         *     Container to fill; ignored when null.
         */
        private fun populateGroup(viewGroup:ViewGroup?)
        {
            if(viewGroup != null)
            {
                viewGroup.removeAllViews();

                for(i in 0 until lines.size)
                    inflateLine(i, viewGroup);

                // The empty placeholder is added when BooleanVisibility.childViews finds no child.
                if(BooleanVisibility.childViews(viewGroup).isEmpty())
                {
                    View.inflate(viewGroup.context, R.layout.contact_line_empty_layout, viewGroup);
                }
            }
        }


        /**
         * Inflate one contact-line and attach it to [parent].  Requires a valid
         * [EscortFragment.getActivity]; bails if null.
         *
         * @param index
         *     The index into [lines] of the content to render.
         * @param parent
         *     The parent (typically [contactsLayout]) to add the line to.
         * @return
         *     The inflated [View], `null` without an activity.
         */
        fun inflateLine(index:Int, parent:ViewGroup):View?
        {
            // Without an activity nothing is added to parent.
            val activity = getActivity() ?: return null;
            // Inflated against parent for its layout params but attached separately below.
            val merge    = inflater.inflate(R.layout.contact_line_layout, parent, false) as ViewGroup;
            val line     = getLine(index);

            parent.addView(merge);

            val lineText = merge.findViewById<TextView>(R.id.escortListContactLineText);

            lineText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(activity, line.iconRes), null, null, null);
            lineText.setText(line.text);
            merge.findViewById<TextView>(R.id.escortListContactLineContact).setText(line.contact);

            return merge;
        }


        fun getLine(index:Int):ContactLine
        {
            return lines[index];
        }
    }

    /** One line of the contacts list: a contact's name with its phone number or e-mail address.  */
    private class ContactLine
    {
        enum class Kind
        {
            PHONE, EMAIL;
        }

        @DrawableRes
        var iconRes = 0

        var text:String? = null;
        var contact:String? = null;


        /**
         * Bind this [ContactLine] with the data from an [EmergencyContact].
         *
         * @param contact
         *     The [EmergencyContact] that we're piping content from.
         * @param kind
         *     Whether the phone number or the e-mail address is shown, which determines the [iconRes]
         *     and the [contact] text.
         * @return
         *     This contact line.
         */
        fun bindAsset(contact:EmergencyContact, kind:ContactLine.Kind):ContactLine
        {
            text = Strings.joinNonEmpty(" ", contact.firstName(), contact.lastName());

            if(kind == Kind.PHONE)
            {
                this.contact = contact.phone();
                iconRes = R.drawable.ic_emergency_contact_mail;
            }
            else if(kind == Kind.EMAIL)
            {
                this.contact = contact.email();
                iconRes = R.drawable.ic_emergency_contact_mail;
            }

            return this;
        }
    }

    /**
     * Holds the busy indicator shown while the emergency contacts are loaded.
     */
    private class BusyHolder(view:View)
    {
        val progressBar:ProgressBar = view.findViewById(R.id.escortUpdateContactsBusy);
    }

    /**
     * Holds the first slider progress reported since the last reset, or null if there was none.
     */
    private class SosProgressTracker
    {
        private var progress:Int? = null;

        fun track(progress:Int)
        {
            // Only the first value since the last reset is kept. Later calls are ignored until
            // reset() is called.
            this.progress = if(this.progress != null) this.progress else progress;
        }


        // Returns false when no progress was tracked since the last reset. For example, a touch
        // without any progress change can never pass the SOS check.
        fun isBelow(progress:Int):Boolean
        {
            return this.progress != null && this.progress!! < progress;
        }


        fun reset()
        {
            this.progress = null;
        }
    }

    companion object
    {
    }

}
