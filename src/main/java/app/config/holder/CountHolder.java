/*
 * Holds one mutable public int count whose value starts at 1.
 */
package app.config.holder;

/**
 * 简单值持有器。
 */
public final class CountHolder {
    public int count = 1;
}
