package si.telmetra.fan360.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideImageDownloadService$app_releaseFactory implements Factory<ImageDownloadService> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideImageDownloadService$app_releaseFactory(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ImageDownloadService get() {
    // Nothing is cached here, so every call asks the module for a new service unless a DoubleCheck
    // wrapper is used.
    return provideImageDownloadService$app_release(module, retrofitProvider.get());
  }

  public static DataModule_ProvideImageDownloadService$app_releaseFactory create(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideImageDownloadService$app_releaseFactory(module, retrofitProvider);
  }

  public static ImageDownloadService provideImageDownloadService$app_release(DataModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideImageDownloadService$app_release(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
