/*
 * Builds the app's object graph from one DataModule and writes the resulting objects into
 * activities, fragments and view models. initialize wraps each DataModule factory in DoubleCheck,
 * so each object is created at most once per component and then reused. Providers are chained: the
 * OkHttpClient and Moshi feed the main Retrofit, which feeds FanService. The same client feeds a
 * second Retrofit behind ImageDownloadService, and the application feeds SharedPreferences. Each
 * inject method pulls from these cached providers and stores the values through members-injector
 * helpers, so every target shares the same instances, built lazily on first use.
 */
package si.telmetra.fan360.network;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import si.telmetra.fan360.ui.FanApplication;
import si.telmetra.fan360.ui.MainActivity;
import si.telmetra.fan360.ui.common.BaseActivity;
import si.telmetra.fan360.ui.common.BaseActivity_MembersInjector;
import si.telmetra.fan360.ui.common.BaseFragment;
import si.telmetra.fan360.ui.common.BaseFragment_MembersInjector;
import si.telmetra.fan360.ui.onboarding.RegistrationViewModel;
import si.telmetra.fan360.ui.viewmodel.BaseViewModel;
import si.telmetra.fan360.ui.viewmodel.BaseViewModel_MembersInjector;
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory;

public final class DaggerFanComponent implements FanComponent {
  /**
   * Each provider field is assigned once in initialize. Its first get() builds the value and later
   * calls return that same instance.
   */
  private Provider<FanApplication> provideApplication$app_releaseProvider;

  private Provider<ImageDownloadService> provideImageDownloadService$app_releaseProvider;

  private Provider<Retrofit> provideImageRetrofit$app_releaseProvider;

  private Provider<MoshiConverterFactory> provideMoshiConverterFactory$app_releaseProvider;

  private Provider<Moshi> provideMoshi$app_releaseProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_releaseProvider;

  private Provider<SharedPreferences> provideSharedPreferences$app_releaseProvider;

  private Provider<FanService> provideFanService$app_releaseProvider;

  private Provider<Retrofit> provideRetrofit$app_releaseProvider;

  private Provider<ViewModelFactory> provideViewModelFactory$app_releaseProvider;

  /**
   * Private, so a component is only made through Builder, which has already ensured the module is
   * non-null.
   */
  private DaggerFanComponent(DataModule dataModuleParam) {

    initialize(dataModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because create captures the provider object it is given. A provider passed in
   * must already be assigned, or null would be captured and a later get() would fail. For example,
   * provideMoshi is set before the converter factory takes it.
   */
  private void initialize(final DataModule dataModuleParam) {
    this.provideViewModelFactory$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideViewModelFactory$app_releaseFactory.create(dataModuleParam));

    this.provideOkHttpClient$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideOkHttpClient$app_releaseFactory.create(dataModuleParam));

    this.provideMoshi$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideMoshi$app_releaseFactory.create(dataModuleParam));

    // The converter factory and the injected Moshi come from the same cached Moshi, so JSON
    // settings match for API calls and direct use.
    this.provideMoshiConverterFactory$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideMoshiConverterFactory$app_releaseFactory.create(dataModuleParam, this.provideMoshi$app_releaseProvider));

    this.provideRetrofit$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideRetrofit$app_releaseFactory.create(dataModuleParam, this.provideOkHttpClient$app_releaseProvider, this.provideMoshiConverterFactory$app_releaseProvider));

    this.provideFanService$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideFanService$app_releaseFactory.create(dataModuleParam, this.provideRetrofit$app_releaseProvider));

    // The image Retrofit reuses the single OkHttpClient instance but gets no converter factory
    // from this graph.
    this.provideImageRetrofit$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideImageRetrofit$app_releaseFactory.create(dataModuleParam, this.provideOkHttpClient$app_releaseProvider));

    this.provideImageDownloadService$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideImageDownloadService$app_releaseFactory.create(dataModuleParam, this.provideImageRetrofit$app_releaseProvider));

    this.provideApplication$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideApplication$app_releaseFactory.create(dataModuleParam));

    // The first SharedPreferences request also triggers creation of the application object through
    // its own cached provider.
    this.provideSharedPreferences$app_releaseProvider = DoubleCheck.provider(DataModule_ProvideSharedPreferences$app_releaseFactory.create(dataModuleParam, this.provideApplication$app_releaseProvider));
  }

  /**
   * No members are injected into the application, so this call does nothing.
   */
  @Override
  public void inject(FanApplication target) {
  }

  @Override
  public void inject(BaseActivity target) {
    injectBaseActivity(target);
  }

  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  @Override
  public void inject(BaseFragment target) {
    injectBaseFragment(target);
  }

  @Override
  public void inject(BaseViewModel target) {
    injectBaseViewModel(target);
  }

  @Override
  public void inject(RegistrationViewModel target) {
    injectRegistrationViewModel(target);
  }

  /**
   * The first injection builds each dependency chain on demand. For example, the FanService get()
   * creates the OkHttpClient, Moshi, converter factory and Retrofit in turn, and later targets
   * receive those same objects.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectApiService(instance, this.provideFanService$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectImageDownloadService(instance, this.provideImageDownloadService$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectMoshi(instance, this.provideMoshi$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectPrefs(instance, this.provideSharedPreferences$app_releaseProvider.get());
    return instance;
  }

  /**
   * Uses the BaseActivity helpers, so only the five BaseActivity fields are set on a MainActivity.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectApiService(instance, this.provideFanService$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectImageDownloadService(instance, this.provideImageDownloadService$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectMoshi(instance, this.provideMoshi$app_releaseProvider.get());
    BaseActivity_MembersInjector.injectPrefs(instance, this.provideSharedPreferences$app_releaseProvider.get());
    return instance;
  }

  /**
   * Fragments receive the same five shared instances as activities. The different order only
   * changes which provider is built first when nothing exists yet.
   */
  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$app_releaseProvider.get());
    BaseFragment_MembersInjector.injectMoshi(instance, this.provideMoshi$app_releaseProvider.get());
    BaseFragment_MembersInjector.injectApiService(instance, this.provideFanService$app_releaseProvider.get());
    BaseFragment_MembersInjector.injectImageDownloadService(instance, this.provideImageDownloadService$app_releaseProvider.get());
    BaseFragment_MembersInjector.injectPrefs(instance, this.provideSharedPreferences$app_releaseProvider.get());
    return instance;
  }

  /**
   * View models get four values but no ViewModelFactory.
   */
  private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
    BaseViewModel_MembersInjector.injectPrefs(instance, this.provideSharedPreferences$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectMoshi(instance, this.provideMoshi$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectApiService(instance, this.provideFanService$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectImageDownloadService(instance, this.provideImageDownloadService$app_releaseProvider.get());
    return instance;
  }

  /**
   * Only the BaseViewModel fields are filled on a RegistrationViewModel.
   */
  private RegistrationViewModel injectRegistrationViewModel(RegistrationViewModel instance) {
    BaseViewModel_MembersInjector.injectPrefs(instance, this.provideSharedPreferences$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectMoshi(instance, this.provideMoshi$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectApiService(instance, this.provideFanService$app_releaseProvider.get());
    BaseViewModel_MembersInjector.injectImageDownloadService(instance, this.provideImageDownloadService$app_releaseProvider.get());
    return instance;
  }

  /**
   * Collects the single required DataModule before the component can be built.
   */
  public static final class Builder {
    private DataModule dataModule;

    private Builder() {
    }

    /**
     * A null module is rejected here with a NullPointerException, not later in build.
     */
    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public FanComponent build() {
      // Throws if dataModule(...) was never called, so the constructor always receives a module.
      Preconditions.checkBuilderRequirement(dataModule, DataModule.class);
      return new DaggerFanComponent(dataModule);
    }
  }
}
