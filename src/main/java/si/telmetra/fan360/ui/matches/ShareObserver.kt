/*
 * Receives share text from an observed source. Only when the activity is STARTED or RESUMED does
 * it build a plain-text ACTION_SEND intent and launch a chooser for it. In every other state the
 * message is silently dropped and nothing is retried.
 */
package si.telmetra.fan360.ui.matches

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import org.jetbrains.anko.doAsync

// Opens the share chooser with the received text while the activity is at least started
internal class ShareObserver(private val activity: MatchDetailActivity) : Observer<String> {
    override fun onChanged(shareMessage: String?) {
        when (activity.lifecycle.currentState) {
            Lifecycle.State.STARTED,
            Lifecycle.State.RESUMED -> {
                // Two nested doAsync calls queue the work, so the chooser is started off the
                // observer callback rather than inside onChanged.
                activity.doAsync {
                    this.doAsync {
                        val sendIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, shareMessage)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        activity.startActivity(Intent.createChooser(sendIntent, "Choose sharing method"))
                    }
                }
            }
            else -> {
            }
        }
    }
}
