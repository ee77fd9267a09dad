package app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.lang.reflect.InvocationTargetException
import io.github.inflationx.viewpump.FallbackViewCreator

internal class ReflectiveViewFactory : FallbackViewCreator {

    companion object {
        private val contextSignature = arrayOf(Context::class.java)
        private val contextAttrsSignature = arrayOf(Context::class.java, AttributeSet::class.java)
    }

    /**
     * An implementation of the [FallbackViewCreator] that uses reflection to inflate a view from its name
     * @param parent The parent of the view to inflate (not used)
     * @param name The name of the view to inflate
     * @param context The View context for the inflated view
     * @param attrs The attributes for the inflated view
     * @return The inflated view, or null if it could not be created
     */
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet?
    ): View? {
        return try {
            // asSubclass throws ClassCastException for a non-View class. It is not listed below,
            // so it propagates.
            val viewClass = Class.forName(name).asSubclass(View::class.java)
            // Prefers the (Context, AttributeSet) constructor. Only when it is missing does it
            // fall back to (Context), and attrs are then dropped.
            val (constructor, args) = try {
                viewClass.getConstructor(*contextAttrsSignature) to arrayOf(context, attrs)
            } catch (e: NoSuchMethodException) {
                viewClass.getConstructor(*contextSignature) to arrayOf(context)
            }
            constructor.isAccessible = true
            // An exception thrown by the constructor arrives wrapped in InvocationTargetException
            // and also yields null.
            constructor.newInstance(*args)
        } catch (e: Exception) {
            // Only the listed reflection failures become null; every other exception is rethrown.
            when (e) {
                is ClassNotFoundException,
                is NoSuchMethodException,
                is IllegalAccessException,
                is InstantiationException,
                is InvocationTargetException -> {
                    e.printStackTrace()
                    null
                }
                else -> throw e
            }
        }
    }
}
