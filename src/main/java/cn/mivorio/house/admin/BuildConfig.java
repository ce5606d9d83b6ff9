package cn.mivorio.house.admin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
