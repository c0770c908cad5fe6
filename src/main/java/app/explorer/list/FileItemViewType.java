package app.explorer.list;

import p.e.a.c.a.d_2;

/**
 * Stateless marker type with no fields and an empty constructor.
 */
public final class FileItemViewType implements d_2.d_3 {
    public FileItemViewType() {
    }
}
