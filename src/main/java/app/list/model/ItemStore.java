/*
 * Declares a keyed store of items. Items and attributes are looked up or put by string key, a null
 * item may be stored, and one key can be marked selected.
 */
package app.list.model;

import cn.wellalix.exten.qm.item.QmItemMainJson;
import cn.wellalix.exten.qm.item.QmouItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemStore {
    @NotNull
    String getKey();

    void putItem(@NotNull String key, @Nullable QmouItem item);

    @Nullable QmouItem findItem(@NotNull String key);

    @Nullable String findAttr(@NotNull String key);

    @NotNull
    QmItemMainJson getItem();

    void refresh();

    void reload();

    boolean containsKey(@NotNull String keyPath);

    void setSelected(@Nullable String key);
}
