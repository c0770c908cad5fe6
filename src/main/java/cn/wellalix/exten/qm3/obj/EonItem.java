/*
 * Keeps an ordered list of VarValue objects that add appends to and get searches by name, and
 * toString renders the whole list as text with one value per line.
 */
package cn.wellalix.exten.qm3.obj;

import core.eon.engine.lang.vars.VarValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class EonItem implements Serializable {
    @NotNull
    private ArrayList<VarValue> vars;

    public final void add(@NotNull VarValue obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        this.vars.add(obj);
    }

    @Override
    @NotNull
    public String toString() {
        // Each value's text is followed by a newline, so a non-empty list gives text ending in
        // '\n' and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.vars.iterator();

        while(iterator.hasNext()) {
            VarValue value = (VarValue)iterator.next();
            builder.append(value.toString());
            builder.append('\n');
        }

        String result = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "str.toString()");
        return result;
    }
    @Nullable
    public final VarValue get(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        // A linear scan that returns the first value whose name matches exactly; with duplicate
        // names the later ones are never returned, and null means no match.
        for (VarValue vo:this.vars){
            if(vo.name.equals(name)){
                return vo;
            }
        }
        return null;
    }
    @NotNull
    public final ArrayList<VarValue> getVars() {
        return this.vars;
    }

    public final void setVars(@NotNull ArrayList<VarValue> vars) {
        Intrinsics.checkParameterIsNotNull(vars, "<set-?>");
        this.vars = vars;
    }

    public EonItem() {
        super();
        this.vars = new ArrayList();
    }
}
