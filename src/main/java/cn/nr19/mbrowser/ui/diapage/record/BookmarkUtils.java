/*
 * Converts between the stored bookmark tables and an HTML bookmark file. installBookmark parses
 * the file with Jsoup, turns each top-level dt that holds an h3 into a category through getSort,
 * and stores other top-level links in sort 0. addBookmark drops entries with an empty title or
 * address, and entries already stored in the same category. getBookHtmlWord writes the reverse
 * layout, one dt with an h3 and a nested dl per category, escaping text through escapeHtml.
 */
package cn.nr19.mbrowser.ui.diapage.record;

import cn.nr19.browser.app.m.M;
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

    public static void installBookmark(String html){
        if(J.empty(html)) {
            M.echo2("内容为空");
            return;
        }

        Document document = Jsoup.parse(html);
        // Only direct dt children of a body-level dl are visited; deeper entries are reached only
        // through the folder that contains them.
        Elements list = document.body().select("body > dl > dt");
        for(Element i: list){
            if(i.selectFirst("h3") != null){
                getSort(i);
                continue;
            }
            Element a = i.selectFirst("a");
            if(a == null) continue;
            // A link outside any folder is stored under sort 0, the default page.
            addBookmark(0,a.text(),a.attr("href"));
        }
    }

    private static void getSort(Element item){
        String name = item.selectFirst("h3").text();
        // A folder with an empty title gets a generated name instead of being skipped.
        if(J.empty(name)) name = getNullSortName();
        List<BookmarkSortSql> sqls = LitePal.where("name=?",name).find(BookmarkSortSql.class);
        BookmarkSortSql sql;
        // An existing category with the same name is reused, so importing the same file twice
        // merges into it rather than creating a copy.
        if(sqls.size()> 0) sql = sqls.get(0);
        else {
            sql = new BookmarkSortSql();
            sql.setName(name);
            sql.save();
        }
        int sort = sql.getId();
        // select() matches all descendants, so links in nested sub-folders are stored flat in this
        // one category.
        Elements a = item.select("a");
        for (Element e : a){
            addBookmark(sort,e.text(),e.attr("href"));
        }
    }

    private static String getNullSortName(){
        // Tries numbered names from 1 upward and returns the first unused one; with names 1 and 2
        // taken, the loop checks 2, then 3, and returns 3.
        String name = "书签" + 1;
        boolean conflict = LitePal.where("name=?",name).find(BookmarkSortSql.class).size() > 0;
        int index = 1;
        while (conflict){
            name = "书签" + (++index);
            conflict = LitePal.where("name=?",name).find(BookmarkSortSql.class).size() > 0;
        }
        return name;
    }

    private static void addBookmark(int sort,String name,String value){
        if(J.empty(name) || J.empty(value)) return;
        // A duplicate means the same category and the same URL; the same URL may still be stored
        // in another category.
        List<BookmarkSql> list = LitePal.where("sort=? and url=?",Integer.toString(sort),value).find(BookmarkSql.class);
        if(list.size() > 0) return;
        BookmarkSql sql = new BookmarkSql();
        sql.setSort(sort);
        // Every imported row gets type 2, the type the dialog shows with a browser icon and edits
        // with an address field.
        sql.setType(2);
        sql.setName(name);
        sql.setUrl(value);
        sql.save();
    }

    public static String getBookHtmlWord(){
        StringBuilder ftxt = new StringBuilder();
        ftxt.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        ftxt.append("\n");
        ftxt.append("<title>Bookmarks</title>");
        ftxt.append("\n");
        ftxt.append("<h1>Bookmarks</h1>");
        ftxt.append("\n");
        List<BookmarkSortSql> dirs = LitePal.findAll(BookmarkSortSql.class);

        ftxt.append("<dl>");
        ftxt.append("\n");
        for (BookmarkSortSql dir : dirs){
            ftxt.append("<dt>");
            ftxt.append("\n");
            ftxt.append("<h3>");
            ftxt.append(escapeHtml(dir.name));
            ftxt.append("</h3>");
            ftxt.append("<dl>");
            ftxt.append("\n");
            // Bookmarks are written newest id first within each category.
            List<BookmarkSql> bookmarks = LitePal.where("sort=?",Integer.toString(dir.getId())).order("id desc").find(BookmarkSql.class);
            for (BookmarkSql b : bookmarks){
                ftxt.append("<dt>");
                ftxt.append("\n");
                ftxt.append("<a href=\"");
                ftxt.append(escapeHtml(b.getUrl()));
                ftxt.append("\">");
                ftxt.append(escapeHtml(b.getName()));
                ftxt.append("</a>");
                ftxt.append("\n");
                ftxt.append("</dt>");
                ftxt.append("\n");
            }
            ftxt.append("</dl>");
            ftxt.append("\n");
            ftxt.append("</dt>");
            ftxt.append("\n");
        }

        ftxt.append("</dl>");   // close DL (definition list) tag right before the end
        ftxt.append("\n");
        return ftxt.toString();
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; "a<b" becomes "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
