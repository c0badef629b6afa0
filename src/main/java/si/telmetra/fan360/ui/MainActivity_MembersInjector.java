/*
 * Fills the five dependency fields that MainActivity inherits from BaseActivity, following
 * Dagger's MembersInjector contract. The constructor, or the static create factory, stores one
 * Provider per dependency. Each injectMembers call asks every provider for a value and passes it
 * to the matching public static setter on BaseActivity_MembersInjector, which writes the field.
 * MainActivity is passed where a BaseActivity is expected, so it must be a subtype of
 * BaseActivity, and those setters are reused here.
 */
package si.telmetra.fan360.ui;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.telmetra.fan360.network.FanService;
import si.telmetra.fan360.network.ImageDownloadService;
import si.telmetra.fan360.ui.common.BaseActivity_MembersInjector;
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * The providers are only stored here. None is asked for a value until injectMembers runs, so
   * building the injector creates no dependency.
   */
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<FanService> apiServiceProvider;

  private final Provider<ImageDownloadService> imageDownloadServiceProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public MainActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider,
      Provider<Moshi> moshiProvider, Provider<SharedPreferences> prefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.imageDownloadServiceProvider = imageDownloadServiceProvider;
    this.moshiProvider = moshiProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Returns the injector typed only as the MembersInjector interface. It forwards the five
   * providers unchanged to the constructor.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider,
      Provider<Moshi> moshiProvider, Provider<SharedPreferences> prefsProvider) {
    return new MainActivity_MembersInjector(
      viewModelFactoryProvider,
      apiServiceProvider,
      imageDownloadServiceProvider,
      moshiProvider,
      prefsProvider);
  }

  /**
   * Every call fetches from each provider again and writes the results in the listed order. If one
   * get throws, the fields set before it keep their new values and the later ones keep whatever
   * they held before.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    BaseActivity_MembersInjector.injectImageDownloadService(instance, imageDownloadServiceProvider.get());
    BaseActivity_MembersInjector.injectMoshi(instance, moshiProvider.get());
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider.get());
  }
}
