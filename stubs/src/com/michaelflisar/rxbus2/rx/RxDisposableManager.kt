// Stand-in for the RxBus2 event bus (not served here): subscriptions held under a key.
package com.michaelflisar.rxbus2.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RxDisposableManager {

    private val disposables = HashMap<Any, CompositeDisposable>()

    @JvmStatic
    fun addDisposable(key: Any, disposable: Disposable) {
        disposables.getOrPut(key) { CompositeDisposable() }.add(disposable)
    }

    @JvmStatic
    fun unsubscribe(key: Any) {
        disposables.remove(key)?.dispose()
    }
}
