/*
 * Abstract frame layout that holds a view's runtime objects (its data source, item, host, variable
 * helper, network helper and error recorder) and tracks a lifecycle state. State starts as ing.
 * start() moves it to start unless the view was killed, and kill() marks it killed from any state,
 * so start() cannot revive a killed view. setNState skips that rule. onAttach, onDetach and
 * getTitle are empty defaults for subclasses. The @NotNull fields other than state have no initial
 * value, so their setters must run before the getters are relied on.
 */
package app.qm.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.wellalix.config.type.State;
import cn.wellalix.exten.qm.item.QmouItem;
import cn.wellalix.exten.qm.item.QrunHostItem;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.nex.helper.NexHelper;

import app.list.model.DataSource;
import app.net.util.StateRecorder;

import org.jetbrains.annotations.NotNull;

/**
 * 基类视图，提供状态处理
 *
 */
public abstract class QmBaseView extends FrameLayout {

    public @NotNull DataSource event;
    public @NotNull QmouItem item;
    public @NotNull QrunHostItem host;
    public @NotNull VarHelper varHelper;
    public @NotNull State state = State.ing;
    public @NotNull StateRecorder errorListener;
    public @NotNull NexHelper nex;
    public boolean childVue;

    public void kill() {
        state = State.kill;
    }

    public void start() {
        // The kill check keeps a killed view dead. For example, kill() then start() leaves state
        // as kill.
        if (state != State.kill && state != State.start) state = State.start;
    }

    public void onAttach(){

    }

    public void onDetach(){

    }

    public QmBaseView(@NotNull Context context) {
        super(context);
    }

    @NotNull
    public String getTitle(){
        return "";
    }

    @NotNull
    public final StateRecorder getErrorListener() {
        return errorListener;
    }

    public final void setErrorListener(@NotNull StateRecorder errorListener) {
        this.errorListener = errorListener;
    }

    public final void setChileVue(boolean chileVue) {
        this.childVue = chileVue;
    }

    @NotNull public final NexHelper getNNex() {

        return nex;
    }

    public final void setNNex(@NotNull NexHelper nNex) {
        this.nex = nNex;
    }

    @NotNull
    public final DataSource getNEvent() {
        return event;
    }

    public final void setNEvent(@NotNull DataSource nEvent) {
        this.event = nEvent;
    }

    @NotNull
    public final QmouItem getNItem() {
        return item;
    }

    public final void setNItem(@NotNull QmouItem nItem) {
        this.item = nItem;
    }

    @NotNull
    public final QrunHostItem getNHost() {
        return host;
    }

    public final void setNHost(@NotNull QrunHostItem nHost) {
        this.host = nHost;
    }

    @NotNull
    public final VarHelper getNVarHelper() {
        return varHelper;
    }

    public final void setNVarHelper(@NotNull VarHelper nVarHelper) {
        this.varHelper = nVarHelper;
    }

    @NotNull
    public final State getNState() {
        return state;
    }

    public final void setNState(@NotNull State nState) {
        this.state = nState;
    }

    /**
     * Clears existing children first, so the frame always shows exactly one view.
     */
    public final void setView(@NotNull View view){
        removeAllViews();
        addView(view);
    }
}
