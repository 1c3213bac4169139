/*
 * Creates a view from a fully qualified class name by reflection, acting as a ViewCreator. It
 * loads the class, requires it to be a View, and calls its public (Context, AttributeSet)
 * constructor, or the (Context) one if the first is missing. Listed reflection failures are
 * printed and give null, so a caller can fall back to other creation; other exceptions propagate.
 */
package app.interceptor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.inflater.ViewCreator
import java.lang.reflect.InvocationTargetException

class ReflectiveViewFactory : ViewCreator {
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View? {
        try {
            // A class that is not a View throws ClassCastException here, which the outer catch
            // rethrows instead of turning it into null.
            val clazz: Class<out View?> = Class.forName(
                name
            ).asSubclass(View::class.java)

            var constructor: java.lang.reflect.Constructor<out View?>
            var args: Array<Any?>

            // Prefer the (Context, AttributeSet) constructor, fall back to (Context)
            try {
                constructor = clazz.getConstructor(
                    *CONTEXT_ATTRS_SIGNATURE
                )
                args = arrayOf<Any?>(context, attrs)
            } catch (e: java.lang.NoSuchMethodException) {
                // If this constructor is missing too, its NoSuchMethodException reaches the outer
                // catch and the method returns null.
                constructor = clazz.getConstructor(
                    *CONTEXT_SIGNATURE
                )
                args = arrayOf<Any?>(context)
            }

            constructor.isAccessible = true
            return constructor.newInstance(*args)
        } catch (e: Exception) {
            // InvocationTargetException wraps an exception thrown inside the view's own
            // constructor.
            when (e) {
                is java.lang.ClassNotFoundException,
                is java.lang.NoSuchMethodException,
                is java.lang.IllegalAccessException,
                is java.lang.InstantiationException,
                is InvocationTargetException -> e.printStackTrace()
                else -> throw e
            }
        }
        return null
    }

    companion object {
        private val CONTEXT_SIGNATURE: Array<Class<*>> = arrayOf(Context::class.java)
        private val CONTEXT_ATTRS_SIGNATURE: Array<Class<*>> = arrayOf(Context::class.java, AttributeSet::class.java)
    }
}
