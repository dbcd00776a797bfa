// Stand-in for Koin 0.9's applicationContext { } module builder.
package org.koin.dsl.module

import org.koin.dsl.context.Context

fun applicationContext(init: Context.() -> Unit): () -> Context = { Context().apply(init) }
