package cn.nr19.mbrowser.core.sql;

/**
 * 书签：旧版 cn.nr19.mbrowser.sql.BookmarkSql 的同一张表（SortActivity 用此名）
 */
public class BookmarkSql extends cn.nr19.mbrowser.sql.BookmarkSql {
}
