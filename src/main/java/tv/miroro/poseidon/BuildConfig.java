package tv.miroro.poseidon;

public final class BuildConfig {
}
