/*
 * Logs the text carried in the msgservice extra of each broadcast received.
 */
package dvms.easygo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * Receiver message tu service va ghi log
 */
class MessageReceiver extends BroadcastReceiver {
    final ActivityWindow window;

    MessageReceiver(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("msgservice");
        // A broadcast without that extra gives null, which is replaced by an empty string before
        // logging.
        if(message == null){
            message = "";
        }
        AppHelper.logInfo(message);
    }
}
