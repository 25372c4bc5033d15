/*
 * Static logging facade that filters calls by a fixed level and forwards them to one shared
 * Logger. getLogger creates an AndroidLogger with TAG on first use unless setLogger has installed
 * another, so callers can swap in a FileLogger before logging. Each method runs only when LEVEL is
 * at least its own level.
 */
package pl.quaderex.log;

public class Log {

    public static final String TAG = "QuadeRex";
    
    /**
     * Guarded by the class lock, because getLogger and setLogger are both static synchronized.
     * Passing null to setLogger makes the next getLogger create a fresh AndroidLogger.
     */
    private static Logger sLogger;
    
    public static final int LEVEL_VERBOSE   = 4;
    public static final int LEVEL_DEBUG     = 3;
    public static final int LEVEL_INFO      = 2;
    public static final int LEVEL_WARN      = 1;
    public static final int LEVEL_ERROR     = 0;
    public static final int LEVEL_DISABLE   = -1;
    
    /**
     * A compile-time constant, so filtering changes only by editing it and recompiling. Set to
     * LEVEL_INFO (2), i, w and e calls pass while v (4) and d (3) are dropped; LEVEL_DISABLE (-1)
     * drops every call, including setMainTag.
     */
    private static final int LEVEL = LEVEL_VERBOSE;
    
    public static synchronized Logger getLogger() {
    	if (sLogger == null) {
    		sLogger = new AndroidLogger(TAG);
    	}

    	// The logger is returned under the lock but used after the lock is released, so a
    	// concurrent setLogger does not affect a call already in progress.
    	return sLogger;
    }
    
    public static synchronized void setLogger(Logger logger) {
    	sLogger = logger;
    }
    
    /**
     * Changes the tag on whichever logger is current; FileLogger ignores it, and a logger
     * installed later by setLogger does not inherit it.
     */
    public static final void setMainTag(String tag) {
        if (LEVEL > LEVEL_DISABLE) {
            getLogger().setTag(tag);
        }
    }
    
    public static final void v(String msg) {
        if (LEVEL >= LEVEL_VERBOSE) {
            getLogger().v(msg);
        }
    }
    
    public static final void v(String tag, String msg) {
        if (LEVEL >= LEVEL_VERBOSE) {
            getLogger().v(tag, msg);
        }
    }
    
    public static final void v(Throwable t) {
        if (LEVEL >= LEVEL_VERBOSE) {
            getLogger().v(t);
        }
    }
    
    public static final void v(String msg, Throwable t) {
        if (LEVEL >= LEVEL_VERBOSE) {
            getLogger().v(msg, t);
        }
    }

    public static final void d(String msg) {
        if (LEVEL >= LEVEL_DEBUG) {
            getLogger().d(msg);
        }
    }
    
    public static final void d(String tag, String msg) {
        if (LEVEL >= LEVEL_DEBUG) {
            getLogger().d(tag, msg);
        }
    }
    
    public static final void d(Throwable t) {
        if (LEVEL >= LEVEL_DEBUG) {
            getLogger().d(t);
        }
    }
    
    public static final void d(String msg, Throwable t) {
        if (LEVEL >= LEVEL_DEBUG) {
            getLogger().d(msg, t);
        }
    }
    
    public static final void i(String msg) {
        if (LEVEL >= LEVEL_INFO) {
            getLogger().i(msg);
        }
    }
    
    public static final void i(String tag, String msg) {
        if (LEVEL >= LEVEL_INFO) {
            getLogger().i(tag, msg);
        }
    }
    
    public static final void i(Throwable t) {
        if (LEVEL >= LEVEL_INFO) {
            getLogger().i(t);
        }
    }

    public static final void i(String msg, Throwable t) {
        if (LEVEL >= LEVEL_INFO) {
            getLogger().i(msg, t);
        }
    }

    public static final void w(String msg) {
        if (LEVEL >= LEVEL_WARN) {
            getLogger().w(msg);
        }
    }
    
    public static final void w(String tag, String msg) {
        if (LEVEL >= LEVEL_WARN) {
            getLogger().w(tag, msg);
        }
    }
    
    public static final void w(Throwable t) {
        if (LEVEL >= LEVEL_WARN) {
            getLogger().w(t);
        }
    }
    
    public static final void w(String msg, Throwable t) {
        if (LEVEL >= LEVEL_WARN) {
            getLogger().w(msg, t);
        }
    }
    
    public static final void e(String msg) {
        if (LEVEL >= LEVEL_ERROR) {
            getLogger().e(msg);
        }
    }
    
    public static final void e(String tag, String msg) {
        if (LEVEL >= LEVEL_ERROR) {
            getLogger().e(tag, msg);
        }
    }
    
    public static final void e(Throwable t) {
        if (LEVEL >= LEVEL_ERROR) {
            getLogger().e(t);
        }
    }
    
    public static final void e(String msg, Throwable t) {
        if (LEVEL >= LEVEL_ERROR) {
            getLogger().e(msg, t);
        }
    }
}
