/*
 * Holds an empty class that declares no fields or methods.
 */
package tv.miroro.athena.toolkit.analysis;

public class IMPathUtil {
}
