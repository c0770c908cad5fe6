/*
 * Fetches and stores RSS entries. loadNewData runs one background job per subscription id, skips
 * feeds refreshed too recently, downloads the feed and passes it to parserContent. parserContent
 * fills in default RSS rules through getItem, splits the page into entries with E2ParserUtils and
 * turns each one into an RssListItem with parserItem. It then saves new entries until it meets one
 * that is already stored. It also prunes old rows for the feed and stamps the subscription's
 * refresh time.
 */
package cn.nr19.mbrowser.fn.rss;

import android.content.ContentValues;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.mbrowser.fn.rss.item.RssItem;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.lzh.easythread.Callback;
import com.lzh.easythread.EasyThread;

import java.util.List;

import org.litepal.LitePal;

public class RssUtils {

    /**
     * With no list rule set, the item is treated as a standard RSS feed and its list, name, url,
     * time, img and r_time rules are overwritten with defaults; l_text keeps a user value if one
     * exists. The same item is changed and returned.
     */
    public static RssItem getItem(RssItem item){
        if(J.empty(item.list)){
            item.r_time = ".get(rss>channel>lastBuildDate).t()";
            item.list = ".xml(rss>channel>item)";
            item.l_name = ".xml(title).t()";
            item.l_url = ".xml(link).t()";
            item.l_time = ".xml(pubDate).t()";
            if(J.empty(item.l_text)) {
                item.l_text = ".xml(description).ty(>).tz2(<)";
            }
            item.l_img = ".xml(description).z(@@(http:\\/\\/|https:\\/\\/|\\/\\/)\\s*[\\'\\\"\\)]?([^\\'\\\"\\)]*)(jpg|jpeg|png|bmp|gif)@@)";
        }
        return item;
    }

    public static void parserContent(RssItem item,String content) throws Exception{

        // Empty content throws at once, so callers log the failure instead of parsing.
        if(J.empty(content)) throw new Exception("null");

        RssItem rssItem = getItem(item);

        VarHelper varHelper = new VarHelper();

        List<String> list = E2ParserUtils.list(content, rssItem.list, varHelper);
        // null means the list rule could not be applied, while an empty list means it ran but
        // matched nothing; both stop before the database is touched.
        if(list == null){
            throw new Exception("匹配规则有误");
        }
        if(list.size() == 0){
            throw new Exception("未匹配到数据");
        }

        // 大于60时删除旧的
        int count = LitePal.where("rssId=?", UText.to(rssItem.id)).count(RssListItem.class);
        if(count > 60){
            // The feed's last parsed entry is looked up by url, and rows of this feed older than
            // that entry's stored time are deleted; if that entry is not stored, nothing is
            // deleted.
            RssListItem item2 = parserItem(list.get(list.size()-1), rssItem, varHelper);
            RssListItem listItem = LitePal.select("id").select("time")
                    .where("rssId=? and url=?", UText.to(rssItem.id), item2.url)
                    .findFirst(RssListItem.class);
            if(listItem != null){
                LitePal.deleteAll(RssListItem.class,"rssId=? and time < ?",
                        UText.to(Integer.valueOf(rssItem.id)),
                        UText.to(Long.valueOf(listItem.time)));
            }
        }


        for(String item2:list){
            RssListItem i2 = parserItem(item2, rssItem, varHelper);
            // The sign hashes time, url and name, so the same entry parsed again produces the same
            // sign.
            i2.sign = Fun.getMD5("a"+i2.time+i2.url+i2.name);
            RssListItem sec = LitePal.select("id")
                    .where("rssId=? and sign=?", UText.to(i2.rssId), i2.sign)
                    .findFirst(RssListItem.class);
            // The loop stops at the first entry already stored, and entries after it are not saved
            // even if they are new.
            if(sec != null) {
                break;
            }
            // The sign was computed while time was still 0, so an undated entry keeps a stable
            // sign on later parses even though it is saved with the current time minus 1 ms.
            if(i2.time == 0){
                i2.time = System.currentTimeMillis()-1;
            }
            i2.save();
        }

        if(list.size() > 0){
            ContentValues values = new ContentValues();
            // Records this refresh; loadNewData compares item.time with this value to skip
            // recently fetched feeds.
            values.put("time",System.currentTimeMillis());
            LitePal.update(RssItem.class,values,rssItem.id);
        }
    }

    private static RssListItem parserItem(String item,RssItem rssItem,VarHelper varHelper){

        RssListItem li = new RssListItem();
        li.rssId = rssItem.id;
        li.name = E2ParserUtils.text(item, rssItem.l_name, varHelper);

        // Strips a CDATA wrapper by keeping the text after "TA[" and before "]]", so
        // <![CDATA[Hello]]> becomes Hello.
        if(li.name != null && li.name.startsWith("<![CDATA[")){
            li.name = UText.Right(li.name,"TA[");
            li.name = UText.Left2(li.name,"]]");
        }

        li.img = E2ParserUtils.text(item, rssItem.l_img, varHelper);
        li.url = E2ParserUtils.text(item, rssItem.l_url, varHelper);
        li.text = E2ParserUtils.text(item, rssItem.l_text, varHelper);
        if(li.text != null && li.text.startsWith("<![CDATA[")){
            li.text = UText.Right(li.text,"TA[");
            li.text = UText.Left2(li.text,"]]");
        }
        String time = E2ParserUtils.text(item, rssItem.l_time, varHelper);

        // parserTime returns 0 when the date text cannot be parsed.
        li.time = parserTime(time);

        li.msg = rssItem.name;
        // msg is the feed name followed by either a date built from the timestamp or, when parsing
        // failed, the raw time text.
        if(li.time != 0){
            li.msg += " " + Fun.时间_时间戳到日期文本(li.time,"YY-MM",true);
        }else{
            li.msg += " " + time;
        }
        if(!J.empty(li.msg)){
            // The character class removes newline and carriage-return characters, and also the '|'
            // character.
            li.msg = li.msg.replaceAll("[\n|\r]","");
        }

        // type 1 marks entries with no image and 0 marks those with one.
        if(J.empty(li.img)){
            li.type = 1;
        }else{
            li.type = 0;
        }
        return li;
    }

    /**
     * time sets the minimum age before a feed is fetched again: 1 means 3 hours, 2 means 3
     * minutes, and any other value means 10 seconds. onCompleted counts finished tasks, onError
     * feeds into the same count, and event.end(true) fires when the count equals ids.length; with
     * no ids, event is never called.
     */
    public static void loadNewData(int time, OnBooleanEvent event, int... ids){
        // A one-element array, so the anonymous callback can increment a shared counter.
        final int[] j = {0};
        EasyThread thread = EasyThread.Builder.createScheduled(10).setCallback(new Callback() {

            @Override
            public void onStart(String task) {

            }

            @Override
            public void onError(String task, Throwable ex) {
                onCompleted(task);
            }

            @Override
            public void onCompleted(String task) {
                j[0]++;
                if(j[0] == ids.length){
                    event.end(true);
                }
                App.log("complete",j[0],ids.length);
            }
        }).build();

        for(int id :ids){
            thread.execute(()->{
                RssItem item = LitePal.find(RssItem.class,id);
                if(item == null) return;
                long mt = 10;
                switch (time){
                    case 1:
                        mt = 60 * 60 * 3;
                        break;
                    case 2:
                        mt = 60 * 3;
                        break;
                }
                // Example: with time 2, a feed refreshed 100 seconds ago has item.time greater
                // than now minus 180000 ms, so it is skipped.
                if(item.time > System.currentTimeMillis() - mt * 1000){
                    App.log("未超时",item.name,item.url);
                    return;
                }
                String s = HttpUtils.getCode(item.url);
                if(s == null){
                    App.log("无数据",item.name,item.url);
                    return;
                }
                try{
                    parserContent(item, s);
                }catch (Exception e){
                    e.printStackTrace();
                    App.log("错误",e.toString());
                }

            });
        }
        // shutdown lets the queued jobs finish but accepts no new ones.
        thread.getExecutor().shutdown();
    }

    /**
     * Parses an RFC 822 style pubDate with a regex that captures the weekday, day, month name,
     * year and clock time; the indexes read from the list depend on how eqs2 numbers its results.
     */
    private static long parserTime(String time){
        try{
            List<String> list = UText.eqs2(time, "([A-Za-z]{3}).+(\\w{2}).+([A-Za-z]{3}).+(\\w{4}).+(\\w{2}:\\w{2}:\\w{2})");
            String day = list.get(4);
            String month = list.get(3);
            String year = list.get(2);
            String[] ms = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
            // Turns the three-letter month into a two-digit number; for example, Mar becomes 3 and
            // then 03.
            for(int i=0;i<ms.length;i++){
                if(J.eq(month,ms[i])){
                    month = UText.to(i+1);
                    if(month.length()==1) month = "0"+month;
                    break;
                }
            }
            String week = list.get(5);
            // Joins the captured parts with dashes and adds the clock time before passing the text
            // to UText.dateToStamp.
            return UText.dateToStamp(day+"-"+month+"-"+year+" "+week);
        }catch (Exception e){}
        return 0;
    }

    private static void upLoadTime(RssItem item){
        ContentValues vs = new ContentValues();
        vs.put("time",item.time);
        vs.put("isRead",true);
        LitePal.update(RssItem.class,vs, item.id);
    }
}
