package com.calvenia.common;

public final class BuildConfig {
}
