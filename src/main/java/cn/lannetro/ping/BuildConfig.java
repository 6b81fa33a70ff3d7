package cn.lannetro.ping;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
