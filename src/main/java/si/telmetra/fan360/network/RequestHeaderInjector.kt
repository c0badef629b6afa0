/*
 * Adds a fixed set of client headers to every outgoing OkHttp request, plus a SessionToken header
 * when the given preferences hold a non-empty "USER_TOKEN". It then sends the rebuilt request on
 * down the chain.
 */
package si.telmetra.fan360.network

import android.content.SharedPreferences
import android.os.Build
import java.util.Locale
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response
import si.telmetra.fan360.BuildConfig
import si.telmetra.fan360.ui.common.Util

class RequestHeaderInjector(private val prefs: SharedPreferences) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val osVersion: String = Build.VERSION.SDK_INT.toString()

        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()
                .header("AppVersion", BuildConfig.VERSION_NAME)
                .header("Platform", "Android")
                .header("OsVersion", osVersion)
                .header("DeviceName", Util.deviceName)
                .header("ApiToken", "YOUR_API_TOKEN")
                .header("Timezone", TimeZone.getDefault().id)
                .header("Language", Locale.getDefault().language + "_" + Locale.getDefault().country)

        val token = prefs.getString("USER_TOKEN", "")
        if (!token.isNullOrEmpty()) builder.header("SessionToken", token)

        // Rebuilding with the original method and body keeps the request itself unchanged apart
        // from the headers.
        val request = builder.method(originalRequest.method(), originalRequest.body()).build()
        return chain.proceed(request)
    }
}
