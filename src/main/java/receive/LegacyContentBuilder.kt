package receive

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

/** Below API 31, where the platform has no ContentInfo, the builder itself is the payload. */
class LegacyContentBuilder : ContentBuilder {
    lateinit var clip: ClipData
    var source = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}
