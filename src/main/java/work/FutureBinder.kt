package work

import collect.Element
import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.ListenableFuture

/** A future whose outcome is bound from another future or a value. */
class FutureBinder : AbstractFuture<Any?>() {
    fun bindFuture(future: ListenableFuture<*>) {
        setFuture(future)
    }

    fun bindValue(value: Element) {
        set(value)
    }
}
