// Stand-in for Koin 0.9's startKoin for Android: registers the modules' definitions in the global registry.
// Properties are not used by this app. modules is List<*> (each a () -> Context) so Java can pass a List of raw Function0.
package org.koin.android.ext.android

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.Koin
import org.koin.log.Logger

fun startKoin(
    application: Application,
    modules: List<*>,
    extraProperties: Map<String, Any>,
    loadProperties: Boolean,
    logger: Logger
) {
    // extraProperties and loadProperties are ignored here, whereas Koin itself loads properties.
    Koin.start(application, modules.map { (it as Function0<*>)() as Context }, logger)
}
