/*
 * Logs each lifecycle callback it overrides at debug level under one tag, each message naming the
 * callback and the fragment instance. Each override calls super first and logs after, except
 * onCreateView, which logs before it delegates. Subclasses get this tracing by extending it
 * instead of Fragment.
 */
package si.telmetra.fan360.ui.common

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

open class LifecycleLoggingFragment : Fragment() {

    companion object {
        /**
         * One shared tag, so all these messages can be filtered together in logcat.
         */
        const val TAG_LIFECYCLE = "FragmentLifecycle"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The string concatenation calls the fragment's toString, so messages from different
        // instances can be told apart.
        Log.d(TAG_LIFECYCLE, "onAttach in " + this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG_LIFECYCLE, "onCreate in " + this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG_LIFECYCLE, "onCreateView in " + this)

        // The no-argument Fragment constructor sets no layout, so super returns null here; a
        // subclass that needs a view must override this and return one.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG_LIFECYCLE, "onViewCreated in " + this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG_LIFECYCLE, "onActivityCreated in " + this)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG_LIFECYCLE, "onStart in " + this)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG_LIFECYCLE, "onResume in " + this)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG_LIFECYCLE, "onPause in " + this)
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG_LIFECYCLE, "onStop in " + this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG_LIFECYCLE, "onSaveInstanceState in " + this)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(TAG_LIFECYCLE, "onViewStateRestored in " + this)
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(TAG_LIFECYCLE, "onDetach in " + this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG_LIFECYCLE, "onDestroyView in " + this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG_LIFECYCLE, "onDestroy in " + this)
    }
}
