/*
 * Supplies the Application held by an AppModule as a Dagger Factory. Both get() and the static
 * helper take the same path: they call the module's provider method and pass the result through
 * Preconditions.checkNotNull.
 */
package si.telmetra.fan360.network;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesApplication$app_releaseFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvidesApplication$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  /**
   * The result is not cached, so each call asks the module again.
   */
  @Override
  public Application get() {
    return providesApplication$app_release(module);
  }

  public static AppModule_ProvidesApplication$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvidesApplication$app_releaseFactory(module);
  }

  /**
   * A null from the module is not passed on; checkNotNull throws with the given message instead.
   */
  public static Application providesApplication$app_release(AppModule instance) {
    return Preconditions.checkNotNull(instance.providesApplication$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
