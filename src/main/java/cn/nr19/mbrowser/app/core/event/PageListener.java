/*
 * Page callbacks for load finish, title with URL, status bar hiding and progress, plus two
 * colour-type constants.
 */
package cn.nr19.mbrowser.app.core.event;

public interface PageListener {

    void finish(boolean res);

    void title(String t,String u);

    void hideStateBar(boolean res);

    void progress(int progress);

    public final static int ColorType_All = 1;
    public final static int ColorType_Head = 2;
}
