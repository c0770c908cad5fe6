/*
 * Describes one node of a tree shown in an editor list: a name, a value string, tips text, an int
 * type, an open flag, a depth level and optional links to an EvItem and an EvAttr. Children are
 * built through addChild, which sets each child's level to one more than its parent's and keeps
 * isEOF true only on the last child added, while each child's parentIsEof copies the parent's
 * isEOF. Whether child is null or a list carries meaning: hasChild() reports true even for an
 * empty list, and getChildList or hasChild(true) create that empty list on demand.
 */
package cn.wellalix.exten.qm3.view;

import cn.wellalix.exten.qm3.ev.EvAttr;
import cn.wellalix.exten.qm3.ev.EvItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class EonEditerItem implements Serializable {
    @Nullable
    private EvItem bindEv;
    @Nullable
    private EvAttr bingEvattr;
    private int type;
    private int level;
    @NotNull
    private String name;
    @NotNull
    private String value;
    @NotNull
    private String tips;
    private boolean isOpen;
    private boolean parentIsEof;
    private boolean isEOF;
    @Nullable
    private List<EonEditerItem> child;

    @Nullable
    public final EvItem getBindEv() {
        return this.bindEv;
    }

    public final void setBindEv(@Nullable EvItem bindEv) {
        this.bindEv = bindEv;
    }

    @Nullable
    public final EvAttr getBingEvattr() {
        return this.bingEvattr;
    }

    public final void setBingEvattr(@Nullable EvAttr bingEvattr) {
        this.bingEvattr = bingEvattr;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public final void setValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    @NotNull
    public final String getTips() {
        return this.tips;
    }

    public final void setTips(@NotNull String tips) {
        Intrinsics.checkParameterIsNotNull(tips, "<set-?>");
        this.tips = tips;
    }

    public final boolean isOpen() {
        return this.isOpen;
    }

    public final void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public final boolean getParentIsEof() {
        return this.parentIsEof;
    }

    public final void setParentIsEof(boolean parentIsEof) {
        this.parentIsEof = parentIsEof;
    }

    public final boolean isEOF() {
        return this.isEOF;
    }

    public final void setEOF(boolean isEOF) {
        this.isEOF = isEOF;
    }

    @Nullable
    public final List<EonEditerItem> getChild() {
        return this.child;
    }

    @NotNull
    public final List<EonEditerItem> getChildList() {
        if(this.child == null) {
            this.child = new ArrayList<EonEditerItem>();
        }

        List children = this.child;
        if(children == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        return children;
    }

    public final void setChild(@Nullable List<EonEditerItem> child) {
        this.child = child;
    }

    public final void addChild(@NotNull EonEditerItem c) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        if(this.child == null) {
            this.child = new ArrayList<EonEditerItem>();
        }

        // The added node becomes the last child; its parentIsEof takes this node's isEOF as it is
        // now and is not refreshed if this node's isEOF changes later.
        c.isEOF = true;
        c.parentIsEof = this.isEOF;
        // Overwrites any earlier level, e.g. adding a child to a level-1 node gives it level 2
        // whatever level it held before.
        c.level = this.level + 1;
        List children = this.child;
        if(children == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        children.add(c);
        children = this.child;
        if(children == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // the former last child is no longer the last one
        if(children.size() > 1) {
            List list = this.child;
            if(list == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if(list == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Index size-2 is the child that was last before this add; e.g. after adding a third
            // child it is the one at index 1.
            EonEditerItem previous = (EonEditerItem)list.get(list.size() - 2);
            previous.isEOF = false;
            list = this.child;
            if(list == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if(list == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            EonEditerItem previousItem = (EonEditerItem)list.get(list.size() - 2);
            previousItem.parentIsEof = this.isEOF;
        }

    }

    public final void hasChild(boolean has) {
        // True keeps an existing list along with its children; false drops the list, and with it
        // any children.
        if(has) {
            if(this.child != null) {
                return;
            }

            this.child = new ArrayList<EonEditerItem>();
        } else {
            this.child = null;
        }

    }

    public final boolean hasChild() {
        return this.child != null;
    }

    /**
     * Each constructor starts with empty strings, level 0, no child list and parentIsEof true.
     */
    public EonEditerItem() {
        super();
        this.name = "";
        this.value = "";
        this.tips = "";
        this.parentIsEof = true;
    }

    /**
     * Keeps type and name as given, leaving value and tips empty.
     */
    public EonEditerItem(int type, @NotNull String name) {
        super();
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = "";
        this.value = "";
        this.tips = "";
        this.parentIsEof = true;
        this.type = type;
        this.name = name;
    }

    public EonEditerItem(@NotNull String name, @NotNull String str) {
        super();
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(str, "str");
        this.name = "";
        this.value = "";
        this.tips = "";
        this.parentIsEof = true;
        // This constructor fixes type at 2 and stores str as the value.
        this.type = 2;
        this.name = name;
        this.value = str;
    }

    public EonEditerItem(@NotNull String name, int val) {
        super();
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = "";
        this.value = "";
        this.tips = "";
        this.parentIsEof = true;
        // Type is fixed at 3 and the int is stored as its decimal text, e.g. 42 becomes "42".
        this.type = 3;
        this.value = String.valueOf(val);
        this.name = name;
    }

}
