package push

import tasks.TaskSource

class IntentTask {
    @JvmField val completion = TaskSource()
}
