/*
 * Supplies SharedPreferences by passing a FanApplication from appProvider to the DataModule's
 * provider method. Each get() resolves the application first, then rejects a null result via
 * checkNotNull. In DaggerFanComponent appProvider is the DoubleCheck-wrapped application provider,
 * so preferences come from one application instance.
 */
package si.telmetra.fan360.network;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import si.telmetra.fan360.ui.FanApplication;

public final class DataModule_ProvideSharedPreferences$app_releaseFactory implements Factory<SharedPreferences> {
  private final DataModule module;

  private final Provider<FanApplication> appProvider;

  public DataModule_ProvideSharedPreferences$app_releaseFactory(DataModule module,
      Provider<FanApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    // The application is fetched on every call here. Caching happens only when this factory itself
    // is wrapped, as the component does.
    return provideSharedPreferences$app_release(module, appProvider.get());
  }

  public static DataModule_ProvideSharedPreferences$app_releaseFactory create(DataModule module,
      Provider<FanApplication> appProvider) {
    return new DataModule_ProvideSharedPreferences$app_releaseFactory(module, appProvider);
  }

  public static SharedPreferences provideSharedPreferences$app_release(DataModule instance,
      FanApplication app) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences$app_release(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
