package app.explorer.type;

import p.e.a.c.a.d_2;

/**
 * Stateless marker type with no fields and an empty constructor.
 */
public final class ItemSpacerType implements d_2.c {
    public ItemSpacerType() {
    }
}
