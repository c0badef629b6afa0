/*
 * Builds the main Retrofit from an OkHttpClient and a MoshiConverterFactory, each pulled from its
 * own provider. get() resolves both, client first and then converter factory, and passes them to
 * the DataModule's provider method. A null result makes checkNotNull throw. In DaggerFanComponent
 * this Retrofit feeds FanService, while image downloads use a separate Retrofit.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class DataModule_ProvideRetrofit$app_releaseFactory implements Factory<Retrofit> {
  private final DataModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<MoshiConverterFactory> moshiConverterFactoryProvider;

  public DataModule_ProvideRetrofit$app_releaseFactory(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<MoshiConverterFactory> moshiConverterFactoryProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiConverterFactoryProvider = moshiConverterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are evaluated left to right. So the client is obtained before the converter
    // factory, which in turn may first trigger creation of Moshi.
    return provideRetrofit$app_release(module, okHttpClientProvider.get(), moshiConverterFactoryProvider.get());
  }

  public static DataModule_ProvideRetrofit$app_releaseFactory create(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<MoshiConverterFactory> moshiConverterFactoryProvider) {
    return new DataModule_ProvideRetrofit$app_releaseFactory(module, okHttpClientProvider, moshiConverterFactoryProvider);
  }

  /**
   * Lets callers that already hold both objects obtain the Retrofit without providers, with the
   * same null check.
   */
  public static Retrofit provideRetrofit$app_release(DataModule instance, OkHttpClient okHttpClient,
      MoshiConverterFactory moshiConverterFactory) {
    return Preconditions.checkNotNull(instance.provideRetrofit$app_release(okHttpClient, moshiConverterFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
