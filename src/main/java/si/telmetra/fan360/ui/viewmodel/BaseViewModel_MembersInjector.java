/*
 * Writes four dependencies into fields of a BaseViewModel: SharedPreferences, Moshi, FanService
 * and ImageDownloadService. The instance holds one Provider per dependency. injectMembers fetches
 * each value in that order and hands it to a public static setter. Injectors for view-model
 * subclasses, such as RegistrationViewModel's, call these setters to fill the same inherited
 * fields. Because the fields are assigned directly from this class, they can be neither private
 * nor final.
 */
package si.telmetra.fan360.ui.viewmodel;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.telmetra.fan360.network.FanService;
import si.telmetra.fan360.network.ImageDownloadService;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<FanService> apiServiceProvider;

  private final Provider<ImageDownloadService> imageDownloadServiceProvider;

  /**
   * Providers are stored without being resolved, so no dependency is created until injectMembers
   * runs.
   */
  public BaseViewModel_MembersInjector(Provider<SharedPreferences> prefsProvider,
      Provider<Moshi> moshiProvider, Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider) {
    this.prefsProvider = prefsProvider;
    this.moshiProvider = moshiProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.imageDownloadServiceProvider = imageDownloadServiceProvider;
  }

  public static MembersInjector<BaseViewModel> create(
      Provider<SharedPreferences> prefsProvider, Provider<Moshi> moshiProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider) {
    return new BaseViewModel_MembersInjector(
      prefsProvider,
      moshiProvider,
      apiServiceProvider,
      imageDownloadServiceProvider);
  }

  /**
   * Writes the fields in the listed order. If one get throws, the fields before it stay set and
   * the later ones keep their previous values.
   */
  @Override
  public void injectMembers(BaseViewModel instance) {
    injectPrefs(instance, prefsProvider.get());
    injectMoshi(instance, moshiProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectImageDownloadService(instance, imageDownloadServiceProvider.get());
  }

  /**
   * Plain assignment. A null instance throws a NullPointerException, a null value is stored as
   * given, and any earlier value is overwritten.
   */
  public static void injectPrefs(BaseViewModel instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectMoshi(BaseViewModel instance, Moshi moshi) {
    instance.moshi = moshi;
  }

  public static void injectApiService(BaseViewModel instance, FanService apiService) {
    instance.apiService = apiService;
  }

  public static void injectImageDownloadService(BaseViewModel instance,
      ImageDownloadService imageDownloadService) {
    instance.imageDownloadService = imageDownloadService;
  }
}
