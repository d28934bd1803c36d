/*
 * Carries a backend answer's status code, an optional location URL and a wait in milliseconds, as
 * plain Java fields.
 */
package app.dispatch

import java.net.URL

class BackendResponse(@JvmField val code: Int, @JvmField val location: URL?, @JvmField val waitMillis: Long)
