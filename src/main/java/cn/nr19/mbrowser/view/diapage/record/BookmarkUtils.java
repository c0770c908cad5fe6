/*
 * Converts between bookmark rows and bookmark HTML. installBookmark parses the HTML with Jsoup and
 * walks only the dt children of top-level dl elements: a dt with an h3 becomes a category through
 * getSort, which finds or creates a category by name and saves its links under that id, while a dt
 * without an h3 saves its first link under default sort 0. getBookHtmlWord writes each category as
 * a dt with an h3 and a nested dl, then appends the sort 0 entries, escaping all text. addBookmark
 * skips empty values and any url already stored in the same sort.
 */
package cn.nr19.mbrowser.view.diapage.record;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.litepal.LitePal;

public class BookmarkUtils {

    /***
     * 导入书签
     * @param html 书签 html 内容；顶层链接导入默认分类 0，文件夹导入同名的 BookmarkSortSql 分类
     */
    public static void installBookmark(String html) {
        if (J.empty(html)) {
            DiaTools.text(App.getAty(),"内容为空");
            return;
        }

        Document doc = Jsoup.parse(html);
        // The selector matches only direct children, so folders nested inside a folder are not
        // read as separate categories.
        Elements body = doc.body().select("body > dl > dt");

        for (Element dt: body) {
            Element h3 = dt.selectFirst("h3");
            if (h3 != null) {
                getSort(dt);

            } else{


                // A dt without an h3 or an a element is skipped.
                Element a = dt.selectFirst("a");
                if (a == null) continue;

                String url = a.attr("href");
                String name = a.text();

                addBookmark(0,name,url);

            }
        }

    }

    private static void getSort(Element dt) {
        // A folder with an empty title is given the first free generated name.
        String h3 = dt.selectFirst("h3").text();
        if (J.empty(h3)) {
            h3 = getNullSortName();
        }
        BookmarkSortSql s;
        // An existing category with the same name is reused, so importing the same file twice
        // merges into the same category.
        List<BookmarkSortSql> find = LitePal.where("name=?",h3).find(BookmarkSortSql.class);
        if (find.size() > 0) {
            s = find.get(0);
        } else {
            s = new BookmarkSortSql();
            s.setName(h3);
            s.save();
        }

        int sort = s.getId();
        // select collects every descendant link, so links inside nested sub-folders are all saved
        // under this one category.
        Elements dl = dt.select("a");
        for (Element a: dl) {
            String url =  a.attr("href");
            String name = a.text();
            addBookmark(sort,name,url);
        }

    }

    /***
     *
     * 获取 无名标签
     */
    private static String getNullSortName() {
        // Tries 书签1, 书签2 and so on, with one query per try, until no category has that name.
        int i = 1;
        String name = "书签"+i;

        boolean isRepet = LitePal.where("name=?",name).find(BookmarkSortSql.class).size() > 0;

        while (isRepet) {
            i++;
            name = "书签"+i;
            isRepet = LitePal.where("name=?",name).find(BookmarkSortSql.class).size() > 0;
        }

        return name;
    }

    private static void addBookmark(int sort,String name,String url) {
        if (J.empty(name) || J.empty(url)) {
            return;
        }
        // A duplicate is a row with the same sort and exactly the same url; the earlier row is
        // kept and the new name is ignored.
        List<BookmarkSql> find = LitePal.where("sort=? and url=?", Integer.toString(sort),url).find(BookmarkSql.class);
        if (find.size() > 0) return;

        BookmarkSql sql = new BookmarkSql();
        sql.setSort(sort);
        // Every imported link is stored as type 2, the only type getDL exports.
        sql.setType(2);
        sql.setName(name);
        sql.setUrl(url);
        sql.save();
    }

    public static String getBookHtmlWord(){
        StringBuilder sb = new StringBuilder();
        sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                "<TITLE>Bookmarks</TITLE>\n" +
                "<H1>Bookmarks</H1>\n");

        sb.append("<dl>");
        sb.append("\n");

        for (BookmarkSortSql s: LitePal.findAll(BookmarkSortSql.class)) {
            sb.append("<dt>\n");
            sb.append("  <h3>");
            sb.append(escapeHtml(s.name));
            sb.append("</h3>");
            sb.append("\n");
            sb.append("  <dl>\n");

            sb.append(getDL(s.getId(),"    "));

            sb.append("  </dl>\n");
            sb.append("</dt>\n");

        }

        // Bookmarks with default sort 0 are written after all categories, directly in the
        // top-level dl without indentation.
        sb.append(getDL(0, ""));


        sb.append("</dl>");
        sb.append("\n");
        return sb.toString();
    }

    private static String getDL(int sortId, String ext){

        StringBuilder sb = new StringBuilder();
        // Only type 2 rows are exported, in ascending position; ext is the indentation placed
        // before each line.
        List<BookmarkSql> bmList = LitePal.order("position asc").where("sort="+sortId+" and type=2").find(BookmarkSql.class);
        for (BookmarkSql bm: bmList) {

            sb.append(ext);
            sb.append("<dt>");
            sb.append("<a href=\"");

            sb.append(escapeHtml(bm.getUrl()));
            sb.append("\">");
            sb.append(escapeHtml(bm.getName()));
            sb.append("</a>");
            sb.append("</dt>\n");

        }
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        // & is replaced first so the & characters added by the later replacements are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
