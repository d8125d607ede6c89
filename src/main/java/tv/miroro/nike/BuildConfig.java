package tv.miroro.nike;

public final class BuildConfig {
}
