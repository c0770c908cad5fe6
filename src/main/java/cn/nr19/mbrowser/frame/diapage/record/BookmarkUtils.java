/*
 * Imports and exports bookmarks as HTML, mapping each heading folder to a BookmarkSortSql category
 * and each link to a BookmarkSql row of type 2. installBookmark walks the top-level dt entries
 * with Jsoup. It sends folders to getSort and loose links to the default category 0, while
 * addBookmark drops empty entries and URLs already stored in the same category. getBookHtmlWord
 * writes every category as a dt with an h3 and a nested dl, then the default category's links at
 * the top level, which is the same shape the importer looks for.
 */
package cn.nr19.mbrowser.frame.diapage.record;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.u.utils.J;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.litepal.LitePal;

public class BookmarkUtils {

    //导入书签
    public static void installBookmark(String value) {
        if(J.empty(value)) {
            App.echo2("内容为空");
            return;
        }
        Document parse = Jsoup.parse(value);
        // Only dt elements that are direct children of a dl directly under body are visited;
        // deeper entries are reached only through their enclosing folder.
        Elements dl = parse.body().select("body > dl > dt");
        for (Element item : dl) {
            if(item.selectFirst("h3") != null) {
                getSort(item);
            }else {
                Element selectFirst = item.selectFirst("a");
                if(selectFirst == null) continue;
                addBookmark(0,selectFirst.text(),selectFirst.attr("href"));
            }
        }
    }

    /**
     * A folder merges into an existing category of the same name instead of creating a second one;
     * select("a") finds every link under the folder, including those in sub-folders, so
     * sub-folders are flattened into this one category.
     */
    private static void getSort(Element element) {
        String name = element.selectFirst("h3").text();
        if(J.empty(name)) name = getNullSortName();
        List<BookmarkSortSql> where = LitePal.where("name=?", name).find(BookmarkSortSql.class);
        BookmarkSortSql find;
        if(where.size()>0) {
            find = where.get(0);
        }else {
            find = new BookmarkSortSql();
            find.setName(name);
            find.save();
        }
        int sortId = find.getId();
        Elements select = element.select("a");
        for (Element item: select) {
            addBookmark(sortId,item.text(),item.attr("href"));
        }
    }

    /**
     * Tries 书签1, 书签2 and so on with one query per attempt and returns the first name no category
     * uses; with 书签1 and 书签2 taken, it returns 书签3.
     */
    private static String getNullSortName() {
        int i = 1;
        String name = "书签" + i;
        boolean exists = LitePal.where("name=?", name).find(BookmarkSortSql.class).size()>0;
        while (exists) {
            i++;
            name = "书签" + i;
            exists = LitePal.where("name=?", name).find(BookmarkSortSql.class).size()>0;
        }
        return name;
    }

    private static void addBookmark(int sortId, String name, String url) {
        if(J.empty(name)||J.empty(url)) return;
        // A URL already stored in the same category is skipped, so importing the same file twice
        // adds nothing, while the same URL may still exist once in each category.
        List<BookmarkSql> where = LitePal.where("sort=? and url=?", Integer.toString(sortId), url).find(BookmarkSql.class);
        if(where.size()>0) {
            return;
        }else {
            BookmarkSql sql = new BookmarkSql();
            sql.setSort(sortId);
            sql.setType(2);
            sql.setName(name);
            sql.setUrl(url);
            sql.save();
        }
    }


    /**
     * 导出到html格式
     */
    public static String getBookHtmlWord(){
        StringBuilder sb = new StringBuilder();
        sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                "<TITLE>Bookmarks</TITLE>\n" +
                "<H1>Bookmarks</H1>\n");
        sb.append("<dl>");
        sb.append("\n");
        List<BookmarkSortSql> findAll = LitePal.findAll(BookmarkSortSql.class);
        for (BookmarkSortSql item: findAll) {
            sb.append("<dt>\n");
            sb.append("  <h3>");
            sb.append(escapeHtml(item.name));
            sb.append("</h3>");
            sb.append("\n");
            sb.append("  <dl>\n");
            sb.append(getDL(item.getId(),"    "));
            sb.append("  </dl>\n");
            sb.append("</dt>\n");
        }
        sb.append(getDL(0,""));
        sb.append("</dl>");
        sb.append("\n");
        return sb.toString();
    }

    private static String getDL(int sortId, String hsm) {
        StringBuilder sb = new StringBuilder();
        // Only type 2 rows are written, so bookmarks of other types are left out of the export;
        // hsm is put in front of each line as indentation.
        List<BookmarkSql> where = LitePal.where("sort="+sortId+" and type=2").find(BookmarkSql.class);
        for (BookmarkSql item : where) {
            sb.append(hsm);
            sb.append("<dt>");
            sb.append("<a href=\"");
            sb.append(escapeHtml(item.getUrl()));
            sb.append("\">");
            sb.append(escapeHtml(item.getName()));
            sb.append("</a>");
            sb.append("</dt>\n");
        }
        App.log("ss",sb.toString());
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        // & is replaced first so that the ampersands of entities added by the later replacements
        // are not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
