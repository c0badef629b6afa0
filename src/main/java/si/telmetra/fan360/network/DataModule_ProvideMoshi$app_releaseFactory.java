/*
 * Hands Dagger the Moshi instance built by a DataModule. get() calls the static helper, which
 * throws through checkNotNull if the module returns null. There is no caching here, and
 * DaggerFanComponent adds it with DoubleCheck.
 */
package si.telmetra.fan360.network;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideMoshi$app_releaseFactory implements Factory<Moshi> {
  private final DataModule module;

  public DataModule_ProvideMoshi$app_releaseFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    // Each call reaches the module again.
    return provideMoshi$app_release(module);
  }

  public static DataModule_ProvideMoshi$app_releaseFactory create(DataModule module) {
    return new DataModule_ProvideMoshi$app_releaseFactory(module);
  }

  public static Moshi provideMoshi$app_release(DataModule instance) {
    return Preconditions.checkNotNull(instance.provideMoshi$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
