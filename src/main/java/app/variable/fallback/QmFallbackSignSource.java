/*
 * Data source bound to one key: its name is the key, it always reports having data, and it offers
 * no click or action listener. Each attribute lookup reads the main JSON for the key from
 * QmManager again, so nothing is cached here.
 */
package app.variable.fallback;

import cn.wellalix.exten.qm.item.QmItemMainJson;
import cn.wellalix.utils.QmManager;

import app.list.model.DataSource;
import app.qm.view.listener.ItemActionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QmFallbackSignSource implements DataSource {
    public final String key;

    public QmFallbackSignSource(String key) {
        this.key = key;
    }

    @Override
    public @NotNull String getName() {
        return key;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public @NotNull String getAttr(@NotNull String sign) {
        // A null main JSON or an absent sign both give "", so callers never receive null.
        QmItemMainJson json = QmManager.instance.readMainJson(key);
        if (json != null) {
            String value = json.getVal().get(sign);
            return value != null ? value : "";
        }
        return "";
    }

    @Override
    public @Nullable ItemActionListener getClickListener() {
        return null;
    }

    @Override
    public @Nullable ItemActionListener getActionListener() {
        return null;
    }
}
