package request

import model.LogBatch
import java.net.URL

class BackendRequest(@JvmField val url: URL, @JvmField val apiKey: String?, @JvmField val body: LogBatch)
