package stats

data class IndexedEvent(val kind: Int)
