package extractor

class StreamMetadata(val sampleRate: Int, val totalSamples: Long)
