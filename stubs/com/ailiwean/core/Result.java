/*
 * Stand-in for NBZxing-Scan's Result (com.ailiwean.core), not served by any registry: the text of
 * a scanned code.
 */
package com.ailiwean.core;

public class Result {
    private final String text;

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
