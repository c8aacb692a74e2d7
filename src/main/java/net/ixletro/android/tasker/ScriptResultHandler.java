package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the end of a JavaScriptlet test run started from ActionEdit's play button: done, error
 * (shown to the user) or timeout stop the run and show the play button again; console lines go to
 * the log.
 */
final class ScriptResultHandler extends Handler {
    private final ActionEdit edit;
    private final int argNo;

    ScriptResultHandler(ActionEdit edit, int argNo) {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.argNo = argNo;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 4:
                Logger.debug("ActionEdit", "js arg " + argNo + ": " + JavaScriptInterface.formatConsoleMessageForLog(edit, data));
                break;
            case 2:
                JavaScriptInterface.flashErrorBundle(edit, data);
                edit.stopJavaScript();
                break;
            case 1:
            case 3:
                edit.stopJavaScript();
                break;
            default:
                Logger.warn("ActionEdit", "script handler: unknown message " + msg.what);
                break;
        }
    }
}
