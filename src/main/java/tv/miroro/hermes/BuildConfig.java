package tv.miroro.hermes;

public final class BuildConfig {
}
