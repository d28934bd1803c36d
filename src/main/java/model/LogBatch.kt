package model

class LogBatch(@JvmField val events: List<Map<String, Any?>>)
