/*
 * Stand-in for the Umeng analytics SDK's debug log entry type (com.umeng.commonsdk.debug.E), which one
 * callback interface names as its list's element type.
 */
package com.umeng.commonsdk.debug;

public class E {
}
