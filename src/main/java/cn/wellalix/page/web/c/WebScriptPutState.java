/*
 * Mutable holder of a sign string, a runat string and an integer state. The strings start as empty
 * strings and the state starts at 0.
 */
package cn.wellalix.page.web.c;

import org.jetbrains.annotations.NotNull;

public final class WebScriptPutState {
    @NotNull
    private String sign;

    @NotNull
    private String runat;

    /**
     * The setter accepts any int, and no range is checked here.
     */
    private int state;

    public WebScriptPutState() {
        this.sign = "";
        this.runat = "";
    }

    @NotNull
    public final String getRunat() {
        return this.runat;
    }

    @NotNull
    public final String getSign() {
        return this.sign;
    }

    public final int getState() {
        return this.state;
    }

    public final void setRunat(@NotNull String runat) {
        this.runat = runat;
    }

    public final void setSign(@NotNull String sign) {
        this.sign = sign;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
