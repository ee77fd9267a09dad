/*
 * Tests three views directly on an AppCompat-themed context, without any activity. The first
 * checks how CustomAutoCompleteTextView turns a picked item into text, and the second checks how
 * ConnectPatternView reports a drawn pattern. The third checks that the live-chat library's
 * MessageCardViewHolder keeps a finished client action's result on its button across rebinds,
 * using a view tree built by hand with the ids the holder looks up.
 */
package com.belrorix.android.apis.subsystems

import actions.ActionStore
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.MessageCardViewHolder
import com.belrorix.android.apis.subsystems.messagesubsystem.CustomAutoCompleteTextView
import com.belrorix.android.apis.utils.views.ConnectPatternView
import com.zoho.commons.PagerScrollingIndicator
import com.zoho.livechat.android.ActionEntry
import com.zoho.livechat.android.R as SiqR
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.customviews.MobilistenFlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Hashtable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageViewsTest {

    /**
     * A getter, so each read wraps the application in a new AppCompat theme wrapper, which the
     * AppCompat-based widgets need.
     */
    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)

    @Test
    fun chosenContactShowsTheConversionTextAndFallsBackWithoutOne() {
        val view = CustomAutoCompleteTextView(context)
        view.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf<String>()))
        // Without a conversion the item's own text stands.
        assertEquals("plain", view.convertSelectionToStringForTest("plain"))
        // The conversion returns null for items it does not know, and the view then falls back to
        // the item's own text.
        view.textConversion = { item -> if (item == "id:7") "Dana" else null }
        assertEquals("Dana", view.convertSelectionToStringForTest("id:7"))
        assertEquals("other", view.convertSelectionToStringForTest("other"))
    }

    /**
     * Called by reflection because convertSelectionToString is protected; getDeclaredMethod only
     * finds the method if CustomAutoCompleteTextView itself declares it.
     */
    private fun CustomAutoCompleteTextView.convertSelectionToStringForTest(item: Any?): CharSequence =
        javaClass.getDeclaredMethod("convertSelectionToString", Any::class.java).let {
            it.isAccessible = true
            it.invoke(this, item) as CharSequence
        }

    @Test
    fun aStrokeOverTheGridReportsTheDotsInTheOrderJoined() {
        val view = ConnectPatternView(context)
        // Measured and laid out at exactly 300 by 300, so the cells are 100 px and the dot centres
        // are known.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        val completed = mutableListOf<List<Int>>()
        view.setOnConnectPatternListener(object : ConnectPatternView.OnConnectPatternListener {
            override fun onPatternStarted() {}
            override fun onPatternCleared() {}
            override fun onPatternCancelled() {}
            override fun onPatternCompleted(pattern: ArrayList<Int>) { completed += pattern.toList() }
        })
        // 3x3 grid of 100px cells: dot centres at 50, 150, 250. Top-left, top-middle, centre, then
        // back over top-left, which counts once.
        val t = SystemClock.uptimeMillis()
        // The UP event over the bottom-right dot ends the stroke without adding that dot to the
        // pattern.
        listOf(MotionEvent.ACTION_DOWN to (50f to 50f), MotionEvent.ACTION_MOVE to (150f to 50f),
            MotionEvent.ACTION_MOVE to (150f to 150f), MotionEvent.ACTION_MOVE to (50f to 50f),
            MotionEvent.ACTION_UP to (250f to 250f)).forEach { (action, xy) ->
            view.onTouchEvent(MotionEvent.obtain(t, t, action, xy.first, xy.second, 0))
        }
        // Dots are numbered row by row from 0 at the top-left, so the centre is 4; exactly one
        // completed pattern is reported.
        assertEquals(listOf(listOf(0, 1, 4)), completed)
    }

    @Test
    fun aClientActionsResultStaysOnItsButtonWhenTheCardIsBoundAgain() {
        // The support chat's card: its views by id, one image and a "Book" client action.
        val root = ConstraintLayout(context)
        // Gives a view the id, adds it to a parent (the root unless one is given) and returns it,
        // so calls can nest to build a child inside its own parent.
        fun <T : View> add(view: T, id: Int, parent: ViewGroup = root) = view.also { it.id = id; parent.addView(it) }
        add(ConstraintLayout(context), SiqR.id.siq_chat_card_type_single_product)
        add(ConstraintLayout(context), SiqR.id.siq_chat_card_text_parent)
        // The images list goes inside its own parent layout, which the inner add creates first.
        add(RecyclerView(context), SiqR.id.siq_chat_card_images_list, add(LinearLayout(context), SiqR.id.siq_chat_card_images_list_parent))
        add(MobilistenFlexboxLayout(context), SiqR.id.siq_single_product_flex_description_layout)
        add(LinearLayout(context), SiqR.id.scrollingIndicatorParent)
        add(PagerScrollingIndicator(context), SiqR.id.scrollingIndicator)
        listOf(SiqR.id.siq_single_product_card_text, SiqR.id.siq_chat_card_title_text, SiqR.id.siq_chat_card_subtitle_text,
            SiqR.id.siq_single_product_flex_timetextview, SiqR.id.siq_single_product_flex_description_timetextview).forEach { add(TextView(context), it) }
        // The RecyclerView that the holder fills with the card's actions; its adapter is read back
        // below.
        val actionsList = add(RecyclerView(context).apply { background = ColorDrawable(0) }, SiqR.id.siq_chat_card_actions_list)
        // Registers "book" as a client action name, matching the card action's clientActionName.
        ZohoLiveChat.ClientActionRegistry.getActionNames().add("book")
        val card = Message.Meta.DisplayCard(elements = listOf(Message.Meta.DisplayCard.Element(id = "e1")),
            actions = listOf(Message.Meta.DisplayCard.Action(type = "client_action", name = "book", label = "Book", clientActionName = "book")))
        // Binding message m1, whose card has one element e1 and one action, sets up the actions
        // list's adapter.
        MessageCardViewHolder(root, true, null).bind(null, Message(id = "m1", meta = Message.Meta(displayCard = card)))
        // The action has ended: its result entry, as the handler's callback stores it.
        ActionStore.setActions(arrayListOf<Hashtable<*, *>>(Hashtable(mapOf("m1" to ActionEntry("m1", "e1", "book", "Book", "book", false, "success", "Booked", 0L, null)))))

        @Suppress("UNCHECKED_CAST")
        val adapter = actionsList.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One row is created and bound twice; each bind must show the stored result rather than
        // the action's own label.
        val row = adapter.onCreateViewHolder(actionsList, 0)
        repeat(2) {
            adapter.onBindViewHolder(row, 0)
            assertEquals("Booked", row.itemView.findViewById<TextView>(SiqR.id.siq_chat_card_action_label).text.toString())
        }
    }
}
