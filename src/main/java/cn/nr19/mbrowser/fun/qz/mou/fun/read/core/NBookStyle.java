/*
 * Holds the reader's page and text settings for an NBookView. inin reads saved values and the
 * window size, then derives pixel margins, the drawable text area and two anti-aliased Paints.
 * textSize, titleSize and marginLine stay in dp, while the derived margins and draw sizes are in
 * px. setTextSize and setLineMargin step a value by one and save it, and NBookDiaUtil refreshes
 * the view after calling them.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

import android.content.Context;
import android.graphics.Paint;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView;
import cn.nr19.mbrowser.fun.read.ui.ReadUtils;

public class NBookStyle {

    /**
     * Holds an NBookPageStyles code. inin loads it with COVER as the default, and
     * NBookDiaUtil.setMode overwrites it.
     */
    public int slideStyles;
    public int pageBackColor;   //内容背景色
    public int menuBackColor;   //menu背景色
    public int textSize;        //文本大小
    public int textColor;       //文本颜色
    public int titleSize;       //标题大小
    public int titleColor;      //标题颜色

    public int marginLine;      //标准行距
    public int marginTitle;     //标题后间距
    public int marginAbout;     //两边保留大小
    public int marginUw;        //上方保留尺寸
    public int newLineMargin;   //换行大小 = 标准行距+标题尺寸/2
    public int newLineIndent;   //换段首行缩进字数

    public int viewWidth;
    public int viewHeight;
    public int drawWidth;       //绘制文本尺寸
    public int drawHeight;      //同上

    public Paint textPaint;
    public Paint titlePaint;

    private Context ctx;

    /**
     * ctx has to be set before inin, which resolves colors and dp conversions through it.
     */
    public NBookStyle(NBookView view){
        ctx = view.getContext();

        inin();
    }

    /**
     * Public, so it can run again to reload settings. Each run replaces both Paint objects, so
     * anyone holding the old ones does not see later size changes.
     */
    public void inin(){

        viewWidth = MyApp.winInfo.width;
        viewHeight = MyApp.winInfo.height;

        slideStyles = MSetupUtils.get(MSetupKeys.book动画效果旧, NBookPageStyles.COVER);
        pageBackColor = MSetupUtils.get(MSetupKeys.book背景颜色.toString(),ctx.getResources().getColor(R.color.readback4));
        menuBackColor = ctx.getResources().getColor(R.color.readback);
        textSize = MSetupUtils.get(MSetupKeys.book正文字体大小.toString(),16);
        textColor = ReadUtils.getSetupColor(MSetupKeys.book正文默认字体颜色.toString(),"333333");

        // 1.2 times the text size, truncated, so the default 16 gives 19.
        titleSize = (int) (textSize*1.2);
        titleColor = ctx.getResources().getColor(R.color.name);

        marginLine = 10;

        textPaint = new Paint();
        textPaint.setTextSize(DensityUtils.dip2px(ctx,textSize));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setTextSize(DensityUtils.dip2px(ctx,titleSize));
        titlePaint.setColor(titleColor);
        titlePaint.setAntiAlias(true);

        marginTitle = DensityUtils.dip2px(ctx,20);
        marginLine = MSetupUtils.get(MSetupKeys.book行距.toString(),10);
        // With the default line spacing 10 and title size 19, this is 10 + 9 = 19 dp converted to
        // px, because titleSize/2 is integer division.
        newLineMargin =DensityUtils.dip2px(ctx,(marginLine+titleSize/2));//换行大小
        newLineIndent = MSetupUtils.get(MSetupKeys.book首行缩进.toString(),2);

        // 38 dp plus the status bar height from MyApp.winInfo, added without conversion.
        marginUw =DensityUtils.dip2px(ctx,38) + MyApp.winInfo.StateBarHeight;//上方保留尺寸
        marginAbout = DensityUtils.dip2px(ctx,MSetupUtils.get(MSetupKeys.book左右缩进.toString(),16));//两边保留尺寸
        // Side margins come off both edges. If 16 dp converts to 48 px, a 1080 px wide window
        // leaves 984 px for text.
        drawWidth = viewWidth - marginAbout*2;//绘制文本尺寸
        // Height left after the top reserve and a further 15 dp at the bottom.
        drawHeight = viewHeight- marginUw - DensityUtils.dip2px(ctx,15);//同上
    }

    /**
     * There is no lower bound here; the dialog stops decreasing at 1. Only the sizes and paints
     * change, and newLineMargin, which inin derived from titleSize, keeps its earlier value until
     * inin runs again.
     */
    public void setTextSize(boolean isadd){
        if(isadd)
            textSize+=1;
        else
            textSize-=1;
        // The title follows each text size step at 1.2 times, truncated: 17 gives 20. Both paints
        // are updated in px.
        titleSize = (int) (textSize*1.2);
        textPaint.setTextSize(DensityUtils.dip2px(ctx,textSize));
        titlePaint.setTextSize(DensityUtils.dip2px(ctx,titleSize));

        MSetupUtils.set(MSetupKeys.book正文字体大小,textSize);
    }

    /**
     * Steps the dp line spacing by one with no bound, so repeated decreases reach zero and below.
     * newLineMargin is not recomputed here.
     */
    public void setLineMargin(boolean isadd){
        if(isadd)
            marginLine+=1;
        else
            marginLine-=1;

        MSetupUtils.set(MSetupKeys.book行距,marginLine);
    }

}
