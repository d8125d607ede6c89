package tv.miroro.play;

public final class BuildConfig {
}
