package com.calvenia.core;

public final class BuildConfig {
}
