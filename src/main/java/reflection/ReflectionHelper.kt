package reflection

import java.lang.reflect.Constructor

object ReflectionHelper {
    /** Gives e.g. "a.B#B(int, java.lang.String)". */
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + "#" + constructor.declaringClass.simpleName +
            constructor.parameterTypes.joinToString(", ", "(", ")") { it.name }
}
