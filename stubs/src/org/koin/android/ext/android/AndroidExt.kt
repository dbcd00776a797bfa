// Stand-in for Koin 0.9's startKoin for Android: registers the modules' definitions in the global registry.
// modules is List<*> (each a () -> Context) so Java can pass a List of raw Function0.
package org.koin.android.ext.android

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.Koin
import org.koin.log.Logger
import java.util.Properties

fun startKoin(
    application: Application,
    modules: List<*>,
    extraProperties: Map<String, Any>,
    loadProperties: Boolean,
    logger: Logger
) {
    Koin.properties.clear()
    if (loadProperties) runCatching {
        application.assets.open("koin.properties").use { s -> Properties().also { it.load(s) }.forEach { (k, v) -> Koin.properties[k.toString()] = v } }
    }
    Koin.properties.putAll(extraProperties)
    Koin.start(application, modules.map { (it as Function0<*>)() as Context }, logger)
}
