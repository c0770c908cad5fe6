/*
 * List helpers for OItem key-value entries and OItems groups. Lookups scan in list order and stop
 * at the first match, so with duplicate keys the earliest entry wins. excludeKeys and toOItems
 * build new lists, while putItem changes the list it is given, creating one when that list is
 * null.
 */
package app.net.state;

import app.ui.AppUtils2;

import cn.wellalix.config.item.OItem;
import cn.wellalix.config.item.OItems;
import cn.wellalix.utils.net.nex.NexResultItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class OItemListKt {

    @NotNull
    public static final List<OItem> excludeKeys(@NotNull List<OItem> list, @NotNull String... keys) {
        Intrinsics.checkNotNullParameter(list, "ls");
        Intrinsics.checkNotNullParameter(keys, "as");

        ArrayList kept = new ArrayList();

        Iterator it = list.iterator();
        while (true) {
            boolean result = false;

            if (!it.hasNext()) {
                return kept;
            }

            OItem next = (OItem) it.next();

            for (String key : keys) {
                if (Intrinsics.areEqual(next.getA(), key)) {
                    result = true;
                    break;
                }
            }

            if (!result) {
                kept.add(next);
            }
        }
    }

    @Nullable
    public static final OItem findByKey(@NotNull List<OItem> list, @NotNull String key) {
        Intrinsics.checkNotNullParameter(list, "ls");
        Intrinsics.checkNotNullParameter(key, "a");

        for (OItem next : list) {
            if (Intrinsics.areEqual(next.getA(), key)) {
                return next;
            }
        }

        return null;

    }

    @Nullable
    public static final List<OItem> findChildren(@NotNull List<? extends OItems> list, @NotNull String key) {
        Object match;
        Intrinsics.checkNotNullParameter(list, "items");
        Intrinsics.checkNotNullParameter(key, "a");

        Iterator it = list.iterator();

        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (((OItems) match).a.equals(key)) {
                break;
            }
        }

        OItems itemss = (OItems) match;
        if (itemss != null) {
            return itemss.s;
        }
        return null;

    }

    @Nullable
    public static final String getValueByKey(@Nullable List<OItem> list, @NotNull String key) {
        Intrinsics.checkNotNullParameter(key, "a");

        // A null list, or a key that AppUtils2.isEmpty treats as empty, gives null right away, the
        // same result as a missing key.
        if (list != null && !AppUtils2.isEmpty(key)) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                OItem next = (OItem) it.next();
                if (Intrinsics.areEqual(next.getA(), key)) {
                    return next.getV();
                }
            }
        }
        return null;

    }

    @Nullable
    public static final List<OItem> toOItems(@Nullable List<NexResultItem> list) {
        if (list == null) {
            return null;
        }

        List result = new ArrayList<OItem>();

        for (NexResultItem item : list) {
            result.add(new OItem(item.getSign(), item.getWord()));
        }

        return result;

    }

    @NotNull
    public static final List<OItem> putItem(@Nullable List<OItem> list, @NotNull OItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (list == null) {
            list = new ArrayList<>();
        }

        List<OItem> items = list;

        Iterator it = items.iterator();

        while (true) {
            if (!it.hasNext()) {
                items.add(item);
                break;
            } else {
                OItem next = (OItem) it.next();
                if (AppUtils2.isEqual(next.getA(), item.getA())) {
                    next.setV(item.getV());
                    break;
                }
            }
        }

        return items;

    }
}
