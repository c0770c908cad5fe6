/*
 * Declares an empty public ErrorDialog class with no members.
 */
package cn.nr19.browser.widget.dia;

public class ErrorDialog {}
