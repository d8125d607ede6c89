/*
 * Declares an empty singleton object with no members or behavior.
 */
package tv.miroro.play.utils

object PathUtil {
}
