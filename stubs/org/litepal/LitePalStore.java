/*
 * Stand-in for LitePal 3.x (org.litepal), not served by any registry: the SQLite side of the small
 * ORM behind LitePal, FluentQuery and LitePalSupport. It reads assets/litepal.xml (dbname, version,
 * mapping classes), opens <dbname>.db in the app's database folder and maps each model class to the
 * table named by its simple class name: an "id" integer primary key (the model's int/long field
 * "id", if it has one, mirrors it) plus one column per declared non-static, non-transient field of a
 * basic type (String, int/long/short/boolean/float/double and boxed; List of those as JSON text).
 * Tables are created for the mapped classes when the database opens and for any other model on
 * first use; columns a model gains are added. Identifiers are case-insensitive as in SQLite, and
 * values always go to SQLite as bound parameters. Written from the project's callers.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LitePalStore {
    private static final String TAG = "LitePal";
    private static Context context;
    private static String dbName;
    private static int version = 1;
    private static final List<String> mappings = new ArrayList<>();
    private static SQLiteDatabase db;
    private static final Map<Class<?>, Table> tables = new HashMap<>();

    private LitePalStore() {
    }

    /** One model class mapped onto its table. */
    static final class Table {
        String name;
        Field idField;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byColumn = new HashMap<>(); // lower-case column name -> field
    }

    // ---------------------------------------------------------------- configuration and database

    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        closeDb();
        readConfig();
    }

    private static void readConfig() {
        dbName = null;
        version = 1;
        mappings.clear();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            // Only the dbname, version and mapping tags are read. LitePal's cases and storage
            // settings are ignored, so the file always lives in the app's database folder. Table
            // and column names keep the class and field spelling, where LitePal lower-cases them
            // by default.
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) continue;
                String tag = p.getName();
                if ("dbname".equalsIgnoreCase(tag)) dbName = p.getAttributeValue(null, "value");
                else if ("version".equalsIgnoreCase(tag))
                    version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                else if ("mapping".equalsIgnoreCase(tag)) mappings.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot read assets/litepal.xml", e);
        }
        if (dbName == null || dbName.trim().isEmpty())
            throw new IllegalStateException("LitePal: litepal.xml names no dbname");
        dbName = dbName.trim();
        if (!dbName.endsWith(".db")) dbName += ".db";
    }

    private static void closeDb() {
        if (db != null && db.isOpen()) db.close();
        db = null;
        tables.clear();
    }

    static synchronized SQLiteDatabase db() {
        if (db != null && db.isOpen()) return db;
        if (context == null)
            throw new IllegalStateException("LitePal: call LitePal.initialize(context) first");
        File file = context.getDatabasePath(dbName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        tables.clear();
        // The configured version is only recorded here. On a version change LitePal upgrades the
        // schema and drops columns and tables of removed fields or mappings. Here nothing is
        // dropped: tables only gain the columns that a model adds.
        if (db.getVersion() != version) db.setVersion(version);
        for (String name : mappings) {
            try {
                table(Class.forName(name.trim()));
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "mapping class not found: " + name);
            }
        }
        return db;
    }

    public static synchronized boolean deleteDatabase(String name) {
        if (context == null || name == null) return false;
        String file = name.endsWith(".db") ? name : name + ".db";
        if (file.equalsIgnoreCase(dbName)) closeDb();
        return context.deleteDatabase(file);
    }

    // ---------------------------------------------------------------- schema

    static synchronized Table table(Class<?> cls) {
        Table t = tables.get(cls);
        if (t != null) return t;
        SQLiteDatabase d = db();
        t = tables.get(cls); // db() may just have mapped it
        if (t != null) return t;
        t = new Table();
        t.name = cls.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class && c != LitePalSupport.class; c = c.getSuperclass())
            chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, transient and synthetic fields are skipped here. LitePal's @Column
                // annotation (ignore, unique, nullable, defaultValue) has no effect, so an ignored
                // field still gets a column if its type is basic, and no UNIQUE, NOT NULL or
                // DEFAULT constraint is ever created.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                String n = f.getName();
                if ((n.equalsIgnoreCase("id") || n.equalsIgnoreCase("_id")) && isIdType(f.getType())) {
                    f.setAccessible(true);
                    if (t.idField == null) t.idField = f;
                    continue;
                }
                // A field whose type has no column type is silently left out of the table. So
                // java.util.Date fields are not stored, and neither are references or lists of
                // other models. LitePal stores Date values in a column and maps model references
                // as foreign keys or join tables.
                if (columnType(f) == null || t.byColumn.containsKey(n.toLowerCase(Locale.ROOT))) continue;
                f.setAccessible(true);
                t.fields.add(f);
                t.byColumn.put(n.toLowerCase(Locale.ROOT), f);
            }
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : t.fields) sql.append(", ").append(q(f.getName())).append(' ').append(columnType(f));
        d.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<>();
        try (Cursor c = d.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null)) {
            int ni = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) have.add(c.getString(ni).toLowerCase(Locale.ROOT));
        }
        // Missing columns are added one by one with ALTER TABLE. A column whose field was removed,
        // or whose type changed, stays as it is, unlike a LitePal version upgrade.
        for (Field f : t.fields) {
            if (!have.contains(f.getName().toLowerCase(Locale.ROOT)))
                d.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(f.getName()) + " " + columnType(f));
        }
        tables.put(cls, t);
        return t;
    }

    private static boolean isIdType(Class<?> c) {
        return c == int.class || c == long.class || c == Integer.class || c == Long.class;
    }

    private static String columnType(Field f) {
        Class<?> c = f.getType();
        if (c == String.class) return "TEXT";
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == short.class
                || c == Short.class || c == boolean.class || c == Boolean.class) return "INTEGER";
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) return "REAL";
        if (c.isAssignableFrom(ArrayList.class) && elementType(f) != null) return "TEXT";
        return null;
    }

    /** Element class of a List field of a basic type, else null. */
    private static Class<?> elementType(Field f) {
        Type g = f.getGenericType();
        if (!(g instanceof ParameterizedType)) return null;
        Type[] a = ((ParameterizedType) g).getActualTypeArguments();
        if (a.length != 1 || !(a[0] instanceof Class)) return null;
        Class<?> e = (Class<?>) a[0];
        return e == String.class || e == Integer.class || e == Long.class || e == Short.class
                || e == Boolean.class || e == Float.class || e == Double.class ? e : null;
    }

    static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    // ---------------------------------------------------------------- rows <-> objects

    private static Object toDb(Object v) {
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object o : (Collection<?>) v) a.put(o);
            return a.toString();
        }
        return v;
    }

    private static Object fieldValue(Field f, Object model) {
        try {
            return toDb(f.get(model));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setFromCursor(Field f, Object model, Cursor c, int i) throws Exception {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (t.isPrimitive()) f.set(model, defaultOf(t));
            return; // objects keep what the constructor gave them
        }
        if (t == String.class) f.set(model, c.getString(i));
        else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
        else if (t == boolean.class || t == Boolean.class) f.set(model, c.getLong(i) != 0);
        else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
        else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
        else {
            Class<?> e = elementType(f);
            JSONArray a = new JSONArray(c.getString(i));
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < a.length(); k++) {
                if (a.isNull(k)) list.add(null);
                else if (e == String.class) list.add(a.getString(k));
                else if (e == Integer.class) list.add(a.getInt(k));
                else if (e == Long.class) list.add(a.getLong(k));
                else if (e == Short.class) list.add((short) a.getInt(k));
                else if (e == Boolean.class) list.add(a.getBoolean(k));
                else if (e == Float.class) list.add((float) a.getDouble(k));
                else list.add(a.getDouble(k));
            }
            f.set(model, list);
        }
    }

    private static Object defaultOf(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        return 0d;
    }

    /** A new model: its no-argument constructor, else the shortest one with blank arguments. */
    private static <T> T newInstance(Class<T> cls) throws Exception {
        Constructor<?> best = null;
        for (Constructor<?> k : cls.getDeclaredConstructors()) {
            if (k.isSynthetic()) continue;
            if (best == null || k.getParameterTypes().length < best.getParameterTypes().length) best = k;
        }
        if (best == null) throw new InstantiationException("no constructor in " + cls.getName());
        Class<?>[] ps = best.getParameterTypes();
        Object[] args = new Object[ps.length];
        for (int i = 0; i < ps.length; i++)
            args[i] = ps[i].isPrimitive() ? defaultOf(ps[i]) : ps[i] == String.class ? "" : null;
        best.setAccessible(true);
        return cls.cast(best.newInstance(args));
    }

    private static void setId(Table t, Object model, long id) {
        if (model instanceof LitePalSupport) ((LitePalSupport) model).assignBaseObjId(id);
        if (t.idField == null) return;
        try {
            Class<?> c = t.idField.getType();
            t.idField.set(model, c == int.class || c == Integer.class ? (Object) (int) id : (Object) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- queries

    /** SELECT over the model's table; null parts are left out. */
    static <T> List<T> query(Class<T> cls, String[] columns, String where, String[] args, String order,
                             String limit, String offset) {
        Table t = table(cls);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns == null || columns.length == 0) sql.append('*');
        else {
            boolean hasId = false;
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) sql.append(", ");
                sql.append(columns[i]);
                if ("id".equalsIgnoreCase(columns[i].trim())) hasId = true;
            }
            if (!hasId) sql.append(", id");
        }
        sql.append(" FROM ").append(q(t.name));
        if (where != null && !where.trim().isEmpty()) sql.append(" WHERE ").append(where);
        if (order != null && !order.trim().isEmpty()) sql.append(" ORDER BY ").append(order);
        if (limit != null || offset != null) sql.append(" LIMIT ").append(limit != null ? limit : "-1");
        if (offset != null) sql.append(" OFFSET ").append(offset);
        List<T> out = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql.toString(), args)) {
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                T model = newInstance(cls);
                for (int i = 0; i < names.length; i++) {
                    String n = names[i].toLowerCase(Locale.ROOT);
                    if (n.equals("id")) {
                        if (!c.isNull(i)) setId(t, model, c.getLong(i));
                        continue;
                    }
                    Field f = t.byColumn.get(n);
                    if (f != null) setFromCursor(f, model, c, i);
                }
                out.add(model);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot build " + cls.getName(), e);
        }
        return out;
    }

    static int count(Class<?> cls, String where, String[] args) {
        Table t = table(cls);
        String sql = "SELECT COUNT(*) FROM " + q(t.name)
                + (where != null && !where.trim().isEmpty() ? " WHERE " + where : "");
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---------------------------------------------------------------- writes

    private static Object execute(String sql, List<Object> args, boolean insert) {
        SQLiteStatement st = db().compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) {
                Object v = toDb(args.get(i));
                int idx = i + 1;
                if (v == null) st.bindNull(idx);
                else if (v instanceof Float || v instanceof Double) st.bindDouble(idx, ((Number) v).doubleValue());
                else if (v instanceof Number) st.bindLong(idx, ((Number) v).longValue());
                else if (v instanceof byte[]) st.bindBlob(idx, (byte[]) v);
                else st.bindString(idx, v.toString());
            }
            return insert ? (Object) st.executeInsert() : (Object) st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** Inserts the model, or updates its row when it has a base id (re-inserting it under that id if gone). */
    public static void save(LitePalSupport model) {
        Table t = table(model.getClass());
        long id = model.getBaseObjId();
        List<Object> args = new ArrayList<>();
        if (id > 0) {
            if (!t.fields.isEmpty()) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
                for (int i = 0; i < t.fields.size(); i++) {
                    Field f = t.fields.get(i);
                    sql.append(i > 0 ? ", " : "").append(q(f.getName())).append("=?");
                    args.add(fieldValue(f, model));
                }
                args.add(id);
                if ((Integer) execute(sql.append(" WHERE id=?").toString(), args, false) > 0) {
                    setId(t, model, id);
                    return;
                }
            } else if (count(model.getClass(), "id=?", new String[]{String.valueOf(id)}) > 0) {
                setId(t, model, id);
                return;
            }
            args.clear();
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        if (id > 0) {
            cols.append("id");
            marks.append('?');
            args.add(id);
        }
        for (Field f : t.fields) {
            cols.append(cols.length() > 0 ? ", " : "").append(q(f.getName()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(fieldValue(f, model));
        }
        String sql = cols.length() == 0 ? "INSERT INTO " + q(t.name) + " DEFAULT VALUES"
                : "INSERT INTO " + q(t.name) + " (" + cols + ") VALUES (" + marks + ")";
        long rowId = (Long) execute(sql, args, true);
        if (rowId == -1) throw new IllegalStateException("LitePal: insert into " + t.name + " failed");
        setId(t, model, rowId);
    }

    /** UPDATE of the given columns on the rows matching where (whereArgs bound after the values). */
    static int update(Class<?> cls, ContentValues values, String where, Object[] whereArgs) {
        Table t = table(cls);
        if (values == null || values.size() == 0) return 0;
        StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
        List<Object> args = new ArrayList<>();
        boolean first = true;
        for (String key : values.keySet()) {
            sql.append(first ? "" : ", ").append(q(key)).append("=?");
            args.add(values.get(key));
            first = false;
        }
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
            if (whereArgs != null) for (Object a : whereArgs) args.add(a);
        }
        return (Integer) execute(sql.toString(), args, false);
    }

    static int delete(Class<?> cls, String where, Object[] whereArgs) {
        Table t = table(cls);
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + q(t.name);
        if (where != null && !where.trim().isEmpty()) {
            sql += " WHERE " + where;
            if (whereArgs != null) for (Object a : whereArgs) args.add(a);
        }
        return (Integer) execute(sql, args, false);
    }

    /** conditions[0] is a where clause with ?, the rest its arguments; none means every row. */
    static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }
}
