package pl.quaderex.kdm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
