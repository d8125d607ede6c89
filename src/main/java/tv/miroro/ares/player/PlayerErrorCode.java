/*
 * Declares an empty public class with no fields or methods.
 */
package tv.miroro.ares.player;

public class PlayerErrorCode {
}
