/*
 * Declares an empty class with no fields or methods.
 */
package cn.nr19.mbrowser.fun.read.nread;

public class OnNReadListener {

}
