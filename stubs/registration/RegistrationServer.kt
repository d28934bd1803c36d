// Stand-in for the push registration server: issues tokens per installation id, refusing an id that another app holds.
package registration

import java.io.IOException
import java.util.UUID

class RegistrationServer {
    private val owners = HashMap<String, String>()

    @Synchronized
    fun register(fid: String, appId: String): String {
        if (owners.getOrPut(fid) { appId } != appId) throw IOException("FID_ALREADY_USED: $fid")
        return fid + ":" + UUID.randomUUID()
    }
}
