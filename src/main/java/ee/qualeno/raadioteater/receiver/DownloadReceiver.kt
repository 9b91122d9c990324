/*
 * A broadcast receiver that filters incoming intents for DownloadManager's download-complete
 * action, and any other action falls straight through onReceive.
 */
package ee.qualeno.raadioteater.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadReceiver : BroadcastReceiver()  {
    override fun onReceive(context: Context?, intent: Intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
        }
    }
}
