/*
 * Paints a single page into a new view-sized RGB_565 bitmap: first the background and footer, then
 * either the laid-out rows or, when the page has no rows, a centred state message. The footer
 * shows the chapter title on the left and "page/total" on the right. Both are looked up through
 * getChapter, so a chapter outside the loaded window keeps the "未加载" title. drawContent repeats
 * parserPageSize's vertical spacing, offset by n行距 + n状态栏高度.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.m.cn.像素;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadChapter;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadPageRowItem;

public abstract class NReadViewDraw extends NReadViewData {
    public NReadViewDraw(Context context, OnReadDataListener nContentListener) {
        super(context, nContentListener);
    }

    protected String nCurPageMsg;

    protected Bitmap createrPage(NReadPageItem item) {
        Bitmap b = Bitmap.createBitmap(
                nViewWidth,
                nViewHeight,
                Bitmap.Config.RGB_565
        );
        drawPage(b, item);
        return b;
    }

    protected void drawPage(Bitmap bitmap,NReadPageItem item) {

        drawBack(bitmap, item);

        // A null item leaves only the background and footer, showing "-" as the page number.
        if ( item != null ) {
            if ( item.row.size() > 0 ) {
                drawContent(bitmap,item);
            } else {
                drawState(bitmap,item.state);
            }
        }
    }

    protected void drawBack(Bitmap bitmap,NReadPageItem item) {

        String title = "未加载"; int size = 0;

        if ( item != null ) {
            NReadChapter readChapter = getChapter(item.chapterId);
            if ( readChapter != null ) {
                title = readChapter.title;
                size = readChapter.page.size();
            }
        }

        Canvas g = new Canvas(bitmap);

        paint提示.setColor(nBackColor);
        g.drawRect(0,0, nViewWidth,nViewHeight, paint提示);

        paint提示.setColor( getContext().getResources().getColor(R.color.msg));

        // The footer baseline is one text size above the bottom edge, moved down by the font's
        // bottom metric.
        float y = nViewHeight - paint提示.getTextSize() + paint提示.getFontMetrics().bottom;     // 当前 Y点
        float x = n左右缩进;

        if ( title != null ) {
            g.drawText(title, x, y, paint提示);
        }

        String data = "-";
        if ( item != null ) {
            // Page numbers are 1-based: id 2 in a 5-page chapter shows "3/5".
            data = (item.id +1) + "/" + size;
        }

        float n = paint提示.measureText(data);
        // The width is measured so the page number ends n左右缩进 from the right edge.
        x = nViewWidth - n左右缩进 - n;
        g.drawText(data, x,y,paint提示);
    }

    protected void drawContent(Bitmap bitmap, NReadPageItem item) {
        float y;                         // 当前 Y点
        int yPos = n行距 + n状态栏高度;     // 起始位置
        Canvas g = new Canvas(bitmap);

        for (NReadPageRowItem r: item.row) {

           Paint p;
            switch (r.type) {
                case 0:
                    p = paint正文;
                    break;
                case 1:
                    p = paint标题;
                    yPos += nTitleUPMaring;
                    break;
                default:
                    p = paint正文;
                    break;
            }

            // 若为新段落，则增加段落间距
            if( r.icSectionStart && yPos != n行距 + n状态栏高度 ){
                yPos += n首行行距;
            }

            y = yPos + p.getTextSize();

            g.drawText(r.text, n左右缩进, (int) y, p);

            // yPos is truncated to int in the same way as in the layout pass, so the lines land
            // where they were measured.
            yPos = (int) y + n行距;
        }
    }

    protected void drawState(Bitmap bitmap,ReadState state) {
        Canvas g = new Canvas(bitmap);

        Paint p = new Paint();
        p.setTextSize( 像素.dip2px(getContext(),16));
        p.setAntiAlias(true);
        p.setColor(color标题);
        p.setTextAlign(Paint.Align.CENTER);
        g.drawText(getStateMsg(state), nViewWidth/2, nViewHeight/2 , p);
    }



}
