package push

import installations.InstallationsClient
import registration.RegistrationServer
import tasks.Task
import tasks.TaskSource
import java.io.IOException

class RegistrationRpc(@JvmField val idProvider: InstallationsClient, private val server: RegistrationServer, private val appId: String) {
    fun fetchToken(): Task {
        val source = TaskSource()
        try {
            source.setResult(server.register(idProvider.getId(), appId))
        } catch (e: IOException) {
            source.setException(e)
        }
        return source.task
    }
}
