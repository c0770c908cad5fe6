/*
 * Static helpers for pages: one inflates the err_404 layout as an error view, the other measures a
 * Serializable with SizeCalculator and rejects it once it reaches MAX_SIZE, showing a notice
 * through App.echo2.
 */
package cn.nr19.mbrowser.view.main.pageview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.serializable.SizeCalculator;

import java.io.Serializable;

public class PageUtils {

    /**
     * 错误页面，不返回null
     */
    public static View createErrView(Context ctx, String info) {
        // The cast requires the root of err_404 to be a TextView; when info is null the layout's
        // own text is kept.
        TextView view = (TextView) View.inflate(ctx, R.layout.err_404,null);
        if( info != null ) view.setText(info);
        return view;
    }

    /**
     * 变量数据是否过大
     */
    public static boolean isDataMAX(Serializable serializable) {
        if( serializable == null ) return false;
        if( SizeCalculator.calcSize(serializable) >= MAX_SIZE ){
            App.echo2("变量数据过大，可以尝试删减一些变量或将不必要的变量置空。");
            return true;
        }else{
            return false;
        }
    }


    private static int MAX_SIZE = 52488;

}
