package com.belrorix.android.apis.subsystems

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.view.ContextThemeWrapper
import com.belrorix.android.apis.subsystems.messagesubsystem.CustomAutoCompleteTextView
import com.belrorix.android.apis.utils.views.ConnectPatternView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageViewsTest {

    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)

    @Test
    fun chosenContactShowsTheConversionTextAndFallsBackWithoutOne() {
        val view = CustomAutoCompleteTextView(context)
        view.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf<String>()))
        // Without a conversion the item's own text stands.
        assertEquals("plain", view.convertSelectionToStringForTest("plain"))
        view.textConversion = { item -> if (item == "id:7") "Dana" else null }
        assertEquals("Dana", view.convertSelectionToStringForTest("id:7"))
        assertEquals("other", view.convertSelectionToStringForTest("other"))
    }

    private fun CustomAutoCompleteTextView.convertSelectionToStringForTest(item: Any?): CharSequence =
        javaClass.getDeclaredMethod("convertSelectionToString", Any::class.java).let {
            it.isAccessible = true
            it.invoke(this, item) as CharSequence
        }

    @Test
    fun aStrokeOverTheGridReportsTheDotsInTheOrderJoined() {
        val view = ConnectPatternView(context)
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
        listOf(MotionEvent.ACTION_DOWN to (50f to 50f), MotionEvent.ACTION_MOVE to (150f to 50f),
            MotionEvent.ACTION_MOVE to (150f to 150f), MotionEvent.ACTION_MOVE to (50f to 50f),
            MotionEvent.ACTION_UP to (250f to 250f)).forEach { (action, xy) ->
            view.onTouchEvent(MotionEvent.obtain(t, t, action, xy.first, xy.second, 0))
        }
        assertEquals(listOf(listOf(0, 1, 4)), completed)
    }
}
