package installations

import java.io.File
import java.util.UUID

class InstallationsClient(folder: File) {
    @JvmField val idStore = IdStore(File(folder, "installation_id"))

    fun getId(): String = idStore.readOrCreateId()
}

/** Keeps the installation id in a file; a new one is made when the file is missing. */
class IdStore(private val file: File) {
    fun getDataFile() = file

    fun readOrCreateId(): String {
        if (!file.exists()) file.writeText(UUID.randomUUID().toString())
        return file.readText()
    }
}
