/*
 * Hands Dagger the OkHttpClient created by a DataModule. get() goes through the static helper,
 * which throws via checkNotNull if the module returns null. Both Retrofit factories depend on this
 * client.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class DataModule_ProvideOkHttpClient$app_releaseFactory implements Factory<OkHttpClient> {
  private final DataModule module;

  public DataModule_ProvideOkHttpClient$app_releaseFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Not cached here; DaggerFanComponent shares one client by wrapping this factory in
    // DoubleCheck.
    return provideOkHttpClient$app_release(module);
  }

  public static DataModule_ProvideOkHttpClient$app_releaseFactory create(DataModule module) {
    return new DataModule_ProvideOkHttpClient$app_releaseFactory(module);
  }

  public static OkHttpClient provideOkHttpClient$app_release(DataModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
