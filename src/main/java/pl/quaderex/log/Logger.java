/*
 * Logging contract with five severity groups: verbose, debug, info, warning and error. Each group
 * comes in four forms: a message, a tag plus message, a throwable, and a message plus throwable.
 * AndroidLogger and FileLogger implement it.
 */
package pl.quaderex.log;

public interface Logger {
    
    public void setTag(String tag);

    public void v(String msg);
    
    /**
     * Both implementations write the tag into the message text as "tag: msg".
     */
    public void v(String tag, String msg);
    
    public void v(Throwable t);
    
    public void v(String msg, Throwable t);
    
    public void d(String msg);

    public void d(String tag, String msg);
    
    public void d(Throwable t);
    
    public void d(String msg, Throwable t);

    public void i(String msg);

    public void i(String tag, String msg);
    
    public void i(Throwable t);
    
    public void i(String msg, Throwable t);
    
    public void w(String msg);
    
    public void w(String tag, String msg);
    
    public void w(Throwable t);
    
    public void w(String msg, Throwable t);
    
    public void e(String msg);
    
    public void e(String tag, String msg);
    
    public void e(Throwable t);
    
    public void e(String msg, Throwable t);
}
