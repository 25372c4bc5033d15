/*
 * Logger implementation that forwards every call to android.util.Log under one tag, set at
 * construction or by setTag. Each severity method maps to the matching android.util.Log level.
 */
package pl.quaderex.log;

public class AndroidLogger implements Logger {
    private String mTag;
    
    public AndroidLogger(String tag) {
        mTag = tag;
    }
    
    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void v(String msg) {
        android.util.Log.v(mTag, msg);
    }
    
    /**
     * The per-call tag does not become the logcat tag; it is folded into the message, so tag "Net"
     * and message "timeout" log "Net: timeout" under mTag.
     */
    @Override
    public void v(String tag, String msg) {
        android.util.Log.v(mTag, String.format("%s: %s", tag, msg));
    }
    
    /**
     * Uses the throwable's own message as the log text, which can be null; the stack trace is
     * logged with it.
     */
    @Override
    public void v(Throwable t) {
        android.util.Log.v(mTag, t.getMessage(), t);
    }
    
    @Override
    public void v(String msg, Throwable t) {
        android.util.Log.v(mTag, msg, t);
    }
    
    @Override
    public void d(String msg) {
        android.util.Log.d(mTag, msg);
    }
    
    @Override
    public void d(String tag, String msg) {
        android.util.Log.d(mTag, String.format("%s: %s", tag, msg));
    }
    
    @Override
    public void d(Throwable t) {
        android.util.Log.d(mTag, t.getMessage(), t);
    }
    
    @Override
    public void d(String msg, Throwable t) {
        android.util.Log.d(mTag, msg, t);
    }
    
    @Override
    public void i(String msg) {
        android.util.Log.i(mTag, msg);
    }
    
    @Override
    public void i(String tag, String msg) {
        android.util.Log.i(mTag, String.format("%s: %s", tag, msg));
    }
    
    @Override
    public void i(Throwable t) {
        android.util.Log.i(mTag, t.getMessage(), t);
    }

    @Override
    public void i(String msg, Throwable t) {
        android.util.Log.i(mTag, msg, t);
    }
    
    @Override
    public void w(String msg) {
        android.util.Log.w(mTag, msg);
    }
    
    @Override
    public void w(String tag, String msg) {
        android.util.Log.w(mTag, String.format("%s: %s", tag, msg));
    }
    
    @Override
    public void w(Throwable t) {
        android.util.Log.w(mTag, t.getMessage(), t);
    }
    
    @Override
    public void w(String msg, Throwable t) {
        android.util.Log.w(mTag, msg, t);
    }
    
    @Override
    public void e(String msg) {
        android.util.Log.e(mTag, msg);
    }
    
    @Override
    public void e(String tag, String msg) {
        android.util.Log.e(mTag, String.format("%s: %s", tag, msg));
    }
    
    @Override
    public void e(Throwable t) {
        android.util.Log.e(mTag, t.getMessage(), t);
    }
    
    @Override
    public void e(String msg, Throwable t) {
        android.util.Log.e(mTag, msg, t);
    }
}
