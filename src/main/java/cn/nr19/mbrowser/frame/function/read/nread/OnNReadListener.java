/*
 * Declares a public class with no members.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

public class OnNReadListener {
}
