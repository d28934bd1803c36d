package extractor

interface TimestampConverter {
  fun toClampedSampleIndex(timeUs: Long): Long
}
