/*
 * A result that is one of three cases: a value, an error message, or a loading flag; loading
 * builds the Progress case.
 */
package com.syvetor.store.wooplazamode.utils.Saied

sealed class Outcome<T> {
    data class Success<T>(val data: T) : Outcome<T>()
    data class Failure<T>(val e: String) : Outcome<T>()
    data class Progress<T>(val loading: Boolean) : Outcome<T>()

    companion object {
        fun <T> loading(loading: Boolean): Outcome<T> = Progress(loading)
    }
}
