package com.pririfen.yaojibuyu.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
