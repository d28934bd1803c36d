package result

enum class Empty { INSTANCE }
