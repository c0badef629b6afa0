/*
 * Writes five dependencies straight into fields of a BaseActivity: the view-model factory,
 * FanService, ImageDownloadService, Moshi and SharedPreferences. An instance holds one Provider
 * per dependency. On injectMembers it fetches a value from each provider and passes it to a
 * matching static setter. The setters are public and static, so injectors for subclasses in other
 * packages, such as MainActivity's, can fill the same inherited fields without an instance of this
 * class. Because the fields are assigned directly from this class, they can be neither private nor
 * final.
 */
package si.telmetra.fan360.ui.common;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.telmetra.fan360.network.FanService;
import si.telmetra.fan360.network.ImageDownloadService;
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<FanService> apiServiceProvider;

  private final Provider<ImageDownloadService> imageDownloadServiceProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public BaseActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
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
   * Static factory whose parameter order matches the constructor. It returns the injector as the
   * MembersInjector interface.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider,
      Provider<Moshi> moshiProvider, Provider<SharedPreferences> prefsProvider) {
    return new BaseActivity_MembersInjector(
      viewModelFactoryProvider,
      apiServiceProvider,
      imageDownloadServiceProvider,
      moshiProvider,
      prefsProvider);
  }

  /**
   * Fetches and assigns in a fixed order. A throwing provider leaves the earlier fields already
   * set and the later ones untouched. Calling this again fetches fresh values from every provider.
   */
  @Override
  public void injectMembers(BaseActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectImageDownloadService(instance, imageDownloadServiceProvider.get());
    injectMoshi(instance, moshiProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Plain assignment with no checks. A null instance raises a NullPointerException, and a null
   * value is stored as is.
   */
  public static void injectViewModelFactory(BaseActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectApiService(BaseActivity instance, FanService apiService) {
    instance.apiService = apiService;
  }

  public static void injectImageDownloadService(BaseActivity instance,
      ImageDownloadService imageDownloadService) {
    instance.imageDownloadService = imageDownloadService;
  }

  /**
   * Each setter overwrites what the field held, so a later injection replaces an earlier one.
   */
  public static void injectMoshi(BaseActivity instance, Moshi moshi) {
    instance.moshi = moshi;
  }

  public static void injectPrefs(BaseActivity instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
