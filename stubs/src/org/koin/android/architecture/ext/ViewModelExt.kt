// Stand-in for Koin 0.9's architecture viewModel(): the fragment's ViewModelStore keeps a model built from the registered definition.
package org.koin.android.architecture.ext

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import org.koin.dsl.context.Koin

object KoinViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = Koin.get(modelClass)
}

/**
 * Always uses the fragment's store, unlike Koin, which can also use the activity's.
 */
inline fun <reified T : ViewModel> Fragment.viewModel(): Lazy<T> =
    lazy { ViewModelProviders.of(this, KoinViewModelFactory).get(T::class.java) }
