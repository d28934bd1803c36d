package tasks

interface TaskCompleteListener {
  fun completeTask(task: Task)
}
