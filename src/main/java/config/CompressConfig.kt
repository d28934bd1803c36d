/*
 * A process-wide debug flag, false until set, exposed as a static Java field.
 */
package config

object CompressConfig {
  @JvmField var debug = false
}
