package tv.miroro.basis.http;

public final class BuildConfig {
}
