/*
 * Declares an empty interface, which IMBridge's NO_OP_NOTIFY implements with no members.
 */
package tv.miroro.athena.toolkit.bridge;

public interface NotifyBridge {
}
