package util

object Numbers {
  /** Keeps value within [min, max]; when max is below min the result is min. */
  fun clamp(value: Long, min: Long, max: Long): Long = maxOf(min, minOf(value, max))
}
