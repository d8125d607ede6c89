package tv.miroro.ares;

public final class BuildConfig {
}
