/*
 * Models an operation's outcome as exactly one of three states: loaded data, a failure holding its
 * Throwable, or loading with optional progress, each built by a companion factory.
 */
package com.quametia.domain

sealed class Resource<T> {
    companion object {
        fun <T> success(data: T): Data<T> {
            return Data(data)
        }

        fun <T> error(error: Throwable): Error<T> {
            return Error(error)
        }

        /**
         * A progress object is attached only when both values differ from -1, so loading(5) gives
         * a null progress.
         */
        fun <T> loading(progress: Long = -1, max: Long = -1): Loading<T> {
            return Loading(
                if (progress != -1L && max != -1L) Loading.Progress(progress, max) else null
            )
        }
    }

    class Data<V>(val data: V): Resource<V>()
    class Error<V>(val error: Throwable): Resource<V>()
    class Loading<V>(val progress: Progress? = null): Resource<V>() {
        class Progress(val progress: Long, val max: Long)
    }
}
