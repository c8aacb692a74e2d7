/*
 * Installs a process-wide default uncaught-exception handler that logs the crash, writes a
 * timestamped crash.txt into the Tasker directory when external storage is available, and then
 * passes the exception on to whichever default handler was in place before. installHandler should
 * run after Logger is initialised; if it is not, it only writes an Android log error and still
 * installs. It skips installing when the current default is already a CrashHandler, so calling it
 * again does not chain a second instance.
 */
package net.ixletro.android.tasker;

import android.util.Log;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was the default before installation; uncaughtException hands every
     * exception on to it as its last step.
     */
    private Thread.UncaughtExceptionHandler previousHandler = null;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previousHandler = previous;
    }

    /**
     * Gives a printable thread name, so a null or empty name still shows up in the log, for
     * example as "<null>" or "<empty>".
     */
    private static String describeThread(Thread t) {
        String nameStr;
        String n = t.getName();
        if (n == null) {
            nameStr = "<null>";
        } else if (n.length() == 0) {
            nameStr = "<empty>";
        } else {
            nameStr = n;
        }
        return nameStr;
    }

    public static void installHandler(String tag) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exact class match means an installed CrashHandler is not wrapped again by a repeated
        // call.
        if (!previous.getClass().equals(CrashHandler.class)) {
            if (Logger.isInitialized()) {
                Logger.log(tag, "install new handler for thread " + describeThread(Thread.currentThread()));
            } else {
                Log.e(tag, "exception handler should be installed after log init");
            }
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logException("MyUEH", "exception in thread " + describeThread(thread), throwable);
        // Any failure while writing the file is caught and only logged, so the exception still
        // reaches the previous handler below.
        try {
            if (TaskerUtils.getExternalStorageDir() != null) {
                File file = new File(TaskerUtils.getTaskerDir(), "crash.txt");
                // the Tasker dir may not exist yet on a new install
                TaskerUtils.mkdirIfNeeded(file.getParentFile(), false);
                // The file holds three parts: a formatted time line, the throwable's message (the
                // text "null" when it has none, through string concatenation), then the stack
                // trace.
                TaskerUtils.writeStringToFile(Clock.formatTime(System.currentTimeMillis()) + "\n" + throwable.getMessage() + "\n" + Logger.stackTraceToString(throwable), file, false);
            }
        } catch (Exception e) {
            Logger.logError("MyUEH", "uncaughtException: failed to write stack trace (probably permission problem)");
        }
        // Runs after logging and the file attempt, whether or not the write succeeded.
        this.previousHandler.uncaughtException(thread, throwable);
    }
}
