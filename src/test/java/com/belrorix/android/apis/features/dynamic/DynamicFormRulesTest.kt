/*
 * Exercises the dynamic form. DynamicFormRulesHelper turns each FieldRecord's JSON conditions into
 * the list in adapterFieldRecords and recomputes it when onValueChanged reports a value, while
 * reporter mode drops fields with showInReporter false. Further tests check that rows stored
 * through FieldRecordDatabase's singleton are found by a later getInstance call, and that both
 * selection dialogs are gone once the system recreates the screen that held them.
 */
package com.belrorix.android.apis.features.dynamic

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.features.dynamic.database.FieldRecordDatabase
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormRecyclerViewAdapter
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.MultiSelectFragmentDialog
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.SingleSelectFragmentDialog
import com.belrorix.android.apis.features.dynamic.ui.DynamicFormRulesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The dynamic form's conditions as the values they name change. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicFormRulesTest {

    /**
     * A condition that holds once the text field with the given id has any value.
     */
    private fun whenNotEmpty(field: Int) = rule(field, "text", "notempty")

    /**
     * Builds one visibility rule with a single And condition at level 0, where only Field,
     * FieldType and Operand vary and Value stays empty; for example rule(1, "radio", "notset")
     * holds while field 1 has no pick.
     */
    private fun rule(field: Int, type: String, operand: String) =
        """{"For":"f","Type":"visibility","Attrs":[{"AttrName":"v","AttrType":"b","AttrVal":"1","Conditions":[""" +
            """{"Level":0,"Operator":"And","Field":"$field","FieldType":"$type","Operand":"$operand","Value":""}]}]}"""

    @Test
    fun aFieldTheReporterLeavesOutStaysOutWhenItsConditionIsMet() {
        val unit = FieldRecord(id = 1, type = "textbox", order = 1)
        val crew = FieldRecord(id = 2, type = "textbox", order = 2, conditions = whenNotEmpty(1))
        val dispatchNote = FieldRecord(id = 3, type = "textbox", order = 3, conditions = whenNotEmpty(1), showInReporter = false)
        // With isReporter true, dispatchNote stays out because showInReporter is false, whatever
        // its condition says.
        val helper = DynamicFormRulesHelper(arrayListOf(unit, crew, dispatchNote), isReporter = true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).get()
        helper.adapter = DynamicFormRecyclerViewAdapter(
            RuntimeEnvironment.getApplication(), helper.adapterFieldRecords, activity,
            MutableLiveData(), { MutableLiveData() }, DynamicFormActivityResultLauncher(activity)
        )
        // Before unit has a value, only unit itself shows, since both other fields wait on its
        // notempty condition.
        assertEquals(listOf(1), helper.adapterFieldRecords.map { it.id })

        unit.fieldValue.value = "Engine 5"
        // onValueChanged reevaluates the rules after the value is set: crew now shows, but
        // dispatchNote stays out in reporter mode.
        helper.onValueChanged(unit)
        assertEquals(listOf(1, 2), helper.adapterFieldRecords.map { it.id })
    }

    @Test
    fun aRadioWithNoPickShowsWhatWaitsForItAndABlankRuleBreaksNothing() {
        // A radio with selectedValues null counts as not set, so the notset condition on reason
        // holds from the start.
        val status = FieldRecord(id = 1, type = "radio", order = 1, selectedValues = null)
        val reason = FieldRecord(id = 2, type = "textbox", order = 2, conditions = rule(1, "radio", "notset"))
        // An empty conditions string is read as no rule, so note shows.
        val note = FieldRecord(id = 3, type = "textbox", order = 3, conditions = "")
        val helper = DynamicFormRulesHelper(arrayListOf(status, reason, note), isReporter = false)
        assertEquals(listOf(1, 2, 3), helper.adapterFieldRecords.map { it.id })
    }

    @Test
    fun recordsStoredAfterTheDatabaseOpenedSurviveItsNextLookup() = runBlocking(Dispatchers.IO) {
        val app = RuntimeEnvironment.getApplication()
        FieldRecordDatabase.getInstance(app).fieldRecordDao().insertAll(listOf(FieldRecord(id = 1, type = "textbox", order = 1)))
        // A second getInstance call must reach the same rows that the first call's DAO inserted.
        assertEquals(listOf(1), FieldRecordDatabase.getInstance(app).fieldRecordDao().all().map { it.id })
    }

    /** Shows the picker over a screen, lets the system restore that screen and gives what it holds in the picker's place. */
    private fun restoredOver(picker: (FragmentActivity) -> Fragment): Fragment? {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, picker(screen.get()), "picker")
            .addToBackStack("picker").commit()
        // Idling the main looper runs the pending commit, so the picker is showing before the
        // screen is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys the activity and builds a new one from its saved state, and the
        // fragment manager restores the fragments it held.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Null here means the restored screen no longer holds the picker.
        return screen.get().supportFragmentManager.findFragmentByTag("picker")
    }

    @Test
    fun aMultiplePickerOpenAsTheSystemRestoresTheScreenIsClosed() {
        // A restore cannot pass the activity, record and callback this constructor takes, and the
        // picker is expected to be gone rather than rebuilt without them.
        assertNull(restoredOver {
            MultiSelectFragmentDialog(it, FieldRecord(id = 4, type = "dropdown", order = 4), object : MultiSelectFragmentDialog.Callback {
                override fun onClose(items: List<MultiSelectFragmentDialog.Item>) {}
                override fun onItemsSelected(items: List<MultiSelectFragmentDialog.Item>) {}
                override fun onNothingSelected(items: List<MultiSelectFragmentDialog.Item>) {}
            })
        })
    }

    @Test
    fun aSinglePickerOpenAsTheSystemRestoresTheScreenIsClosed() {
        assertNull(restoredOver {
            SingleSelectFragmentDialog(it, FieldRecord(id = 3, type = "dropdown", order = 3), object : SingleSelectFragmentDialog.Callback {
                override fun onItemSelected() {}
                override fun onNothingSelected() {}
                override fun onClose() {}
            })
        })
    }
}
