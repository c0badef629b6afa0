/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification
 * that opens a news item, a match, a match highlight or the main screen. Each receipt is also
 * logged to Firebase Analytics and the backend. When the push token is refreshed and a user token
 * is stored, the new token is sent to the backend. Both backend calls build a fresh Retrofit
 * client through getRetrofit, getOkHttpClient and getMoshi, add their subscriptions to
 * mDisposable, and ignore the results. On Android O and later, notifications posted to CHANNEL_ID
 * show only once createNotificationChannel has created that channel.
 */
package si.telmetra.fan360.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import si.telmetra.fan360.R
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.network.RequestHeaderInjector
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.news.NewsDetailActivity

class NotificationService : FirebaseMessagingService() {

    /**
     * A fresh FanService proxy is assigned here right before each use. Reading it before the first
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var apiService: FanService
    companion object {
        const val CHANNEL_ID = "Fan360ID"
        const val CHANNEL_NAME = "Fan360"

        /**
         * Below API 26 this does nothing, since notification channels do not exist there. Calling
         * it again with the same ID does not create a second channel.
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.description = "Fan360"
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    /**
     * Stays null if getInstance throws in onCreate, and the ?. in sendNotification then skips
     * analytics logging.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The service context is attached only once the service is created, so getInstance(this) runs
     * here rather than in the constructor.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Subscriptions are collected here but never cleared.
     */
    protected val mDisposable = CompositeDisposable()

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        sendNotification(message)
    }

    /**
     * The new push token is registered only for a logged-in user, whose SessionToken the header
     * injector sends with it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A missing key falls back to the "" default, so isNullOrEmpty covers both an absent and
        // an empty stored user token.
        if (PreferenceManager.getDefaultSharedPreferences(application).getString("USER_TOKEN", "").isNullOrEmpty()) return
        apiService = getRetrofit().create(FanService::class.java)
        // onErrorResumeNext turns a failed request into a Result, so the empty subscribe callback
        // never receives an error. The Result itself is discarded.
        mDisposable.add(apiService.registerToken(token)
                .map { Result.fromData(it) }
                .onErrorResumeNext { e: Throwable -> Single.just(Result.fromError(e, getMoshi())) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> })
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        try {
            // Only the data payload is read. Any missing key becomes an empty string, so an absent
            // or unrecognised type falls to the else branch.
            val itemId = remoteMessage.data["itemId"] ?: ""
            val type = remoteMessage.data["type"] ?: ""
            val body = remoteMessage.data["body"] ?: ""
            val title = remoteMessage.data["title"] ?: ""

            val stackBuilder = TaskStackBuilder.create(this)
            // Adds the parent activities declared for MainActivity ahead of the intent added in
            // the branch below.
            stackBuilder.addParentStack(MainActivity::class.java)

            val data = Bundle()

            when (type) {
                "NEWS" -> {
                    val newsIntent = Intent(this, NewsDetailActivity::class.java)
                    newsIntent.putExtra(NewsDetailActivity.NEWS_EXTRA, itemId)
                    newsIntent.putExtra(NewsDetailActivity.IS_NOTIFICATION_EXTRA, true)
                    stackBuilder.addNextIntentWithParentStack(newsIntent)

                    // make unique so it's not reused
                    newsIntent.action = "Fan360" + type+ "-" + itemId

                    data.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
                    data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "news")
                }
                "MATCH" -> {
                    val matchIntent = Intent(this, MatchDetailActivity::class.java)
                    matchIntent.putExtra(MatchDetailActivity.MATCH_EXTRA, itemId)
                    matchIntent.putExtra(MatchDetailActivity.IS_NOTIFICATION_EXTRA, true)
                    stackBuilder.addNextIntentWithParentStack(matchIntent)

                    // make unique so it's not reused
                    matchIntent.action = "Fan360" + type + "-" + itemId

                    data.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
                    data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "match")
                }
                "MATCH_HL" -> {
                    // A missing highlightId gives 0. A non-numeric one makes toInt throw, and the
                    // outer catch then drops the whole message with no notification and no
                    // logging.
                    val highlightId = remoteMessage.data["highlightId"]?.toInt() ?: 0
                    val matchIntent = Intent(this, MatchDetailActivity::class.java)
                    matchIntent.putExtra(MatchDetailActivity.MATCH_EXTRA, itemId)
                    matchIntent.putExtra(MatchDetailActivity.IS_NOTIFICATION_EXTRA, true)
                    matchIntent.putExtra(MatchDetailActivity.HIGHLIGHT_EXTRA, highlightId)
                    stackBuilder.addNextIntentWithParentStack(matchIntent)

                    // make unique so it's not reused
                    matchIntent.action = "Fan360" + type + "-" + itemId

                    data.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
                    data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "match")
                }
                else -> {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.putExtra(MainActivity.NOTIFICATION_EXTRA, true)
                    stackBuilder.addNextIntentWithParentStack(mainIntent)

                    // make unique so it's not reused
                    mainIntent.action = "Fan360" + type+ "-" + itemId
                }
            }

            // This entry is added for every type. In the else branch it is the only entry in the
            // bundle.
            data.putString("notification_received", "notification_received")
            try {
                firebaseAnalytics?.logEvent("notification_received", data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // track in backend
            apiService = getRetrofit().create(FanService::class.java)
            // RECEIVE is sent with the raw type and itemId, either of which may be an empty
            // string.
            mDisposable.add(apiService.logNotificationEvent("RECEIVE", type, itemId)
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { e: Throwable -> Single.just(Result.fromError(e, getMoshi())) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> })

            // Every message uses request code 0, so FLAG_UPDATE_CURRENT replaces the extras of an
            // existing pending intent whose intents match. The per-item action keeps different
            // items apart, while a repeat of the same type and item updates the earlier one.
            // FLAG_IMMUTABLE keeps the intents from being filled in by whoever fires them.
            val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            mBuilder.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(resultPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The millisecond clock is cut to its low 32 bits. Messages received at different
            // milliseconds therefore get different IDs, so a new notification does not replace an
            // earlier one.
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
        } catch (e: Exception) {
            // Any failure above ends here with only a stack trace. A backend request already
            // subscribed at that point keeps running.
            e.printStackTrace()
        }
    }

    /**
     * A new Retrofit, OkHttp client and Moshi are built on every call. Requests run on the io
     * scheduler, and callers observe results on the main thread.
     */
    private fun getRetrofit() = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .client(getOkHttpClient())
            .addConverterFactory(getMoshiConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    private fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BASIC
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        builder.addInterceptor(logger)
        // The logger is added first, so it runs before RequestHeaderInjector, which reads the
        // default shared preferences. BASIC logs only request lines and response codes, not
        // headers.
        return builder.addInterceptor(RequestHeaderInjector(prefs)).build()
    }

    private fun getMoshiConverterFactory(): MoshiConverterFactory {
        // Lenient mode lets response bodies that are not strictly valid JSON still be parsed.
        return MoshiConverterFactory.create(getMoshi()).asLenient()
    }

    private fun getMoshi(): Moshi {
        // Date fields are read and written as RFC 3339 strings. The same setup is passed to
        // Result.fromError.
        return Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .build()
    }
}
