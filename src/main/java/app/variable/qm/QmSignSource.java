/*
 * Data source bound to one key: its name is the key, it always reports having data, and it has no
 * click or action listener. Attributes are read from the key's main JSON through QmManager on
 * every call, without caching.
 */
package app.variable.qm;

import cn.wellalix.exten.qm.item.QmItemMainJson;
import cn.wellalix.utils.QmManager;

import app.list.model.DataSource;
import app.qm.view.listener.ItemActionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QmSignSource implements DataSource {
    public final String key;

    public QmSignSource(String key) {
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
        // A null main JSON or an absent sign both give "", never null.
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
