/*
 * The shared instance looks up sun.misc.Unsafe's theUnsafe field by reflection once. allocate then
 * makes objects of a class with fields at default values and no constructor run.
 */
package construct

/** Creates instances without running a constructor, through sun.misc.Unsafe.allocateInstance. */
class InstanceAllocator private constructor() {
    private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    private val allocateInstance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

    fun allocate(type: Class<*>): Any = allocateInstance.invoke(unsafe, type)

    companion object {
        val shared = InstanceAllocator()
    }
}
