package common

/** Two values handed on together; [kind] says what they are and is not kept. */
class ValueBox(@JvmField val value: Any?, @JvmField val other: Any?, kind: Int)
