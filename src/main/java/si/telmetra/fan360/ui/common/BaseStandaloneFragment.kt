/*
 * Same shell fragment, but it also asks for the options menu on creation.
 */
package si.telmetra.fan360.ui.common

import android.os.Bundle

abstract class BaseStandaloneFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
}
