/*
 * Loads reading settings from stored setup: background, text colours, font sizes, spacing and
 * indents. Spacing and font-size values pass through Fun.dip2px, and the text paints are built
 * from them. ininConfig sets the view size from window info and the title margins, then calls
 * reConfig. reConfig reloads the colours first so the new paints take them; subclasses call these
 * again from onRefresh and reDraw.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.ui.ReadUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;

public abstract class NReadViewConfig extends View {
    protected int nTitleUPMaring;
    protected Paint paint提示;
    protected int nTitleDownMargin;
    protected boolean isFullScreenMode;

    //正文字体大小
    public int size正文;

    //正文字体颜色
    public int color正文;
    //标题字体大小
    public int size标题;

    //标题颜色
    public int color标题;

    //阅读背景色,nBackBitmap存在时无效
    public int nBackColor;
    /**
     * Set only when the background index setting is 7; onDraw in NReadViewAnim still fills with
     * nBackColor.
     */
    public Bitmap nBackBitmap;

    //前景色
    public int nTextColor;

    //标题画笔
    public Paint paint标题;
    //正文画笔
    public Paint paint正文;

    //左右缩进
    public int n左右缩进;
    //首行行距
    public int n首行行距;
    public int n行距;
    /**
     * Kept as the raw setting value (default 4), with no dip2px conversion, unlike the other
     * spacings.
     */
    public int n首行缩进;
    //状态栏高度
    public int n状态栏高度;
    protected int nViewHeight;
    protected int nViewWidth;

    public NReadViewConfig(Context context) {
        super(context);
        init();
    }

    protected void init() {
        nTextColor = MColor.text();
        ininConfig();
    }

    /**
     * Both modes take the full window size from App.getWinInfo().
     */
    protected void ininConfig(){
        isFullScreenMode = MSetupUtils.get(MSetupNames.book全屏模式, true);

        if (isFullScreenMode){//全屏模式
            nViewWidth = App.getWinInfo().width;
            nViewHeight = App.getWinInfo().height;
        }else {//嵌入模式
            nViewWidth = App.getWinInfo().width;
            nViewHeight = App.getWinInfo().height;
        }
        nTitleUPMaring = Fun.dip2px(getContext(),80);
        nTitleDownMargin = Fun.dip2px(getContext(),80);

        reConfig();
    }

    /**
     * 重读配置
     */
    protected void reConfig() {
        // Must come before the paints, which copy color正文 and color标题 at creation.
        initConfig();

        n状态栏高度 = App.getWinInfo().stateBarHeight;
        n行距 = MSetupUtils.get(MSetupNames.book行距, 8);
        n行距 = Fun.dip2px(getContext(),n行距);

        n首行行距 = MSetupUtils.get(MSetupNames.book首行行距, 16);
        n首行行距 = Fun.dip2px(getContext(),n首行行距);

        n左右缩进 = MSetupUtils.get(MSetupNames.book左右缩进, 10);
        n左右缩进 = Fun.dip2px(getContext(),n左右缩进);

        n首行缩进 = MSetupUtils.get(MSetupNames.book首行缩进, 4);

        size正文 = MSetupUtils.get(MSetupNames.book正文字体大小, 10);
        size正文 = Fun.dip2px(getContext(),size正文);

        size标题 = MSetupUtils.get(MSetupNames.book标题字体大小, 18);
        size标题 = Fun.dip2px(getContext(),size标题);

        // New Paint objects on every call, so older references keep the previous settings.
        paint正文 = new Paint();
        paint正文.setTextSize(size正文);
        paint正文.setColor(color正文);
        paint正文.setAntiAlias(true);

        paint标题 = new Paint();
        paint标题.setTextSize(size标题);
        paint标题.setColor(color标题);
        paint标题.setAntiAlias(true);

        paint提示 = new Paint();
        paint提示.setTextSize(Fun.dip2px(getContext(), 13));
        paint提示.setAntiAlias(true);
    }

    private void initConfig() {
        // Index 7 loads readbackimage.jpg from the app files directory and leaves nBackColor
        // unchanged; other indexes read the colour through ReadUtils.
        if (MSetupUtils.get(MSetupNames.book背景颜色索引, 0) == 7) {
            nBackBitmap = UFile.getFile2Bitmap(getContext().getFilesDir().getPath() + "/readbackimage.jpg");
        } else {
            nBackColor = ReadUtils.getBackColor(getContext());
        }

        // Both colours read the same setup key and differ only in their fallback strings.
        color正文 = ReadUtils.getSetupColor(MSetupNames.book正文默认字体颜色.name(),"515151");
        color标题 = ReadUtils.getSetupColor(MSetupNames.book正文默认字体颜色.name(),"353535");
    }

    private void initNightConfig(){
        color正文 = ReadUtils.getSetupColor(MSetupNames.book正文夜间字体颜色.name(),"f2f2f2");
        color标题 = ReadUtils.getSetupColor(MSetupNames.book正文夜间字体颜色.name(),"f2f2f2");
    }

    public int getColor(int id){
        return getContext().getResources().getColor(id);
    }

    /**
     * States without a case return their enum name, so neterr gives "neterr"; null gives a hint to
     * page left or right.
     */
    protected String getStateMsg(ReadState state){
        if (state == null) return "左右翻翻估计就能刷新";
        String msg = state.name();
        switch (state){
            case Null:
                msg = "没有数据了";
                break;
            case loading:
                msg = "读取正文Ing.";
                break;
            case loadSorting:
                msg = "正在读取目录";
                break;
            case loadSortFail:
                msg = "加载目录失败";
                break;
        }
        return msg;
    }

    /**
     * Subclasses rebuild config and animation here.
     */
    public abstract void onRefresh();

    public void onSkip(){}

    /**
     * Subclasses re-paginate with the new settings here.
     */
    public abstract void reDraw();
}
