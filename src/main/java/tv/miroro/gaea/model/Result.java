/*
 * Parses the Alipay result string by splitting it on semicolons. Each part's key picks its field,
 * and valueOf strips the key's "={...}" wrapper. An empty or null input leaves all three fields
 * null.
 */
package tv.miroro.gaea.model;

import android.text.TextUtils;

/**
 * An Alipay SDK result string, "resultStatus={9000};memo={...};result={...}", split into its parts.
 */
public class Result {
    public String resultStatus;
    public String memo;
    public String result;

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result". In the reverse order the status part would hit the result branch and set
            // result to "".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // Uses the last brace, so braces inside a value are kept: "memo={a}b}" gives "a}b".
        int end = part.lastIndexOf("}");
        // A part with no "={" after the key, or no closing brace, yields "", e.g. "memo=x" gives
        // "". "resultStatus={}" also gives "".
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }
}
