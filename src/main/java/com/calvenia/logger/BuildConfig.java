package com.calvenia.logger;

public final class BuildConfig {
}
