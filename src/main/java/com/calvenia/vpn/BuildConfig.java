package com.calvenia.vpn;

public final class BuildConfig {
}
