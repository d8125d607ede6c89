package com.miroro.kasabtest;

public final class BuildConfig {
}
