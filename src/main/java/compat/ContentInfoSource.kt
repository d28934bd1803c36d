/*
 * Describes a content item: a permission request, its description, content uri, optional link uri
 * and the wrapped object.
 */
package compat

import android.content.ClipDescription
import android.net.Uri

interface ContentInfoSource {
    fun requestPermission()
    fun unwrap(): Any?
    fun getDescription(): ClipDescription
    fun getContentUri(): Uri
    fun getLinkUri(): Uri?
}
