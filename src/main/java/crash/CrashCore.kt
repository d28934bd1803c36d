/*
 * Pairs a CrashController with whether data collection is enabled.
 */
package crash

class CrashCore(@JvmField val controller: CrashController, @JvmField val collectionEnabled: Boolean)
