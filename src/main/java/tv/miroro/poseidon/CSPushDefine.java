/*
 * Empty class; it declares no constants, fields or methods.
 */
package tv.miroro.poseidon;

public class CSPushDefine {
}
