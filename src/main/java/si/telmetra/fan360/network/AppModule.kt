package si.telmetra.fan360.network

import android.app.Application

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Dagger module that provides the Application instance it was created with.
 */
@Module
class AppModule(var application: Application) {

    /**
     * Singleton scope hands every injection site the same Application this module was built with.
     */
    @Provides
    @Singleton
    internal fun providesApplication(): Application {
        return application
    }
}
