package model

import org.json.JSONObject
import java.io.Reader

class LogResponse(@JvmField val waitMillis: Long) {
    companion object {
        fun parse(reader: Reader) = LogResponse(JSONObject(reader.readText()).getLong("nextRequestWaitMillis"))
    }
}
