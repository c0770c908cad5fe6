/*
 * Stand-in for the Umeng analytics SDK's log helper (com.umeng.commonsdk.debug): makeUrl builds the link to
 * a page of the SDK's documentation.
 */
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String page) {
        return "https://developer.umeng.com/docs/66632/detail/" + page + "?um_channel=sdk";
    }
}
