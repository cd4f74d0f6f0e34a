package unnamed

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.elsano.farmaciabarata.MainActivity

/** MainActivity's WebChromeClient: the page's permission requests are handled by task 16. */
class PermissionHolder(val activity: MainActivity) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        activity.runOnUiThread(DispatchRunnable(16, this, request))
    }
}
