/*
 * Injects RegistrationViewModel with four dependencies: SharedPreferences, Moshi, FanService and
 * ImageDownloadService. It keeps one Provider for each. In injectMembers it resolves them in that
 * order and writes the values through the static setters of BaseViewModel_MembersInjector, so the
 * fields it fills are those RegistrationViewModel inherits from BaseViewModel. No view-model
 * factory is held, unlike the activity and fragment injectors.
 */
package si.telmetra.fan360.ui.onboarding;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.telmetra.fan360.network.FanService;
import si.telmetra.fan360.network.ImageDownloadService;
import si.telmetra.fan360.ui.viewmodel.BaseViewModel_MembersInjector;

public final class RegistrationViewModel_MembersInjector implements MembersInjector<RegistrationViewModel> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<FanService> apiServiceProvider;

  private final Provider<ImageDownloadService> imageDownloadServiceProvider;

  public RegistrationViewModel_MembersInjector(Provider<SharedPreferences> prefsProvider,
      Provider<Moshi> moshiProvider, Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider) {
    this.prefsProvider = prefsProvider;
    this.moshiProvider = moshiProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.imageDownloadServiceProvider = imageDownloadServiceProvider;
  }

  /**
   * Forwards the four providers unchanged, in constructor order.
   */
  public static MembersInjector<RegistrationViewModel> create(
      Provider<SharedPreferences> prefsProvider, Provider<Moshi> moshiProvider,
      Provider<FanService> apiServiceProvider,
      Provider<ImageDownloadService> imageDownloadServiceProvider) {
    return new RegistrationViewModel_MembersInjector(
      prefsProvider,
      moshiProvider,
      apiServiceProvider,
      imageDownloadServiceProvider);
  }

  /**
   * Each call fetches fresh values from every provider. A throwing get leaves the earlier fields
   * set and the later ones unchanged.
   */
  @Override
  public void injectMembers(RegistrationViewModel instance) {
    BaseViewModel_MembersInjector.injectPrefs(instance, prefsProvider.get());
    BaseViewModel_MembersInjector.injectMoshi(instance, moshiProvider.get());
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    BaseViewModel_MembersInjector.injectImageDownloadService(instance, imageDownloadServiceProvider.get());
  }
}
