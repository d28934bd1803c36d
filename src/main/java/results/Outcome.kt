package results

class Outcome(@JvmField val value: Any?)
