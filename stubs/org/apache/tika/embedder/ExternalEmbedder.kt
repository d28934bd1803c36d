// Stands in for Apache Tika's ExternalEmbedder, whose a(in, out) copies a stream.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    fun a(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
