package pl.quaderex.log;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import pl.quaderex.util.AndroidUtils;

public class LogCollector {

    /**
     * Logcat messages limit to send.
     */
    private static final int MAX_LOG_MESSAGE_LENGTH = 100000;

    /**
     * A line separator for constructing log entries.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Send log interface.
     */
    private LogSender mLogSender;

    /**
     * Collect and send log task.
     */
    private CollectLogTask mCollectLogTask;

    public LogCollector(LogSender logSender) {
        mLogSender = logSender;
    }

    /**
     * Collects and sends application log.
     */
    public void collectAndSendLog(Throwable uncaughtException) {
        // A crash leaves no room for a background task, so the log is collected and sent on the
        // calling thread. Without an exception the work runs in an AsyncTask with progress
        // callbacks.
        if (uncaughtException != null) {
            /* exception handling mode */
            StringBuilder log = collectLog();
            sendlog(log);
        } else {
            /* asynchronous sending log mode */
            mCollectLogTask = (CollectLogTask) new CollectLogTask().execute((Void) null);
        }
    }

    /**
     * Collects log from logcat.
     */
    protected StringBuilder collectLog() {
        StringBuilder log = new StringBuilder();
        Process process = null;

        try {
            String pidStr = String.valueOf(android.os.Process.myPid());

            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            // -d dumps the current buffer and exits, so the read loop below ends.
            commandLine.add("-d");

            String[] progArray = new String[commandLine.size()];
            commandLine.toArray(progArray);

            process = Runtime.getRuntime().exec(progArray);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // This is a substring match on the pid, e.g. pid 123 also keeps lines containing
                // 1234.
                if (line.contains(pidStr)) {
                    log.append(line);
                    log.append(LINE_SEPARATOR);
                }
            }

            // Trimming runs before the header is added, so the header does not count against the
            // limit.
            adjustLog(log);
            addAdditionalInfo(log);
        } catch (IOException e) {
            Log.e("collectLog() failed", e);
        } finally {
            // also closes the process's streams, and so the reader's
            if (process != null) {
                process.destroy();
            }
        }

        return log;
    }

    /**
     * Sends log using sender.
     */
    protected void sendlog(StringBuilder log) {
        // In async mode this runs on the background thread, so sendLog must work off the UI
        // thread.
        if (mLogSender != null) {
            mLogSender.sendLog(log.toString());
        }
    }

    /**
     * Constraint log size to limit.
     */
    private void adjustLog(StringBuilder log) {
        // Keeps the newest MAX_LOG_MESSAGE_LENGTH characters, e.g. a 150000-character log drops
        // its first 50000.
        int keepOffset = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);

        if (keepOffset > 0) {
            log.delete(0, keepOffset);
        }
    }

    /**
     * Adds additional information to collected log.
     */
    private void addAdditionalInfo(StringBuilder log) {
        String additionalInfo = prepareAdditionalInfo();

        // Inserts at index 0 run in reverse, giving: separator, info, three separators, log.
        log.insert(0, LINE_SEPARATOR);
        log.insert(0, LINE_SEPARATOR);
        log.insert(0, LINE_SEPARATOR);
        log.insert(0, additionalInfo);
        log.insert(0, LINE_SEPARATOR);
    }

    /**
     * Cancels collect log task.
     */
    public void cancellCollectTask() {
        if (mCollectLogTask != null) {
            // Interrupts the task, and onCancelled then runs instead of onPostExecute. The log may
            // already have been sent.
            mCollectLogTask.cancel(true);
            mCollectLogTask = null;
        }
    }

    /**
     * Prepares additional information for collected log.
     */
    private String prepareAdditionalInfo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("Date: %s", new Date())).append(LINE_SEPARATOR);
        buffer.append(String.format("Device: %s (%s)", AndroidUtils.getDeviceModel(), AndroidUtils.getDeviceVersion())).append(LINE_SEPARATOR);

        // Package details appear only when a sender supplies a context.
        if (mLogSender != null) {
            Context context = mLogSender.getContext();
            if (context != null) {
                buffer.append(String.format("Package name: %s", AndroidUtils.getAppPackageName(context))).append(LINE_SEPARATOR);
                buffer.append(String.format("Package version: %s", AndroidUtils.getAppVersion(context))).append(LINE_SEPARATOR);
                buffer.append(String.format("Package code version: %d", AndroidUtils.getAppCodeVersion(context))).append(LINE_SEPARATOR);
            }
        }

        return buffer.toString();
    }

    /**
     * LogCollector collect and send task.
     */
    private class CollectLogTask extends AsyncTask<Void, Void, StringBuilder> {
        @Override
        protected void onPreExecute() {
            if (mLogSender != null) {
                mLogSender.showProgressDialog();
            }
        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            StringBuilder log = collectLog();
            sendlog(log);
            return log;
        }

        /**
         * Both end callbacks clear the sender, so after an asynchronous run this collector no
         * longer has one: a later run collects the log with no dialog and no sender.
         */
        @Override
        protected void onCancelled() {
            if (mLogSender != null) {
                mLogSender.cancelProgressDialog();
            }
            mLogSender = null;
        }

        @Override
        protected void onPostExecute(StringBuilder log) {
            if (mLogSender != null) {
                mLogSender.dismissProgressDialog();
            }
            mLogSender = null;
        }
    }

    /**
     * Interface for log sending class.
     */
    public interface LogSender {

        /**
         * Sends log.
         * 
         * @param log collected log
         */
        void sendLog(String log);

        /**
         * Returns a context
         */
        Context getContext();

        /**
         * Show progress dialog.
         */
        void showProgressDialog();

        /**
         * Cancel progress dialog.
         */
        void cancelProgressDialog();

        /**
         * Dismiss progress dialog.
         */
        void dismissProgressDialog();
    }

}
