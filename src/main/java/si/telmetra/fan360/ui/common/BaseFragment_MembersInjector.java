/*
 * Performs the same field injection for BaseFragment as BaseActivity_MembersInjector does for
 * BaseActivity, with the same five dependency types. The order is its own: view-model factory,
 * Moshi, FanService, ImageDownloadService, then SharedPreferences. The constructor and create take
 * the providers in that order, and injectMembers fetches and assigns them in the same sequence.
 * The public static setters let injectors for fragment subclasses fill the inherited fields
 * through them.
 */
package si.telmetra.fan360.ui.common;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.telmetra.fan360.network.FanService;
import si.telmetra.fan360.network.ImageDownloadService;
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<FanService> apiServiceProvider;

  private final Provider<ImageDownloadService> imageDownloadServiceProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * Moshi comes second here, unlike the activity injector. Every provider has a distinct generic
   * type, so a mix-up fails to compile rather than injecting the wrong object.
   */
  public BaseFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<Moshi> moshiProvider, Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.moshiProvider = moshiProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.imageDownloadServiceProvider = imageDownloadServiceProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Forwards the providers unchanged and exposes the result only through the MembersInjector
   * interface.
   */
  public static MembersInjector<BaseFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider, Provider<Moshi> moshiProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new BaseFragment_MembersInjector(
      viewModelFactoryProvider,
      moshiProvider,
      apiServiceProvider,
      imageDownloadServiceProvider,
      prefsProvider);
  }

  /**
   * Fetches from each provider on every call. If one get throws, the fields before it stay set and
   * the later ones keep their old values.
   */
  @Override
  public void injectMembers(BaseFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectMoshi(instance, moshiProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectImageDownloadService(instance, imageDownloadServiceProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Assigns with no checks. A null instance throws a NullPointerException, and a null value is
   * stored as is.
   */
  public static void injectViewModelFactory(BaseFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectMoshi(BaseFragment instance, Moshi moshi) {
    instance.moshi = moshi;
  }

  public static void injectApiService(BaseFragment instance, FanService apiService) {
    instance.apiService = apiService;
  }

  public static void injectImageDownloadService(BaseFragment instance,
      ImageDownloadService imageDownloadService) {
    instance.imageDownloadService = imageDownloadService;
  }

  /**
   * Like the other setters, this overwrites any earlier value, so reinjecting replaces all five
   * fields.
   */
  public static void injectPrefs(BaseFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
