package inputcontent

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import compat.ContentInfoSource
import receive.ContentBuilder

/** Either the IME's content (info) or a builder of the ContentInfo handed to a view. */
class ContentHolder : ContentBuilder {
    @JvmField var info: ContentInfoSource? = null
    private lateinit var builder: ContentInfo.Builder

    constructor(info: ContentInfoSource) {
        this.info = info
    }

    constructor(clip: ClipData, source: Int) {
        builder = ContentInfo.Builder(clip, source)
    }

    override fun setLinkUri(uri: Uri?) {
        builder.setLinkUri(uri)
    }

    override fun setExtras(extras: Bundle?) {
        builder.setExtras(extras)
    }

    override fun build(): Any = builder.build()
}
