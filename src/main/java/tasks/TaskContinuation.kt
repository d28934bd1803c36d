package tasks

interface TaskContinuation {
  fun retryWithFidReset(task: Task): Any?
}
