/*
 * Mutable holder for one list section given to ListEditor.setData: a title, a description, the
 * items and an optional list view.
 */
package app.list.ui;

import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListData {

        public @NotNull String title = "";
        public @NotNull String desc = "";
        /**
         * Starts as an empty list rather than null. setItems replaces the reference instead of
         * copying, so the caller's list is shared.
         */
        public @NotNull List<EdListItem> items = new ArrayList<>();
        public @Nullable EdListView listView;

        public final void setTitle(@NotNull String title) {
            this.title = title;
        }

        public final void setDesc(@NotNull String desc) {
            this.desc = desc;
        }

        public final void setItems(@NotNull List<EdListItem> items) {
            this.items = items;
        }
}
