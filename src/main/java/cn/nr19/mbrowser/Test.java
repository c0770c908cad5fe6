/*
 * Runs a manual LitePal check: start() looks up the id of the first RssListItem with a given rssId
 * and sign in two query forms, and logs whether each one found a row.
 */
package cn.nr19.mbrowser;

import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.u.utils.UText;

import org.litepal.LitePal;

public class Test {

    public static void start(){

        // Here the rssId is a bound argument converted by UText.to; the next query writes it into
        // the where text instead.
        RssListItem item3 = LitePal.select("id")
                .where("rssId=? and sign=?",UText.to(2),"4f3fe84fd7ad84e60ea858e652271cbe")
                .findFirst(RssListItem.class);

        App.log("err",item3 != null);

        RssListItem item2 = LitePal.select("id")
                .where("rssId=2 and sign=?","4f3fe84fd7ad84e60ea858e652271cbe")
                .findFirst(RssListItem.class);

        App.log("err",item2 != null);
    }

    private static RssListItem getItem(String title,long time){
        // Both name and url take the title.
        RssListItem rssListItem = new RssListItem();
        rssListItem.name = title;
        rssListItem.url = title;
        rssListItem.time = time;
        return rssListItem;
    }

    public static void main(String[] args) {

    }
}
