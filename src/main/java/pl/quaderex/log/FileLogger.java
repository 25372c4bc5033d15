/*
 * Logger implementation that writes records through java.util.logging to a file instead of logcat.
 * The constructor attaches a file handler. Each severity method then maps to a logging level:
 * verbose to FINER, debug to FINE, info to INFO, warning to WARNING and error to SEVERE.
 */
package pl.quaderex.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;

public class FileLogger implements Logger {

    /**
     * Maximum log size (in bytes).
     */
    private static final int LOG_SIZE = 1048576;
    
    private final java.util.logging.Logger mLogger;
    
    public FileLogger(String fileName) {
        // getLogger returns the same named instance on every call, so each FileLogger constructed
        // adds another handler to one shared logger, and every attached file receives each record.
        mLogger = java.util.logging.Logger.getLogger("FileLogger");
        // Level.ALL lets the logger pass every record, including FINER and FINE, on to its
        // handlers.
        mLogger.setLevel(Level.ALL);

        try {
            // A size limit of 1048576 bytes with a count of 1 keeps a single file, and the final
            // true appends to an existing file instead of overwriting it.
            FileHandler handler = new FileHandler(fileName, LOG_SIZE, 1, true);
            mLogger.addHandler(handler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags are ignored here, but the two-argument methods still put their tag into the message
     * text.
     */
    @Override
    public void setTag(String tag) {        
    }

    @Override
    public void v(String msg) {
        mLogger.log(Level.FINER, msg);
    }

    @Override
    public void v(String tag, String msg) {
        mLogger.log(Level.FINER, String.format("%s: %s", tag, msg));
    }

    @Override
    public void v(Throwable t) {
        // The record carries the throwable with a null message.
        mLogger.log(Level.FINER, null, t);
    }

    @Override
    public void v(String msg, Throwable t) {
        mLogger.log(Level.FINER, msg, t);   
    }

    @Override
    public void d(String msg) {
        mLogger.log(Level.FINE, msg);
    }

    @Override
    public void d(String tag, String msg) {
        mLogger.log(Level.FINE, String.format("%s: %s", tag, msg));
    }

    @Override
    public void d(Throwable t) {
        mLogger.log(Level.FINE, null, t);
    }

    @Override
    public void d(String msg, Throwable t) {
        mLogger.log(Level.FINE, msg, t);
    }

    @Override
    public void i(String msg) {
        mLogger.log(Level.INFO, msg);
    }

    @Override
    public void i(String tag, String msg) {
        mLogger.log(Level.INFO, String.format("%s: %s", tag, msg));
    }

    @Override
    public void i(Throwable t) {
        mLogger.log(Level.INFO, null, t);
    }

    @Override
    public void i(String msg, Throwable t) {
        mLogger.log(Level.INFO, msg, t);
    }

    @Override
    public void w(String msg) {
        mLogger.log(Level.WARNING, msg);
    }

    @Override
    public void w(String tag, String msg) {
        mLogger.log(Level.WARNING, String.format("%s: %s", tag, msg));
    }

    @Override
    public void w(Throwable t) {
        mLogger.log(Level.WARNING, null, t);
    }

    @Override
    public void w(String msg, Throwable t) {
        mLogger.log(Level.WARNING, msg, t);
    }

    @Override
    public void e(String msg) {
        mLogger.log(Level.SEVERE, msg); 
    }

    @Override
    public void e(String tag, String msg) {
        mLogger.log(Level.SEVERE, String.format("%s: %s", tag, msg));
    }

    @Override
    public void e(Throwable t) {
        mLogger.log(Level.SEVERE, null, t);
    }

    @Override
    public void e(String msg, Throwable t) {
        mLogger.log(Level.SEVERE, msg, t);
    }
}
