/*
 * Stand-in for NBZxing-Scan's file-decode Result (com.ailiwean.core.zxing.core), not served by
 * any registry: the text of a code found in a picture.
 */
package com.ailiwean.core.zxing.core;

public class Result {
    private final String text;

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
