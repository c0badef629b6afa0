/*
 * Hands Dagger the FanApplication returned by a DataModule. get() delegates to the static helper,
 * which calls the module and rejects a null result via checkNotNull. The value is not cached here,
 * so the component wraps this factory in DoubleCheck to reuse one instance.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.telmetra.fan360.ui.FanApplication;

public final class DataModule_ProvideApplication$app_releaseFactory implements Factory<FanApplication> {
  private final DataModule module;

  public DataModule_ProvideApplication$app_releaseFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public FanApplication get() {
    return provideApplication$app_release(module);
  }

  public static DataModule_ProvideApplication$app_releaseFactory create(DataModule module) {
    return new DataModule_ProvideApplication$app_releaseFactory(module);
  }

  /**
   * The message is used only when the module returns null.
   */
  public static FanApplication provideApplication$app_release(DataModule instance) {
    return Preconditions.checkNotNull(instance.provideApplication$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
