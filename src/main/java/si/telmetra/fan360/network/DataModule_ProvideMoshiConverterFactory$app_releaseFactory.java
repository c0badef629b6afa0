/*
 * Builds the MoshiConverterFactory by passing a Moshi from moshiProvider to the DataModule's
 * provider method. In DaggerFanComponent moshiProvider is the same cached Moshi that is injected
 * into activities and view models. Each get() resolves Moshi first, then the module result is
 * checked for null.
 */
package si.telmetra.fan360.network;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.converter.moshi.MoshiConverterFactory;

public final class DataModule_ProvideMoshiConverterFactory$app_releaseFactory implements Factory<MoshiConverterFactory> {
  private final DataModule module;

  private final Provider<Moshi> moshiProvider;

  public DataModule_ProvideMoshiConverterFactory$app_releaseFactory(DataModule module,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MoshiConverterFactory get() {
    // Moshi is fetched before the module is called, so any failure building Moshi surfaces here
    // first.
    return provideMoshiConverterFactory$app_release(module, moshiProvider.get());
  }

  public static DataModule_ProvideMoshiConverterFactory$app_releaseFactory create(DataModule module,
      Provider<Moshi> moshiProvider) {
    return new DataModule_ProvideMoshiConverterFactory$app_releaseFactory(module, moshiProvider);
  }

  public static MoshiConverterFactory provideMoshiConverterFactory$app_release(DataModule instance,
      Moshi moshi) {
    return Preconditions.checkNotNull(instance.provideMoshiConverterFactory$app_release(moshi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
