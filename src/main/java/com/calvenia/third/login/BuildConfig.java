package com.calvenia.third.login;

public final class BuildConfig {
}
