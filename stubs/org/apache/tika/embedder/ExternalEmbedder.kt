// Stands in for Apache Tika's ExternalEmbedder, whose copy(in, out) copies a stream.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    fun copy(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
