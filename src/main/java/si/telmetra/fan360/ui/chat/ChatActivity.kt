/*
 * Shows the chat layout with its toolbar as the action bar, the title hidden and an up arrow
 * shown. Pressing up finishes the activity.
 */
package si.telmetra.fan360.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_chat.*
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity

/**
 * The match chat screen, opened from a match's "Join chat".
 */
class ChatActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        // The up arrow appears as the home item, which onOptionsItemSelected handles.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen instead of going to a parent activity; other items go to the
        // default handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
