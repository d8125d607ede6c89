/*
 * Base for the database managers: it holds the SQLite_Base helper set by the subclass, checks and
 * creates tables through it, and turns objects into byte arrays and back with Java serialization
 * so they can be kept in blob columns.
 */
package com.miroro.kasabtest.datebase;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 数据库管理基类
 */
public abstract class DBManager_Base {
    protected final String tag = this.getClass().getSimpleName();
    protected Cursor cursor = null;
    protected String tableName = null;
    protected SQLite_Base database = null;

    public void setTableName(String name) {
        tableName = name;
    }

    /**
     * The schema comes from the subclass's createTable; SQLite_ABModule picks it from the table
     * name.
     */
    public void createTable(String name) {
        database.createTable(database.getDatabase(), name);
    }

    /**
     * Compares each table name exactly; a null name or any exception while listing the tables
     * gives false.
     */
    public boolean hasTable(String name) {
        boolean result = false;
        if (name == null) {
            return result;
        }

        try {
            List<String> tableList = database.getTableNames(database.getWritableDatabase());
            for (String t : tableList) {
                if (t == null || name == null)
                    continue;
                if (t.compareTo(name) == 0) {
                    result = true;
                    break;
                }
            }
            if (tableList != null) {
                tableList.clear();
            }
        } catch (Exception e) {
        }
        return result;
    }

    protected byte[] serialize(final Object object) {
        if (object == null) {
            return null;
        }
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            oos = new ObjectOutputStream(baos);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // An IOException is printed and not rethrown, and whatever bytes the stream holds are
        // still returned.
        try {
            oos.writeObject(object);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        final byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Returns null for null bytes, an unreadable stream header or a failed readObject; each
     * exception is printed rather than thrown, so callers only ever see null.
     */
    protected Object deserialize(final byte[] bytes) {
        if (bytes == null)
            return null;
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
        } catch (final StreamCorruptedException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        if (ois == null) {
            return null;
        }
        Object object = null;
        try {
            object = ois.readObject();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            ois.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return object;
    }

}
