/*
 * Produces FanService from a DataModule and a Retrofit supplied by another provider. Each get()
 * first pulls a Retrofit from retrofitProvider, then passes it to the module's provider method. A
 * null result makes checkNotNull throw. The static helper lets callers supply a Retrofit directly
 * without a provider.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideFanService$app_releaseFactory implements Factory<FanService> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideFanService$app_releaseFactory(DataModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FanService get() {
    // retrofitProvider.get() runs on every call. In DaggerFanComponent that provider is
    // DoubleCheck-wrapped, so the same Retrofit is reused.
    return provideFanService$app_release(module, retrofitProvider.get());
  }

  public static DataModule_ProvideFanService$app_releaseFactory create(DataModule module, Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideFanService$app_releaseFactory(module, retrofitProvider);
  }

  public static FanService provideFanService$app_release(DataModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideFanService$app_release(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
