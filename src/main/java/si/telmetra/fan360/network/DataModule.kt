/*
 * Dagger bindings that build one shared OkHttpClient, two Retrofit instances on the same base URL,
 * Moshi, preferences and the view-model factory. The client logs basic request lines and adds
 * headers through RequestHeaderInjector, which reads the default SharedPreferences. Both Retrofit
 * instances reuse that client and run RxJava2 calls on the io scheduler. Only the one named
 * provideRetrofit has the Moshi converter, so FanService gets JSON parsing and
 * ImageDownloadService does not.
 */
package si.telmetra.fan360.network

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter

import dagger.Module
import dagger.Provides

import io.reactivex.schedulers.Schedulers

import java.util.Date

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory

/**
 * Dagger module providing the networking, serialization and preference dependencies.
 */
@Module
class DataModule(val baseUrl: String, val application: FanApplication, val databaseName: String) {

    @Provides
    @Singleton
    internal fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs the request line and the response status and size, not headers or bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        // Interceptors run in the order added, so the logger sees each request before
        // RequestHeaderInjector changes it.
        return builder
                .addInterceptor(interceptor)
                .addInterceptor(RequestHeaderInjector(sharedPreferences))
                .build()
    }

    @Provides
    @Named("provideRetrofit")
    @Singleton
    internal fun provideRetrofit(okHttpClient: OkHttpClient,
            moshiConverterFactory: MoshiConverterFactory): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(moshiConverterFactory)
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
    }

    @Provides
    @Named("provideImageRetrofit")
    @Singleton
    internal fun provideImageRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // No converter factory is set, so services from this instance can only use built-in body
        // types such as ResponseBody.
        return Retrofit.Builder().baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
    }

    @Provides
    @Singleton
    internal fun provideMoshiConverterFactory(moshi: Moshi): MoshiConverterFactory {
        // asLenient lets the converter accept malformed JSON, such as unquoted names or trailing
        // data, that strict parsing rejects.
        return MoshiConverterFactory.create(moshi).asLenient()
    }

    @Provides
    @Singleton
    internal fun provideMoshi(): Moshi {
        // Fields of type Date are read and written as RFC 3339 timestamp strings.
        return Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .build()
    }

    @Provides
    @Singleton
    internal fun provideApplication(): FanApplication {
        return application
    }

    @Provides
    @Singleton
    internal fun provideFanService(@Named("provideRetrofit") retrofit: Retrofit): FanService {
        return retrofit.create(FanService::class.java)
    }

    @Provides
    @Singleton
    internal fun provideImageDownloadService(
            @Named("provideImageRetrofit") retrofit: Retrofit): ImageDownloadService {
        return retrofit.create(ImageDownloadService::class.java)
    }

    @Provides
    @Singleton
    internal fun provideSharedPreferences(app: FanApplication): SharedPreferences {
        // Uses the same default preferences file that the OkHttp header injector reads.
        return PreferenceManager.getDefaultSharedPreferences(app.applicationContext)
    }

    @Provides
    @Singleton
    internal fun provideViewModelFactory(): ViewModelFactory {
        return ViewModelFactory(application)
    }
}
