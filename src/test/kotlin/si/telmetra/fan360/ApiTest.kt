/*
 * Runs FanService, built as DataModule builds it, against the stub server, and checks how Result
 * and ErrorResult classify failures. result() wraps a call the same way SelectTeamFragment does
 * and blocks until the call ends, so every assertion sees a finished Result. The tests cover
 * registration and login with the stored session token, the mapping from HTTP status and body to
 * error type and code, and the headers RequestHeaderInjector adds.
 */
package si.telmetra.fan360

import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import si.telmetra.fan360.network.DataModule
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.network.RequestHeaderInjector
import si.telmetra.fan360.network.Result
import java.io.IOException

/** The API through FanService as DataModule builds it, against the stub server, and its error rules. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {

    /**
     * The same Moshi the app uses, needed by fromError to parse error bodies; the base URL is
     * never called.
     */
    private val moshi = DataModule("http://localhost/", TestSupport.app, "test").provideMoshi()

    /**
     * Runs before each test; startServer returns at once when the server is already up.
     */
    @Before
    fun setUp() = TestSupport.startServer()

    private fun <T> result(call: Single<T>): Result<T> =
        call.map { Result.fromData(it) }.onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }.blockingGet()

    @Test
    fun registrationThenLoginWhoseTokenIsSentOnTheNextCall() {
        val api = TestSupport.fanService()
        // nanoTime makes the email and username unique, so repeated runs against one server do not
        // collide.
        val email = "api-${System.nanoTime()}@fan360.example"
        val registered = result(api.userRegistration("apifan${System.nanoTime()}", email, "secret1", "en_US", "UTC"))
        assertTrue(registered.isSuccess)

        // With no token stored yet, the profile call fails as AUTH.
        val noSession = result(api.getUserProfile())
        assertEquals(ErrorType.AUTH, noSession.error!!.errorType)

        val login = result(api.userLogin(email, "secret1"))
        // The token goes where RequestHeaderInjector reads it, so the next call carries the
        // session.
        TestSupport.prefs.edit().putString("USER_TOKEN", login.data!!.token).commit()
        assertEquals(email, result(api.getUserProfile()).data!!.userProfile.email)

        // A registered email is reported as a BAD_REQUEST with code "002"; a wrong password gets
        // code "001".
        val taken = result(api.checkEmailAvailable(email))
        assertEquals(ErrorType.BAD_REQUEST, taken.error!!.errorType)
        assertEquals("002", taken.error!!.errorCode)
        val wrongPassword = result(api.userLogin(email, "wrong"))
        assertEquals("001", wrongPassword.error!!.errorCode)
        assertTrue(wrongPassword.isError && !wrongPassword.isSuccess)
    }

    @Test
    fun errorsMapByHttpCodeAndBody() {
        // Builds the exception Retrofit raises for a non-2xx answer with the given status and
        // body.
        fun httpError(code: Int, body: String) = HttpException(retrofit2.Response.error<Any>(code,
            ResponseBody.create(MediaType.parse("application/json"), body)))
        // A JSON body supplies the message, and status 500 gives SERVER_ERROR.
        val apiError = Result.fromError<Any>(httpError(500, """{"Status":"ERROR","ErrorCode":"500","Message":"down"}"""), moshi).error!!
        assertEquals(ErrorType.SERVER_ERROR, apiError.errorType)
        assertEquals("down", apiError.message)

        // A body that is not JSON still maps by status, 403 to AUTH, but leaves errorCode null.
        val notJson = Result.fromError<Any>(httpError(403, "<html>"), moshi).error!!
        assertEquals(ErrorType.AUTH, notJson.errorType)
        assertNull(notJson.errorCode)

        // A 404 and a failure with no HTTP answer both fall to OTHER.
        assertEquals(ErrorType.OTHER, Result.fromError<Any>(httpError(404, "{}"), moshi).error!!.errorType)
        assertEquals(ErrorType.OTHER, Result.fromError<Any>(IOException("offline"), moshi).error!!.errorType)
        // Status 401 alone gives AUTH, whatever the cause.
        assertEquals(ErrorType.AUTH, ErrorResult(401, null, null, IOException()).errorType)

        // A Result built with no data and no error counts as neither success nor error.
        val empty = Result<String>()
        assertFalse(empty.isError || empty.isSuccess)
    }

    @Test
    fun headersCarryTheSessionOnlyWhenOneIsStored() {
        var sent: Request? = null
        // The second interceptor records the request after the injector and answers 200 itself, so
        // nothing goes to the network.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestHeaderInjector(TestSupport.prefs))
            .addInterceptor { chain ->
                sent = chain.request()
                okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "")).build()
            }.build()
        fun call() = client.newCall(Request.Builder().url("http://localhost/page").build()).execute().close()

        // An empty token sends no SessionToken header.
        TestSupport.prefs.edit().putString("USER_TOKEN", "").commit()
        call()
        assertEquals("Android", sent!!.header("Platform"))
        assertEquals("1.0.24", sent!!.header("AppVersion"))
        assertNull(sent!!.header("SessionToken"))

        // A non-empty token is sent unchanged.
        TestSupport.prefs.edit().putString("USER_TOKEN", "abc").commit()
        call()
        assertEquals("abc", sent!!.header("SessionToken"))
        assertEquals("GET", sent!!.method())
    }
}
