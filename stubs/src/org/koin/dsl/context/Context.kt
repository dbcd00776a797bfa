// Stand-in for Koin 0.9's module DSL: a Context collects definitions, Koin is the one global registry.
package org.koin.dsl.context

import android.app.Application
import org.koin.log.Logger

class Context {
    val definitions = ArrayList<Definition<*>>()

    inline fun <reified T : Any> bean(noinline create: Context.() -> T) {
        definitions += Definition(T::class.java, true, this, create)
    }

    inline fun <reified T : Any> factory(noinline create: Context.() -> T) {
        definitions += Definition(T::class.java, false, this, create)
    }

    inline fun <reified T : Any> viewModel(noinline create: Context.() -> T) = factory(create)

    inline fun <reified T : Any> get(): T = Koin.get(T::class.java)

    fun androidApplication(): Application = Koin.application ?: error("Koin is not started")
}

class Definition<T : Any>(val type: Class<T>, val single: Boolean, val context: Context, val create: Context.() -> T)

object Koin {
    var application: Application? = null
    var logger: Logger? = null
    private val definitions = HashMap<Class<*>, Definition<*>>()
    private val singles = HashMap<Class<*>, Any>()

    @Synchronized
    fun start(app: Application, contexts: List<Context>, log: Logger) {
        application = app
        logger = log
        definitions.clear()
        singles.clear()
        // Definitions are keyed by type alone, so a later definition of a type replaces an earlier
        // one, unlike Koin, which also keys by name.
        contexts.flatMap { it.definitions }.forEach { definitions[it.type] = it }
        log.log("[init] ${definitions.size} definitions")
    }

    @Synchronized
    fun <T> get(type: Class<T>): T {
        val d = definitions[type] ?: error("No definition for ${type.name}")
        val made = if (d.single) singles.getOrPut(type) { d.create(d.context) } else d.create(d.context)
        logger?.debug("[resolve] ${type.name}")
        return type.cast(made)
    }
}
