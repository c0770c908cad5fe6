package cn.nr19.mbrowser.core.sql;

/**
 * 轻站：旧版 cn.nr19.mbrowser.sql.QSql 的同一张表（SortActivity 用此名）
 */
public class QSql extends cn.nr19.mbrowser.sql.QSql {
}
