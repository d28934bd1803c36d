/*
 * Handles one Intent passed to it.
 */
package bridge

import android.content.Intent

interface IntentHandler {
  fun handle(intent: Intent)
}
