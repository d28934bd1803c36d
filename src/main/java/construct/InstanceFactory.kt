/*
 * Creates an instance on each call, which may be null.
 */
package construct

interface InstanceFactory {
    fun createInstance(): Any?
}
