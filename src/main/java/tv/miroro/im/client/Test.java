/*
 * Declares an empty public class with no fields or methods.
 */
package tv.miroro.im.client;

public class Test {

}
