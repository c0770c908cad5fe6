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
    public static final List<OItem> excludeKeys(@NotNull List<OItem> list, @NotNull String... strArr) {
        Intrinsics.checkNotNullParameter(list, "ls");
        Intrinsics.checkNotNullParameter(strArr, "as");

        ArrayList arrayList = new ArrayList();

        Iterator it = list.iterator();
        while (true) {
            boolean result = false;

            if (!it.hasNext()) {
                return arrayList;
            }

            OItem next = (OItem) it.next();

            for (String str : strArr) {
                if (Intrinsics.areEqual(next.getA(), str)) {
                    result = true;
                    break;
                }
            }

            if (!result) {
                arrayList.add(next);
            }
        }
    }

    @Nullable
    public static final OItem findByKey(@NotNull List<OItem> list, @NotNull String str) {
        Intrinsics.checkNotNullParameter(list, "ls");
        Intrinsics.checkNotNullParameter(str, "a");

        for (OItem next : list) {
            if (Intrinsics.areEqual(next.getA(), str)) {
                return next;
            }
        }

        return null;

    }

    @Nullable
    public static final List<OItem> findChildren(@NotNull List<? extends OItems> list, @NotNull String str) {
        Object obj;
        Intrinsics.checkNotNullParameter(list, "items");
        Intrinsics.checkNotNullParameter(str, "a");

        Iterator it = list.iterator();

        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((OItems) obj).a.equals(str)) {
                break;
            }
        }

        OItems itemss = (OItems) obj;
        if (itemss != null) {
            return itemss.s;
        }
        return null;

    }

    @Nullable
    public static final String getValueByKey(@Nullable List<OItem> list, @NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "a");

        // A null list or an empty key returns null without scanning. A key that is not found also
        // returns null.
        if (list != null && !AppUtils2.isEmpty(str)) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                OItem next = (OItem) it.next();
                if (Intrinsics.areEqual(next.getA(), str)) {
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

        List list2 = new ArrayList<OItem>();

        for (NexResultItem item : list) {
            list2.add(new OItem(item.getSign(), item.getWord()));
        }

        return list2;

    }

    @NotNull
    public static final List<OItem> putItem(@Nullable List<OItem> list, @NotNull OItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (list == null) {
            list = new ArrayList<>();
        }

        List<OItem> list2 = list;

        Iterator it = list2.iterator();

        while (true) {
            if (!it.hasNext()) {
                list2.add(item);
                break;
            } else {
                OItem next = (OItem) it.next();
                if (AppUtils2.isEqual(next.getA(), item.getA())) {
                    next.setV(item.getV());
                    break;
                }
            }
        }

        return list2;

    }
}
