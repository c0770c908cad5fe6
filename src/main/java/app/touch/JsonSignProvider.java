/*
 * Adapts a QmItemMainJson item to the DataSource interface: the name is the item's sign,
 * attributes are read from its value map, and hasData reports the item's getBaseUrl flag. Both
 * listener getters return null, so no action or click handling is offered.
 */
package app.touch;

import app.list.model.DataSource;
import app.qm.view.listener.ItemActionListener;

import cn.wellalix.exten.qm.item.QmItemMainJson;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonSignProvider implements DataSource {
    public final QmItemMainJson json;
    @Override
    @NotNull
    public String getName() {
        return this.json.getSign();
    }

    @Override
    @Nullable
    public ItemActionListener getActionListener() {
        return null;
    }

    @Override
    @Nullable
    public ItemActionListener getClickListener() {
        return null;
    }

    @Override
    @NotNull
    public String getAttr(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "sign");
        String value = this.json.getVal().get(sign);
        // A key missing from the value map yields an empty string rather than null, which keeps
        // the @NotNull contract of getAttr.
        return value == null ? "" : value;
    }

    @Override
    public boolean hasData() {
        return this.json.getBaseUrl();
    }

    public JsonSignProvider(QmItemMainJson json) {
        this.json = json;
    }
}
