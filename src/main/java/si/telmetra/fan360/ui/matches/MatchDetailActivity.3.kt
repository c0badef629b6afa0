package si.telmetra.fan360.ui.matches

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import si.telmetra.fan360.R
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary

class MatchDetailActivity : BaseActivity() {

    //UI
    private var content: View? = null
    private var contentOverview: View? = null

    private var didInitData = false

    //Extras
    private var match: MatchItem? = null
    private var screen = MatchScreen.OVERVIEW
    private var summary: MatchSummary? = null

    //Timers
    private var timer: Disposable? = null
    private var updateDataTimer: Disposable? = null

    //ViewModel
    private lateinit var viewModel: MatchDetailViewModel

    enum class MatchScreen {
        OVERVIEW, LINEUP, UPCOMING_STATS, PAST_STATS, TABLE, LIVE_TICKER, HIGHLIGHTS;

        companion object {
            /**
             * Any ordinal outside the enum's range falls back to OVERVIEW instead of throwing.
             */
            fun fromOrdinal(i: Int): MatchScreen {
                for (f in MatchScreen.values()) {
                    if (f.ordinal == i) {
                        return f
                    }
                }
                return OVERVIEW
            }
        }
    }

    private fun saveImage(image: Bitmap): Uri? {
        val imagePath = File(cacheDir, "images")
        var uri: Uri? = null

        try {
            imagePath.mkdirs()
            // A fixed file name means each save overwrites the previous image in the cache.
            val file = File(imagePath, "fan360_prediction.jpg")
            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.flush()
            stream.close()
            uri = FileProvider.getUriForFile(this, "si.telmetra.fan360.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return uri
    }

    private fun initData() {
        // Guards against repeated calls so the header and countdown timer are set up once per
        // activity instance.
        if (didInitData) {
            return
        }
        didInitData = true

        this.showContent()
        this.loadDefaultHeader(this@MatchDetailActivity.screen)

        val timeDiff = getTimeDiff()
        // Only start the countdown when kickoff is still ahead; a match already started or without
        // a timestamp gets no per-second ticks.
        if (timer == null && timeDiff > 0) {
            timer = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The interval keeps ticking while the activity is stopped; ticks are dropped
                    // unless at least STARTED, so the countdown catches up on return.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        updateData()
                    }
                }
            mDisposable.add(timer!!)
        }
    }

    private fun updateData() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val timeDiff = getTimeDiff()
            // Once the countdown reaches zero, every later tick calls startUpdateTimer again; the
            // null check there keeps live polling to one subscription.
            if (timeDiff <= 0) {
                startUpdateTimer()
            }
            contentOverview?.findViewById<TextView>(R.id.tvCountdown)?.let { tvCountdown ->
                tvCountdown.text = getTimerText()
            }
        }
    }

    private fun startUpdateTimer() {
        if (updateDataTimer == null) {
            // The summary is marked LIVE locally before any reload returns, so the overview can
            // render as live right away.
            summary?.let { summary ->
                summary.status = MatchStatus.LIVE
            }
            loadScreen(MatchScreen.OVERVIEW)
            content?.findViewById<ProgressBar>(R.id.matchLoading)?.let { matchLoading ->
                matchLoading.visibility = View.VISIBLE
            }
            content?.findViewById<FrameLayout>(R.id.matchContentLayout)?.let { matchContentLayout ->
                matchContentLayout.visibility = View.GONE
            }
            // Reload once immediately, since the first interval emission only arrives after 10
            // seconds.
            matchLiveUpdate()
            updateDataTimer = Observable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { matchLiveUpdate() }
            mDisposable.add(updateDataTimer!!)
        }
    }

    private fun matchLiveUpdate() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && summary != null) {
            viewModel.reloadData()
        }
    }

    private fun getTimeDiff(): Long {
        if (match != null && match!!.timestamp != null) {
            // Whole seconds until kickoff: positive before the match timestamp, zero or negative
            // once it has passed; integer division truncates toward zero.
            return (match!!.timestamp!!.time - Date().time) / 1000
        }
        return 0
    }

    private fun getTimerText(): String {
        if (match != null && match!!.timestamp != null) {
            val timeDiff = getTimeDiff()
            if (timeDiff <= 0) {
                return "00:00:00"
            }
            // Example: 3725 seconds gives h = 1, m = 2, s = 5, shown as "01:02:05"; hours above 99
            // keep all their digits.
            val h = timeDiff / 3600
            val m = (timeDiff - h * 3600) / 60
            val s = timeDiff - (h * 3600) - (m * 60)
            return String.format("%s:%s:%s", h.toString().padStart(2, '0'), m.toString().padStart(2, '0'), s.toString().padStart(2, '0'))
        }
        // Empty text when the match or its timestamp is missing, unlike the zero countdown for a
        // past kickoff.
        return ""
    }

}
