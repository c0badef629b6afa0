/*
 * Hands Dagger the ViewModelFactory built by a DataModule. It takes no inputs, so get() calls the
 * module through the static helper, and checkNotNull throws on a null result. DaggerFanComponent
 * injects this into activities and fragments, not view models.
 */
package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.telmetra.fan360.ui.viewmodel.ViewModelFactory;

public final class DataModule_ProvideViewModelFactory$app_releaseFactory implements Factory<ViewModelFactory> {
  private final DataModule module;

  public DataModule_ProvideViewModelFactory$app_releaseFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public ViewModelFactory get() {
    // No caching; the component's DoubleCheck wrapper keeps one instance.
    return provideViewModelFactory$app_release(module);
  }

  public static DataModule_ProvideViewModelFactory$app_releaseFactory create(DataModule module) {
    return new DataModule_ProvideViewModelFactory$app_releaseFactory(module);
  }

  public static ViewModelFactory provideViewModelFactory$app_release(DataModule instance) {
    return Preconditions.checkNotNull(instance.provideViewModelFactory$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
