/*
 * Prepares chapter data for the reader view. parse strips markup from raw chapter text into one
 * body line per paragraph. parsePage wraps lines into pages sized to the view's drawing area,
 * using the view's current style paints and margins. parseConl turns a jsoup element tree into
 * typed lines.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

import android.content.Context;
import android.graphics.Paint;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.EReadChapter;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookChapter;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookLine;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookPage;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class NBookDataUtil {

    private NBookView bookView;

    private Context ctx;

    public NBookStyle getStyle() {return bookView.nStyles;}

    public NBookDataUtil(NBookView v) {
        bookView = v;
        ctx = bookView.getContext();
    }

    /**
     * Cleans ch.text in place: drops spaces, tags and named entities, and turns br and paragraph
     * ends into newlines; empty text becomes a load-failure message. The collapse is one pass, so
     * "\n\n\n" still leaves an empty line, which parsePage skips.
     */
    public NBookChapter parse(EReadChapter ch) {

        NBookChapter chapter = new NBookChapter();
        chapter.id = ch.chapter;
        chapter.name = ch.sortName;
        chapter.page = ch.page;
        if (J.empty(ch.text))
            ch.text = "加载正文失败";
        ch.text = ch.text.replaceAll("&nbsp;","");
        ch.text = ch.text.replaceAll(" ","");
        ch.text = ch.text.replaceAll("<br>","\n");
        ch.text = ch.text.replaceAll("</p>","\n</p>");
        ch.text = ch.text.replaceAll("<[^>]*>", "");
        ch.text = ch.text.replaceAll("\\&[a-zA-Z]{1,10};", "");
        ch.text = ch.text.replaceAll("\n\n", "\n");
        String[] s = ch.text.split("\n");
        for (String a : s) {
            NBookLine line = new NBookLine(a, 0);
            chapter.textLine.add(line);
        }

        return  chapter;
    }

    /**
     * lastY is the height still free. E.g. drawHeight 1000, text size 40 and spacing 10 make each
     * segment cost 50, so about 20 lines fit before paragraph gaps.
     */
    public List<NBookPage> parsePage(List<NBookLine> lines) {
        int width = getStyle().drawWidth;
        int height = getStyle().drawHeight;

        int lineSpacing = DensityUtils.dip2px(ctx,getStyle().marginLine);

        int lastY = height;

        // One space plus newLineIndent more; e.g. newLineIndent 2 gives three spaces, prefixed
        // only to a body paragraph's first segment.
        StringBuilder space = new StringBuilder(" ");
        for (int i = 0; i < getStyle().newLineIndent; i++) space.append(" ");

        List<NBookPage> pages = new ArrayList<>();

        List<NBookLine> textPageLine = new ArrayList<>();

        // kept across lines: an unknown line type reuses the previous paint
        Paint readPaint = null;

        for (NBookLine line : lines) {

            if (line.type == 2 || line.text == null || line.text.isEmpty()) continue;

            String text = line.text;

            switch (line.type) {
                case 0:
                    // The first line on a page gets no gap, matching drawBitContent.
                    if (textPageLine.size()>0) lastY -= getStyle().newLineMargin;
                        readPaint = getStyle().textPaint;
                    break;
                case 1:
                    if (textPageLine.size()>0) lastY -= getStyle().newLineMargin * 1.5;
                    readPaint = getStyle().titlePaint;
                    break;
                case 3:
                    if (textPageLine.size()>0) lastY -= getStyle().newLineMargin * 2;
                    readPaint = getStyle().titlePaint;
                    break;
            }

            boolean connect = false;
            while (text.length() > 0) {
                if (!connect && line.type == 0) text = space.toString() + text;
                // breakText returns how many characters fit the width; the remainder loops as a
                // connect segment.
                int ch = readPaint.breakText(text,true,width,null);

                float textHeight = readPaint.getTextSize() + lineSpacing;
                // Page ids come from pages.size(), so they match list positions as getNextPage
                // expects.
                if (lastY - textHeight < 0) {
                    pages.add(new NBookPage(pages.size(), textPageLine));
                    textPageLine = new ArrayList<>();
                    lastY = height;
                }
                String textH = text.substring(0,ch);
                NBookLine textLine = new NBookLine();
                textLine.type = line.type;
                textLine.text = textH;
                textLine.connect = connect;
                textPageLine.add(textLine);
                text = text.substring(ch);
                lastY -= textHeight;
                connect = true;
            }
        }
        if (textPageLine.size() > 0)  pages.add(new NBookPage(pages.size(), textPageLine));
        return pages;

    }

    /**
     * img children add their src as type 2, block children recurse (each result replaces
     * needAction), and inline children are ignored. Otherwise the element's text becomes one line,
     * type 1 for h1 to h6 and type 0 for everything else.
     */
    private static boolean parseConl(List<NBookLine> lines,Element el) {

        boolean needAction = false;

        for (Element child : el.children()) {
            Tag tag = child.tag();
            if (tag.getName().equals("img")) {
                lines.add(new NBookLine(child.attr("src"), 2));
                needAction = true;
                continue;
            }
            if (tag.isBlock())
                needAction = parseConl(lines,child);
            else continue;
        }
        if (!needAction) {
            if (el.text().isEmpty())
                return false;
            switch (el.tagName()) {
                case "p": {
                    lines.add(new NBookLine(el.text(), 0));
                    break;
                }
                case "h1":
                case "h2":
                case "h3":
                case "h4":
                case "h5":
                case "h6":{
                    lines.add(new NBookLine(el.text(), 1));
                    break;
                }
                case "li":
                case "ol": {
                    lines.add(new NBookLine(el.text(), 0));
                    break;
                }
                default: {
                    lines.add(new NBookLine(el.text(), 0));
                    break;
                }
            }
            return true;
        }else return true;
    }

}
