/*
 * Queues file downloads and runs them one by one on a single low-priority worker thread. Each URL
 * is read into a temporary file, which is then copied to its destination. Callers share one
 * reference-counted instance and add items through download or downloadToAplicationDestination.
 * They receive DownloadListener callbacks on the worker thread. The queue and the cancel and stop
 * flags are shared between caller threads and the worker and are guarded by the worker thread
 * object's monitor. Each dequeued item ends in exactly one of finished, canceled or error, and
 * each of those three paths deletes the item's temporary file.
 */
package pl.quaderex.kdm;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Queue;

import pl.quaderex.log.Log;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * All callbacks run on the download thread, not on the thread that queued the item. Progress
     * percent goes 0-90 while downloading and 90-100 while copying. An error reports only a Result
     * code.
     */
    public interface DownloadListener {
        void onDownloadStart(String src, int size);

        void onDownloadProgress(String src, int percent);

        /**
         * size is the number of bytes read from the network in the last attempt, not the size of
         * the destination file.
         */
        void onDownloadFinished(String src, int size);

        void onDownloadCanceled(String src);

        void onDownloadError(int error);
    }

    /**
     * OK and CANCELED are non-negative and every error code is negative. Only non-OK codes other
     * than CANCELED reach onDownloadError.
     */
    public static class Result {
        public static final int OK = 0;
        public static final int CANCELED = 1;
        public static final int ERROR_UNKNOWN = -1;
        public static final int ERROR_OUTPUT_FILE_OPEN = -2;
        public static final int ERROR_TMP_FILE_READ = -3;
        public static final int ERROR_TMP_FILE_WRITE = -4;
        public static final int ERROR_TMP_FILE_OPEN = -5;
        public static final int ERROR_URL_READ = -6;
        public static final int ERROR_INPUT_FILE_OPEN = -7;
        public static final int ERROR_URL_OPEN = -8;
        public static final int ERROR_FILE_SIZE = -9;
    }

    private static DownloadManager sInstance;
    /**
     * Incremented by each getInstance and decremented by each releaseInstance. The instance and
     * its worker thread live while this stays above zero.
     */
    private static int sInstanceCount;

    private final DownloadThread mDownloadThread;
    private final File mTempDir;

    /**
     * Example: two getInstance calls followed by one release leave the count at 1 and the thread
     * running. A second release stops it, and the next getInstance builds a fresh instance with a
     * new thread.
     */
    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (sInstance == null) {
                sInstance = new DownloadManager();
            }
            sInstanceCount++;
        }
        return sInstance;
    }

    /**
     * The count is clamped at zero so extra releases cannot drive it negative. Reaching zero stops
     * the worker and drops the instance.
     */
    public static void releaseInstance() {
        synchronized (DownloadManager.class) {
            sInstanceCount--;
            if (sInstanceCount <= 0) {
                sInstanceCount = 0;
                if (sInstance != null) {
                    sInstance.release();
                }
                sInstance = null;
            }
        }
    }

    /**
     * A plain file named temp is deleted and replaced by a directory. The mkdirs result is only
     * logged, so a failure shows up later as the RuntimeException thrown by download when
     * createTempFile fails.
     */
    private DownloadManager() {
        boolean mkdir = false;

        mDownloadThread = new DownloadThread();
        mTempDir = new File(Environment.getExternalStorageDirectory(), "temp");
        if (mTempDir.exists()) {
            if (mTempDir.isDirectory() == false) {
                mTempDir.delete();
                mkdir = true;
            }
        } else {
            mkdir = true;
        }
        if (mkdir) {
            boolean success = mTempDir.mkdirs();
            Log.d(TAG, "create \"temp\" directory: success=" + success);
        }

        // Because the thread starts here, it is already waiting on the empty queue when
        // getInstance returns.
        mDownloadThread.setPriority(Thread.MIN_PRIORITY);
        mDownloadThread.start();
    }

    private void release() {
        mDownloadThread.stopThread();
    }

    /**
     * dst is relative to the external storage root, e.g. "a/b.bin" becomes <root>/a/b.bin. The
     * temp file is created right away on the caller's thread, so failing to create it throws here
     * instead of reaching the listener. A negative srcSize means the size is unknown and turns off
     * the size check. A positive srcTimestamp becomes the destination's modification time.
     */
    public void download(String src, int srcSize, long srcTimestamp, String dst, DownloadListener downloadListener) {
        if ((src == null) || (dst == null)) {
            throw new IllegalArgumentException();
        }
        File dstFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dst);
        File tmpFile;
        try {
            tmpFile = File.createTempFile("quaderex", ".tmp", getTempDir());
        } catch (IOException e) {
            Log.e(e);
            throw new RuntimeException("Can not create temporary file");
        }
        DownloadItem downloadItem = new DownloadItem(src, srcSize, srcTimestamp, dstFile, tmpFile, downloadListener);
        mDownloadThread.queueItem(downloadItem);
    }

    /**
     * Same as download, except that dst is used as the path exactly as given instead of being
     * placed under external storage.
     */
    public void downloadToAplicationDestination(String src, int srcSize, long srcTimestamp, String dst, DownloadListener downloadListener) {
        if ((src == null) || (dst == null)) {
            throw new IllegalArgumentException();
        }
        File dstFile = new File(dst);
        File tmpFile;
        try {
            tmpFile = File.createTempFile("quaderex", ".tmp", getTempDir());
        } catch (IOException e) {
            Log.e(e);
            throw new RuntimeException("Can not create temporary file");
        }
        DownloadItem downloadItem = new DownloadItem(src, srcSize, srcTimestamp, dstFile, tmpFile, downloadListener);
        mDownloadThread.queueItem(downloadItem);
    }

    /**
     * Returns true only when the path names an existing regular file and it was deleted. Null
     * paths and directories give false.
     */
    public boolean delete(String file) {
        if (file != null) {
            File f = new File(file);
            if (f.isFile()) {
                return f.delete();
            }
        }
        return false;
    }

    /**
     * Runs synchronously on the caller's thread, outside the download queue. Exceptions from copy
     * reach the caller.
     */
    public void copyFile(String src, String dst) throws Exception {
        if ((src == null) || (dst == null)) {
            throw new IllegalArgumentException();
        }
        copy(src, dst);
    }

    /**
     * Affects only the item in progress, because the flag is reset whenever the next item is
     * taken. If the running item ends as CANCELED, every still-queued item is dropped without any
     * callback.
     */
    public void cancel() {
        mDownloadThread.cancel();
    }

    public File getTempDir() {
        return mTempDir;
    }

    /**
     * These hooks run on the worker thread, and each deletes the temp file before notifying the
     * listener.
     */
    protected void onDownloadError(DownloadItem downloadItem, int error) {
        downloadItem.tmpFile.delete();
        DownloadListener dl = downloadItem.mDownloadListener;
        if (dl != null) {
            dl.onDownloadError(error);
        }
    }

    protected void onDownloadStart(DownloadItem downloadItem) {
        DownloadListener dl = downloadItem.mDownloadListener;
        if (dl != null) {
            dl.onDownloadStart(downloadItem.srcUrl, downloadItem.srcSize);
        }
    }

    /**
     * The timestamp is applied before the listener runs, so the listener already sees the final
     * modification time.
     */
    protected void onDownloadFinished(DownloadItem downloadItem, int size) {
        if (downloadItem.srcTimestamp > 0) {
            downloadItem.dstFile.setLastModified(downloadItem.srcTimestamp);
        }
        downloadItem.tmpFile.delete();
        DownloadListener dl = downloadItem.mDownloadListener;
        if (dl != null) {
            dl.onDownloadFinished(downloadItem.srcUrl, size);
        }
    }

    protected void onDownloadCancelled(DownloadItem downloadItem) {
        downloadItem.tmpFile.delete();
        DownloadListener dl = downloadItem.mDownloadListener;
        if (dl != null) {
            dl.onDownloadCanceled(downloadItem.srcUrl);
        }
    }

    protected void onDownloadProgress(DownloadItem downloadItem, int progress) {
        DownloadListener dl = downloadItem.mDownloadListener;
        if (dl != null) {
            dl.onDownloadProgress(downloadItem.srcUrl, progress);
        }
    }


    /**
     * Creates missing parent directories, then copies until read returns no bytes. The output
     * stream is closed before the input, and errors while closing are ignored.
     */
    private static void copy(String source, String destination) throws Exception {
        File srcFile = new File(source);
        File dstFile = new File(destination);
        InputStream is = null;
        OutputStream os = null;
        File dir = dstFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            is = new BufferedInputStream(new FileInputStream(srcFile), 8192);
            os = new BufferedOutputStream(new FileOutputStream(dstFile), 8192);
            byte[] buffer = new byte[8192];
            int ret = -1;
            while ((ret = is.read(buffer)) > 0) {
                os.write(buffer, 0, ret);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private class DownloadThread extends Thread {
        private static final int BUFFER_SIZE = 1024;

        /**
         * Written by downloadFile and read by run, both only on the worker thread.
         */
        private int mLastDownloadedSize;
        private boolean mStop;
        /**
         * volatile because cancel() sets it from other threads while the transfer loops read it
         * without holding the lock.
         */
        private volatile boolean mCancelItem;
        protected final Queue<DownloadItem> mDownloadQueue = new LinkedList<DownloadItem>();

        @Override
        public void run() {
            Log.v(TAG, "DownloadThread: start");

            while (!mStop) {
                DownloadItem downloadItem;

                synchronized (this) {
                    // wait() releases the monitor until queueItem or stopThread calls notify.
                    // mStop is checked after waking, so stopping wins over items still queued.
                    if (mDownloadQueue.size() <= 0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }

                    if (mStop) {
                        break;
                    }

                    downloadItem = mDownloadQueue.poll();
                    // Reset for every item, so a cancel() issued before this point is discarded.
                    mCancelItem = false;
                }

                onDownloadStart(downloadItem);
                int result = download(downloadItem);

                if (result == Result.OK) {
                    onDownloadFinished(downloadItem, mLastDownloadedSize);
                } else if (result == Result.CANCELED) {
                    // Locked because queueItem may add items from another thread at the same time.
                    synchronized (this) {
                        mDownloadQueue.clear();
                    }
                    onDownloadCancelled(downloadItem);
                } else {
                    onDownloadError(downloadItem, result);
                }
            }

            Log.v(TAG, "DownloadThread: stop");
        }

        public void stopThread() {
            synchronized (this) {
                // Also raises the cancel flag so an in-flight transfer stops at its next check
                // instead of running to the end.
                mCancelItem = true;
                mStop = true;
                notify();
            }
        }

        public void cancel() {
            synchronized (this) {
                mCancelItem = true;
            }
        }

        public void queueItem(DownloadItem downloadItem) {
            synchronized (this) {
                mDownloadQueue.add(downloadItem);
                notify();
            }
        }

        /**
         * retry starts at 3, so the loop runs with 2, 1 and 0: at most three attempts. Each
         * attempt reopens the temp file and overwrites what came before. The copy runs only after
         * a successful download, and a canceled copy deletes the partial destination.
         */
        private int download(DownloadItem downloadItem) {
            if (downloadItem != null) {
                int result = Result.OK;
                int retry = 3;
                // only a size mismatch is retried
                while (--retry >= 0) {
                    result = downloadFile(downloadItem);
                    if ((result == Result.OK) || (result != Result.ERROR_FILE_SIZE)) {
                        break;
                    }
                }
                if (result == Result.OK) {
                    result = copyFile(downloadItem);
                    if (result == Result.CANCELED) {
                        downloadItem.dstFile.delete();
                    }
                }
                return result;
            }
            return Result.ERROR_UNKNOWN;
        }

        private void publishProgress(DownloadItem downloadItem, int percent) {
            onDownloadProgress(downloadItem, percent);
        }

        /**
         * Each I/O stage sets its own code before rethrowing, and the outer catch keeps that code.
         * Exceptions outside those stages, such as from new URL, become ERROR_UNKNOWN.
         */
        private int downloadFile(DownloadItem downloadItem) {
            String srcUrl = downloadItem.srcUrl;
            int srcSize = downloadItem.srcSize;
            File dst = downloadItem.tmpFile;
            InputStream is = null;
            OutputStream os = null;
            int result = Result.OK;
            // Reset so a failed attempt does not report the byte count of an earlier attempt.
            mLastDownloadedSize = 0;
            try {
                int ret = -1;
                byte[] buffer = new byte[BUFFER_SIZE];
                int downloaded = 0;
                int size = 0;
                int percent = -1;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(dst), 8192);
                } catch (IOException e) {
                    result = Result.ERROR_TMP_FILE_OPEN;
                    throw e;
                }
                URL url = new URL(srcUrl);
                try {
                    URLConnection con = url.openConnection();
                    // Both timeouts are 10000 ms.
                    con.setConnectTimeout(CONECTION_TIME_OUT);
                    con.setReadTimeout(READ_TIME_OUT);
                    is = new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
                } catch (IOException e) {
                    result = Result.ERROR_URL_OPEN;
                    throw e;
                }
                // With a negative srcSize, the total is taken from available(), which counts only
                // the bytes readable without blocking.
                if (srcSize >= 0) {
                    size = srcSize;
                } else {
                    size = is.available();
                }
                while (true) {
                    try {
                        ret = is.read(buffer);
                    } catch (IOException e) {
                        result = Result.ERROR_URL_READ;
                        throw e;
                    }
                    if (ret <= 0) {
                        break;
                    }
                    downloaded += ret;
                    try {
                        os.write(buffer, 0, ret);
                        // downloading covers 0-90% of the progress, copying the rest
                        int p = (int) (downloaded * 90f / size);
                        // Example: size 1000, after 500 bytes p = (int)(500 * 90 / 1000) = 45. A
                        // callback fires only when this integer changes.
                        if (p != percent) {
                            percent = p;
                            publishProgress(downloadItem, percent);
                        }
                    } catch (IOException e) {
                        result = Result.ERROR_TMP_FILE_WRITE;
                        throw e;
                    }
                    // Checked after each buffer is written, so a cancel can let up to BUFFER_SIZE
                    // more bytes through.
                    if (mCancelItem) {
                        break;
                    }
                }
                mLastDownloadedSize = downloaded;
                // Applies only when the size is known. Example: srcSize 1000 and 990 bytes read
                // gives ERROR_FILE_SIZE, which download retries.
                if ((downloadItem.srcSize >= 0) && (downloaded != downloadItem.srcSize)) {
                    result = Result.ERROR_FILE_SIZE;
                    Log.e(TAG, "incorrect file size: " + downloadItem.srcUrl);
                }
            } catch (Exception e) {
                Log.e(e);
                if (result == Result.OK) {
                    result = Result.ERROR_UNKNOWN;
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            // A cancel replaces any other result, including errors.
            if (mCancelItem) {
                result = Result.CANCELED;
            }
            return result;
        }

        /**
         * result starts at ERROR_UNKNOWN, so an exception after both streams open returns that
         * code.
         */
        private int copyFile(DownloadItem downloadItem) {
            File srcFile = downloadItem.tmpFile;
            File dstFile = downloadItem.dstFile;
            int dstSize = downloadItem.srcSize;
            InputStream is = null;
            OutputStream os = null;
            int result = Result.ERROR_UNKNOWN;
            File dir = dstFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                int size = 0;
                int ret = -1;
                byte[] buffer = new byte[8192];
                int copied = 0;
                int percent = -1;
                try {
                    is = new BufferedInputStream(new FileInputStream(srcFile), 8192);
                } catch (IOException e) {
                    result = Result.ERROR_TMP_FILE_OPEN;
                    throw e;
                }
                try {
                    os = new BufferedOutputStream(new FileOutputStream(dstFile), 8192);
                } catch (IOException e) {
                    result = Result.ERROR_OUTPUT_FILE_OPEN;
                    throw e;
                }
                if (dstSize >= 0) {
                    size = dstSize;
                } else {
                    size = is.available();
                }
                // The flag is checked before each read, so a cancel stops the copy at a buffer
                // boundary.
                while (!mCancelItem && ((ret = is.read(buffer)) > 0)) {
                    os.write(buffer, 0, ret);
                    copied += ret;
                    // Example: 500 of 1000 bytes copied gives 90 + 5 = 95, and a complete copy
                    // gives 100.
                    int p = 90 + (int) (copied * 10f / size);
                    if (p != percent) {
                        percent = p;
                        publishProgress(downloadItem, percent);
                    }

                }
                result = mCancelItem ? Result.CANCELED : Result.OK;
            } catch (Exception e) {
                Log.e(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * Timeouts in milliseconds, passed to URLConnection.
     */
    private static final int CONECTION_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 10000;

    /**
     * Immutable per-request record, built on the caller's thread and passed to the worker through
     * the queue.
     */
    private static class DownloadItem {
        public final String srcUrl;
        public final int srcSize;
        public final long srcTimestamp;
        public final File dstFile;
        public final File tmpFile;
        public final DownloadListener mDownloadListener;

        public DownloadItem(String src, int srcSize, long srcTimestamp, File dst, File tmp, DownloadListener downloadListener) {
            this.srcUrl = src;
            this.srcSize = srcSize;
            this.srcTimestamp = srcTimestamp;
            this.dstFile = dst;
            this.tmpFile = tmp;
            this.mDownloadListener = downloadListener;
        }
    }
}
