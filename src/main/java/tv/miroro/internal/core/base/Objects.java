/*
 * Provides null-tolerant equality and a lightweight string formatter that understands only %s
 * placeholders.
 */
package tv.miroro.internal.core.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Objects {

    private Objects() {
    }

    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // Two nulls are equal, a null and a non-null never are, and a.equals(b) is called only
        // when a is not null.
        return a == b || (a != null && a.equals(b));

    }

    @NonNull
    public static String format(@Nullable String template, @Nullable Object... args) {
        template = String.valueOf(template); // null -> "null"

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(
                template.length() + 16 * (args == null ? 0 : args.length));
        int templateStart = 0;
        int i = 0;
        // A null args array counts as no arguments, so the template comes back unchanged.
        int argsLength = args == null ? 0 : args.length;
        // Each argument replaces the next %s in order, and other % sequences are copied as they
        // are. Example: format("%s+%s", 1) gives "1+%s", while format("%s", 1, 2) gives "1 [2]"
        // through the block below.
        while (i < argsLength) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < argsLength) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

}
