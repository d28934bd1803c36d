/*
 * Carries one Long identifier, exposed as a Java field.
 */
package bridge

class StrongReferenceRelease(@JvmField val identifier: Long)
