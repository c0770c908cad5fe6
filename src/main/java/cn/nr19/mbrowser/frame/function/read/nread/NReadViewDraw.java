/*
 * Renders a page into a bitmap the size of the view. createrPage allocates an RGB_565 bitmap, and
 * drawPage always paints the background and footer first. It then draws either the text rows or,
 * for a page without rows, a centred message for its state. The footer's chapter title and page
 * count come from getChapter, so only pages of the three loaded chapters show them.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadChapter;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadPageRowItem;
import cn.nr19.u.utils.Fun;

public abstract class NReadViewDraw extends NReadViewData {
    public NReadViewDraw(Context context, OnReadDataListener nContentListener) {
        super(context, nContentListener);
    }
    /**
     * 当前页的进度信息
     */
    protected String nCurPageMsg;

    /**
     * 创建页
     */
    protected Bitmap createrPage(NReadPageItem page) {

        // RGB_565 has no alpha channel, which suits the fully opaque background fill.
        Bitmap bitmap = Bitmap.createBitmap(nViewWidth,
                nViewHeight,
                Bitmap.Config.RGB_565)
                ;
        drawPage(bitmap, page);
        return bitmap;
    }

    /**
     * 绘制小说页面内容
     */
    protected void drawPage(Bitmap bitmap, NReadPageItem page) {
        drawBack(bitmap, page);
        if (page != null) {
            if (page.row.size() > 0) {
                drawContent(bitmap, page);
            } else {
                // Placeholder pages from parserStateBook have no rows and land here.
                drawState(bitmap, page.state);
            }
        }
    }

    /**
     * 绘制页面背景
     */
    protected void drawBack(Bitmap bitmap, NReadPageItem page) {
        String title = "未加载";
        int pageSize = 0;
        NReadChapter chapter;
        if (page != null && (chapter = getChapter(page.chapterId)) != null) {
            title = chapter.title;
            pageSize = chapter.page.size();
        }
        Canvas canvas = new Canvas(bitmap);
        // 背景
        paint提示.setColor(nBackColor);
        canvas.drawRect(0, 0,
                nViewWidth, nViewHeight,
                paint提示);
        paint提示.setColor(getContext().getResources().getColor(R.color.day_msg));
        // The footer baseline sits near the bottom edge. Full-screen mode raises it by the same
        // 10dp that parserPageSize removes from the text height.
        float textY = nViewHeight
                - paint提示.getTextSize()
                + paint提示.getFontMetrics().bottom;
        float textX = n左右缩进 + Fun.dip2px(getContext(), 5);
        if (isFullScreenMode) {
            textY -= Fun.dip2px(getContext(), 10);
        }
        // 章节名称
        if (title != null) canvas.drawText(title,
                textX,
                textY,
                paint提示);

        String values;
        if (page != null) {
            // Example: page id 0 in a 12-page chapter shows "1/12", and a null page shows "-". The
            // text is right-aligned by subtracting its measured width.
            values = (page.id + 1) + "/" + pageSize;
        } else {
            values = "-";
        }
        canvas.drawText(values,
                nViewWidth - n左右缩进 - paint提示.measureText(values),
                textY,
                paint提示
        );
    }

    /**
     * 绘制页面内容
     */
    protected void drawContent(Bitmap bitmap, NReadPageItem page) {
        Canvas canvas = new Canvas(bitmap);
        // Spacing follows parserPageSize: title margin, paragraph gap for section starts, text
        // size down to the baseline, then line spacing.
        int curY = n行距+ n状态栏高度;

        // 起始高度，段首不在页顶时才加首行行距
        int palc_last_y = curY;
        Paint paint;
        for (NReadPageRowItem rowItem : page.row) {
            switch (rowItem.type) {
                case 0:
                    paint = paint正文;
                    break;
                case 1:
                    paint = paint标题;
                    curY += nTitleUPMaring;
                    break;
                default:
                    paint = paint正文;
            }
            if(rowItem.icSectionStart) {
                // The gap is skipped while curY is still at the page start, so a paragraph at the
                // top of a page is not pushed down. A title row's margin moves curY first, so in
                // that case the gap is added.
                if (curY != palc_last_y) {
                    curY += n首行行距;
                }
            }

            curY += paint.getTextSize();
            canvas.drawText(rowItem.text, n左右缩进, curY, paint);

            curY += n行距;
        }
    }

    /**
     * 绘制状态提示
     */
    protected void drawState(Bitmap bitmap, ReadState state) {
        Canvas canvas = new Canvas(bitmap);

        // A new paint is made on each call: 16dp text, centred horizontally, with its baseline at
        // mid-height.
        Paint paint = new Paint();
        paint.setTextSize(Fun.dip2px(getContext(), 16));
        paint.setAntiAlias(true);
        paint.setColor(color标题);
        paint.setTextAlign(Paint.Align.CENTER);

        String text = getStateMsg(state);
        canvas.drawText(text, nViewWidth / 2, nViewHeight / 2, paint);
    }
}
