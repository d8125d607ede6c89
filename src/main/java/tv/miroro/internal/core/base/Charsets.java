/*
 * Holds a shared UTF-8 Charset constant, in a class that cannot be instantiated.
 */
package tv.miroro.internal.core.base;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Charsets() {
    }
}
