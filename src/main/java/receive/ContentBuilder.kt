package receive

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): Any
}
