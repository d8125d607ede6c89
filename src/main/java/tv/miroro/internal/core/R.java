package tv.miroro.internal.core;

public final class R {
}
