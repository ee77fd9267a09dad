/*
 * Builds the user-update form through DynamicFormViewFactory, one view per record, and checks that
 * the submit view stays disabled until every required field has input and that each view writes
 * its input into its record's fieldValue. Two more tests register in Koin a DAO whose every call
 * throws an SQLiteException with no message, and check that both view models still go from LOADING
 * to ERROR.
 */
package com.belrorix.android.apis.features.dynamic_uu

import android.app.Application
import android.database.sqlite.SQLiteException
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import androidx.lifecycle.LiveData
import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import com.belrorix.android.apis.features.dynamic_uu.presentation.DynamicFormViewFactory
import com.belrorix.android.apis.features.dynamic_uu.presentation.DynamicFormViewModel
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepo
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepoImpl
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.features.updates.presentation.UserUpdateViewModel
import com.belrorix.android.apis.utils.resource.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** The user-update form as DynamicUserUpdateFormActivity builds it: one view per record, then submit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserUpdateFormViewsTest {

    /**
     * Depth-first search that tries the view itself, then each child subtree in order, and returns
     * the first view of the given class or null.
     */
    private fun <T : View> View.first(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).first(type)?.let { return it }
        return null
    }

    /**
     * Throws when no such view exists, so a missing widget fails the test at once.
     */
    private inline fun <reified T : View> View.find(): T = first(T::class.java)!!

    @Test
    fun submitWaitsForTheRequiredFieldsAndTheInputLandsInTheRecords() {
        val context = RuntimeEnvironment.getApplication()
        val note = FieldRecordDeprecated(id = 1, type = "textbox", title = "Note", isMobileRequired = true)
        val onScene = FieldRecordDeprecated(id = 2, type = "checkbox", title = "On scene", isMobileRequired = false)
        val status = FieldRecordDeprecated(
            id = 3, type = "radio", title = "Status", isMobileRequired = true,
            values = listOf(FieldRecordDeprecated.Value(5, "Busy"), FieldRecordDeprecated.Value(6, "Free"))
        )
        val factory = DynamicFormViewFactory(context)
        // The views come from the same factory as the submit view, whose enabled state follows the
        // required fields among these records.
        val noteView = factory.getView(note)
        val onSceneView = factory.getView(onScene)
        val statusView = factory.getView(status)
        var submitted = 0
        val submit = factory.getSubmitView { submitted++ }
        // Both required fields, note and status, are still empty.
        assertFalse(submit.isEnabled)

        noteView.find<EditText>().setText("on my way")
        assertFalse(submit.isEnabled)
        // A radio button's id is its value id plus 100: checking 106 picks Free, value id 6, as
        // the asserts below show.
        statusView.find<RadioGroup>().check(6 + 100)
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertEquals(1, submitted)

        // For the radio, value holds the label and selectedValues holds the value id as a string.
        assertEquals("on my way", note.fieldValue.value)
        assertEquals("Free", status.fieldValue.value)
        assertEquals("6", status.fieldValue.selectedValues)

        // onScene is optional, so its checkbox is checked here after submit; it writes the strings
        // "true" and "false".
        val box = onSceneView.find<CheckBox>()
        box.isChecked = true
        assertEquals("true", onScene.fieldValue.value)
        box.isChecked = false
        assertEquals("false", onScene.fieldValue.value)

        // Clearing a required field disables submit again, so the check runs on each change and
        // not once.
        noteView.find<EditText>().setText("")
        assertFalse(submit.isEnabled)
    }

    /** The statuses [load] emits while the form's store fails as SQLite may, with an exception that carries no message. */
    private fun statusesWithAFailingStore(load: () -> LiveData<out Resource<*>>): List<Resource.Status> {
        // A dynamic proxy implements every DAO method by throwing, so whichever query the repo
        // makes fails the same way.
        val dao = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FieldRecordDeprecatedDao::class.java)) { _, _, _ ->
            throw SQLiteException()
        } as FieldRecordDeprecatedDao
        // The dao and repo are registered before load runs, and stopKoin in finally lets the next
        // test start Koin again even if this one fails.
        startKoin { modules(module { single { dao }; single<FieldRecordDeprecatedRepo> { FieldRecordDeprecatedRepoImpl(RuntimeEnvironment.getApplication()) } }) }
        try {
            val statuses = mutableListOf<Resource.Status>()
            // observeForever needs no lifecycle owner, and the list keeps each status in arrival
            // order.
            load().observeForever { statuses += it.status }
            // Polls up to 50 times at 100 ms, about five seconds, idling the main looper so
            // pending values are delivered, and stops once a second status is in.
            for (i in 0 until 50) {
                if (statuses.size > 1) break
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return statuses
        } finally {
            stopKoin()
        }
    }

    @Test
    fun aFormThatFailsToLoadWithoutAMessageStillEndsInAnError() {
        val statuses = statusesWithAFailingStore { DynamicFormViewModel(RuntimeEnvironment.getApplication()).get(7) }
        // The error must follow even though the exception carries no message.
        assertEquals(listOf(Resource.Status.LOADING, Resource.Status.ERROR), statuses)
    }

    @Test
    fun aStatusWhoseFormFailsToLoadWithoutAMessageStillEndsInAnError() {
        val status = UserUpdate(5, "On scene", templateId = 7, categoryDesc = null)
        val statuses = statusesWithAFailingStore { UserUpdateViewModel(RuntimeEnvironment.getApplication()).hasDynamicForm(status) }
        assertEquals(listOf(Resource.Status.LOADING, Resource.Status.ERROR), statuses)
    }
}
