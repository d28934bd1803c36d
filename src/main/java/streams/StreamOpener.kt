package streams

import java.io.InputStream

interface StreamOpener {
    fun openStream(): InputStream
}
