package si.telmetra.fan360

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fan360.stub.ApiServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.telmetra.fan360.network.DaggerFanComponent
import si.telmetra.fan360.network.DataModule
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.ui.FanApplication
import java.net.BindException
import java.net.ServerSocket
import java.time.Duration

/** Helpers shared by the tests: the stub API server, a FanService as the app builds it, waiting. */
object TestSupport {

    val app: FanApplication get() = RuntimeEnvironment.getApplication() as FanApplication

    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    private var server: ApiServer? = null

    /** Starts the stub server once per test JVM on the port of the app's base_url setting. */
    fun startServer() {
        // The server starts once; later calls in the same JVM reuse it.
        if (server != null) return
        server = ApiServer().apply {
            try {
                // The port comes from base_url, so the app's own component reaches this server.
                start(Uri.parse(app.getString(R.string.base_url)).port)
            } catch (e: BindException) {
                // Another sandbox of this JVM already serves it.
            }
        }
    }

    /** FanService as DataModule builds it, with the header injector on the app's preferences. */
    fun fanService(): FanService {
        // This is built the same way as the app's graph, with a separate "test" database name.
        val module = DataModule(app.getString(R.string.base_url), app, "test")
        val retrofit = module.provideRetrofit(module.provideOkHttpClient(),
            module.provideMoshiConverterFactory(module.provideMoshi()))
        return module.provideFanService(retrofit)
    }

    /** Points the app's component at another server, as DataModule builds it for the base URL. */
    fun useServer(port: Int) {
        // This replaces the app's component. Only objects injected after this call use the new
        // server.
        app.component = DaggerFanComponent.builder()
            .dataModule(DataModule("http://127.0.0.1:$port/", app, "test")).build()
    }

    /** Points the app at a port where nothing listens, so each request fails without an answer. */
    fun useNoServer() = useServer(ServerSocket(0).use { it.localPort })

    /** Logs the seeded demo user in through the API and stores the session as the app does. */
    fun logIn(email: String = "demo@fan360.example", password: String = "demo1234") {
        startServer()
        // blockingGet waits on the test thread, so the token is stored before this returns.
        val token = fanService().userLogin(email, password).blockingGet().token
        prefs.edit().putString("USER_TOKEN", token).putString("USER_EMAIL", email)
            .putBoolean("FIRST_LAUNCH", false).commit()
    }

    /** The row view at [position], scrolled into the list first. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // Idling lets the list lay out the scrolled rows. The !! fails if the row is still not
        // bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Pulls to refresh as a swipe would: the layout's own listener, which it keeps private. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // Reflection on the private mListener field reaches the listener, so a rename of that
        // field in the library breaks this.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs the main looper until [done] holds, for answers that come from the server's thread. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The timeout is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs tasks posted to the main thread, including answers handed over from the
            // server's thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // After the timeout this throws IllegalStateException with "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives other threads time to post their results.
            Thread.sleep(20)
        }
    }
}
