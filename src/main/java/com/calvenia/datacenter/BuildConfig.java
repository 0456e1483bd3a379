package com.calvenia.datacenter;

public final class BuildConfig {
}
