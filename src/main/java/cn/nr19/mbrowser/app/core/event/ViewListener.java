/*
 * View callbacks for load finish, title with URL, status bar hiding, colour and progress, plus two
 * colour-type constants.
 */
package cn.nr19.mbrowser.app.core.event;

public interface ViewListener {

    void finish(boolean res);

    void title(String t,String u);

    void hideStateBar(boolean res);

    void color(int res,int type);

    void progress(int progress);

    int ColorType_All = 1;
    int ColorType_Head = 2;
}
