/*
 * Implements ContentInfoSource by forwarding each call to the wrapped InputContentInfo; unwrap
 * returns that object itself.
 */
package compat

import android.net.Uri
import android.view.inputmethod.InputContentInfo

class PlatformContentInfo(private val info: InputContentInfo) : ContentInfoSource {
    override fun requestPermission() = info.requestPermission()
    override fun unwrap(): Any? = info
    override fun getDescription() = info.description
    override fun getContentUri() = info.contentUri
    override fun getLinkUri(): Uri? = info.linkUri
}
