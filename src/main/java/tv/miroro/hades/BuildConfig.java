package tv.miroro.hades;

public final class BuildConfig {
}
