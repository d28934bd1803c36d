package receive

import android.os.Build
import android.view.ContentInfo
import android.view.View

object ContentReceivers {
    /** Gives the part the view did not take, or null; below API 31 no receiver takes anything. */
    fun performReceive(view: View, payload: Any): Any? =
        if (Build.VERSION.SDK_INT >= 31) view.performReceiveContent(payload as ContentInfo) else payload
}
