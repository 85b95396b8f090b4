/*
 * Opens the SQLite file pjsdk_notices.db for NoticeDao and creates its single table notice_data,
 * whose columns all hold text.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeHelper extends SQLiteOpenHelper {

    public NoticeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        //name:数据库的名字
        //factory:游标工厂，null时为默认的游标工厂
        //version:数据库版本
        super(context, name, factory, version);
    }

    /**
     * With the version fixed at 1, onUpgrade runs only if that number is raised.
     */
    public NoticeHelper(Context context) {
        super(context, "pjsdk_notices.db", null, 1);
    }

    /**
     * Runs once, when the file does not yet exist; the table has no key or unique constraint, so
     * duplicate rows are allowed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table notice_data(userName varchar(25),gameId varchar(50)," +
                "noticeId varchar(20),time varchar(20),navId varchar(10),status varchar(2))";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
