package result

class Outcome(@JvmField val value: Any?)
