/*
 * Base view holding the reader's colours, sizes, margins and paints, read from setup values. init
 * records the window size and title margins and then calls reConfig. reConfig reads the colours
 * first and then rebuilds the paints, so it can be rerun after settings change. Subclasses supply
 * reDraw and onRefresh and can hook onSkip.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.ui.ReadUtils;

public abstract class NReadViewConfig extends View {

    public int color正文;
    public int color标题;

    public int nBackColor;

    /**默认的字体颜色*/
    public int nTextColor;

    /**视图 尺寸*/
    protected int nViewWidth,nViewHeight;

    public int size正文,size标题;

    public int n状态栏高度;

    /**行距*/
    public int n行距;
    /**首行行距*/
    public int n首行行距;
    /**左右缩进，因屏幕宽度
     * （屏幕宽度 - 左右缩进 *2）= 内容实际宽度*/
    public int n左右缩进;
    /**首行缩进，根据  size正文  的大小来定义
     * 居中式 排版则 必须为 偶数
     * * */
    public int n首行缩进;

    public Paint paint标题;
    public Paint paint正文;

    protected Paint paint提示;

    public NReadViewConfig(Context context) {
        super(context);
        init();
    }

    protected int nTitleUPMaring,nTitleDownMargin;

    /**
     * Called from the constructor, so subclass overrides run before the subclass constructor body.
     */
    protected void init(){
        nTextColor = getColor(R.color.msg);
        nViewWidth = MyApp.winInfo.width;
        nViewHeight = MyApp.winInfo.height;
        nTitleUPMaring = DensityUtils.dip2px(getContext(),80);
        nTitleDownMargin = DensityUtils.dip2px(getContext(),80);

        reConfig();
    }

    /**
     * 阅读设置重置
     */
    protected void reConfig(){
        // Colours are read first because the paints below take color正文 and color标题.
        initConfig();


        n状态栏高度 = MyApp.winInfo.StateBarHeight;
        // Lengths are stored in dp and converted to px; the default of 8 becomes 8 dp in pixels
        // for the current density.
        n行距 = MSetupUtils.get(MSetupKeys.book行距,8);
        n行距 = DensityUtils.dip2px(getContext(),n行距);

        n首行行距 = MSetupUtils.get(MSetupKeys.book首行行距,16);
        n首行行距 = DensityUtils.dip2px(getContext(),n首行行距);

        n左右缩进 = MSetupUtils.get(MSetupKeys.book左右缩进,10);
        n左右缩进 = DensityUtils.dip2px(getContext(),n左右缩进);

        // Kept as read, without dip2px conversion.
        n首行缩进 = MSetupUtils.get(MSetupKeys.book首行缩进,4);

        size正文 = MSetupUtils.get(MSetupKeys.book正文字体大小,10);
        size正文 = DensityUtils.dip2px(getContext(),size正文);
        size标题 = MSetupUtils.get(MSetupKeys.book标题字体大小,18);
        size标题 = DensityUtils.dip2px(getContext(),size标题);

        // New Paint objects are built on each call, so code holding an earlier Paint keeps its old
        // settings.
        paint正文 = new Paint();
        paint正文.setTextSize(size正文);
        paint正文.setColor(color正文);
        paint正文.setAntiAlias(true);

        paint标题 = new Paint();
        paint标题.setTextSize(size标题);
        paint标题.setColor(color标题);
        paint标题.setAntiAlias(true);


        paint提示 = new Paint();
        paint提示.setTextSize(DensityUtils.dip2px(getContext(),13));
        paint提示.setAntiAlias(true);
    }

    /**
     * 配置初始化
     */
    private void initConfig(){
        nBackColor = ReadUtils.getBackColor(getContext());

        // Both colours read the same setting key, and they differ only in their defaults when it
        // is unset.
        color正文 = ReadUtils.getSetupColor(MSetupKeys.book正文默认字体颜色.name(),"515151");
        color标题 = ReadUtils.getSetupColor(MSetupKeys.book正文默认字体颜色.name(),"353535");
    }

    /**
     * 配置 夜间 设置重置
     */
    private void initNightConfig(){
        color正文 = ReadUtils.getSetupColor(MSetupKeys.book正文夜间字体颜色.name(),"f2f2f2");
        color标题 = ReadUtils.getSetupColor(MSetupKeys.book正文夜间字体颜色.name(),"f2f2f2");
    }

    public int getColor(int cid){
        return getContext().getResources().getColor(cid);
    }


    /**
     * null maps to a hint text, loading and Null map to fixed texts, and every other state maps to
     * its enum name.
     */
    protected String getStateMsg(ReadState state){
        if(state == null){
            return "左右翻翻估计就能刷新";
        } else {
            switch (state){
                case loading:
                    return "加载中";
                case Null:
                    return "没有数据了";
            }
            return state.name();
        }
    }

    public abstract void reDraw();

    /**
     * 跳转完成
     */
    public void onSkip(){

    }

    public abstract void onRefresh();

}
