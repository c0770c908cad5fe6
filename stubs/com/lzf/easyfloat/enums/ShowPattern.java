/*
 * Stand-in for EasyFloat 2.x's ShowPattern (com.lzf.easyfloat.enums), not served by any registry:
 * where a float is shown. Written from the project's callers.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY,
    ONLY_FOREGROUND,
    ONLY_BACKGROUND,
    ALL_TIME
}
