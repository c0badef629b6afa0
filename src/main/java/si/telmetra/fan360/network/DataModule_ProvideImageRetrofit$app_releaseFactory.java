/*
 * Produces the Retrofit used for image downloads by handing an OkHttpClient from
 * okHttpClientProvider to the DataModule. Unlike the main Retrofit factory, it takes no converter
 * factory. Each get() resolves the client, calls the module, and passes the result through
 * checkNotNull, which throws on null.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DataModule_ProvideImageRetrofit$app_releaseFactory implements Factory<Retrofit> {
  private final DataModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public DataModule_ProvideImageRetrofit$app_releaseFactory(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client comes from the provider on each call. In DaggerFanComponent it is the same
    // DoubleCheck-cached client used by the main Retrofit.
    return provideImageRetrofit$app_release(module, okHttpClientProvider.get());
  }

  public static DataModule_ProvideImageRetrofit$app_releaseFactory create(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new DataModule_ProvideImageRetrofit$app_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideImageRetrofit$app_release(DataModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.provideImageRetrofit$app_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
