/*
 * Wraps the logInfo SQLite table, opened through LogSQLiteOpenHelper, as a queue of guid and data
 * text rows for GDLog. Each write opens the database, runs one statement in a transaction, and
 * returns 1 on success or 0 after an SQLException. Each query returns one column of the first
 * matching row, or null.
 */
package com.lanralor.server.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LogLocalDatabaseHelper
{
    public static final String DB_KEY_GUID = "guid";
    public static final String DB_KEY_DATA = "data";

    private LogSQLiteOpenHelper sqlite;

    public LogLocalDatabaseHelper(Context context)
    {
        sqlite = new LogSQLiteOpenHelper(context);
    }

    /**
     * The transaction commits only if setTransactionSuccessful ran. After an SQLException, such as
     * a constraint failure reported by insertOrThrow, the finally block rolls it back and 0 is
     * returned.
     */
    public int insert(String guid, String data)
    {
        // 得到数据库操作类
        SQLiteDatabase db = sqlite.getReadableDatabase();
        // 如果用到事务则需要进行以下步骤
        db.beginTransaction();
        try
        {
            // 执行添加数据
            ContentValues values = new ContentValues();
            values.put(DB_KEY_GUID, guid);
            values.put(DB_KEY_DATA, data);
            db.insertOrThrow("logInfo", null, values);

            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return 0;
        }
        finally
        {
            db.endTransaction();// 结束事务，内部会去检查事务是否处理成功，成功就提交事务，失败回滚事务
        }
        // 关闭数据库 释放资源
        db.close();
        return 1;
    }

    public int delete()
    {
        // 得到数据库操作类
        SQLiteDatabase db = sqlite.getReadableDatabase();
        // 如果用到事务则需要进行以下步骤
        db.beginTransaction();
        try
        {
            // 执行删除数据
            db.execSQL("delete from logInfo");
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return 0;
        }
        finally
        {
            db.endTransaction();// 结束事务，内部会去检查事务是否处理成功，成功就提交事务，失败回滚事务
        }
        // 关闭数据库 释放资源
        db.close();
        return 1;
    }

    public int delete(String guid)
    {
        // 得到数据库操作类
        SQLiteDatabase db = sqlite.getReadableDatabase();
        // 如果用到事务则需要进行以下步骤
        db.beginTransaction();
        try
        {
            // 执行删除数据
            db.execSQL("delete from logInfo where guid = ?", new Object[] {
            guid
            });
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return 0;
        }
        finally
        {
            db.endTransaction();// 结束事务，内部会去检查事务是否处理成功，成功就提交事务，失败回滚事务
        }
        // 关闭数据库 释放资源
        db.close();
        return 1;
    }

    public String query()
    {
        // 得到数据库操作类
        SQLiteDatabase db = sqlite.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from logInfo", null);

        if (cursor.getCount() == 0)
        {
            cursor.close();
            db.close();
            return null;
        }
        cursor.moveToFirst();

        // Index 2 is read by position from select *, so it depends on the table's column order.
        // This returns the first row's data in cursor order, or null when the table is empty.
        String data = cursor.getString(2);

        cursor.close();

        db.close();

        return data;
    }

    public String query(String data)
    {
        // 得到数据库操作类
        SQLiteDatabase db = sqlite.getReadableDatabase();

        // 执行查询，并将结果保存到一个Cursor对象中
        Cursor cursor = db.rawQuery("select * from logInfo where data=?",
                new String[] {
                data
                });
        // 查询是否有数据
        if (cursor.getCount() == 0)
        {
            cursor.close();
            return null;
        }
        // 初始化CURSOR;
        cursor.moveToFirst();

        // Index 1 is the guid in the same positional layout. If two rows held identical data, only
        // the first row's guid would be returned.
        String guid = cursor.getString(1);

        cursor.close();

        return guid;
    }

}
