/*
 * Frame layout that stores a view component's runtime objects (data source, item, host, variable
 * helper, network helper and error recorder) and its state, each through plain getter and setter
 * pairs. Unlike QmBaseView, state has no starting value and there are no start or kill
 * transitions, so callers set the state directly with setNState. No field is assigned at
 * construction, so each setter must be called before its getter is relied on.
 */
package app.qm.view;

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
 * 视图组件基类，保存状态及运行所需对象
 */
public class QmouFrame extends FrameLayout {

    public @NotNull DataSource event;
    public @NotNull QmouItem item;
    public @NotNull QrunHostItem host;
    public @NotNull VarHelper varHelper;
    public @NotNull State state;
    public @NotNull StateRecorder errorListener;
    public @NotNull NexHelper nex;


    public final void setNState(@NotNull State nState) {
        this.state = nState;
    }

    @NotNull
    public final StateRecorder getErrorListener() {
        return errorListener;
    }

    public final void setErrorListener(@NotNull StateRecorder errorListener) {
        this.errorListener = errorListener;
    }

    public final void setChileVue(boolean chileVue) {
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

    /**
     * Protected and takes no arguments, so frames are created only by subclasses or by classes in
     * this package.
     */
    protected QmouFrame() {
        super(null);
    }

}
