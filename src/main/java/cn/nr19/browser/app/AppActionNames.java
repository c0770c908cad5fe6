/*
 * Declares an interface with no members, so it defines nothing.
 */
package cn.nr19.browser.app;

public interface AppActionNames {
}
