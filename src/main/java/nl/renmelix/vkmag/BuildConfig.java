package nl.renmelix.vkmag;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
