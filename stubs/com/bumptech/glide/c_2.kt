// Stand-in for the host runtime's failure factory: wraps a throwable as a failed Result.
package com.bumptech.glide

object c_2 {
  @JvmStatic
  fun e(exception: Throwable): Any = Result.failure<Any?>(exception)
}
