/*
 * Stores and counts per-user notice records in the notice_data table that NoticeHelper creates.
 * Each row holds the user, game, notice, nav id and time, plus a status that add sets to "0" and
 * updateStatus sets to "1". The query overloads count matching rows, and delete removes unmarked
 * rows. Most methods also filter on the game id fixed at construction. Each method opens the
 * database and closes it before it returns, so calls need no set-up or teardown.
 */
package com.solnevio.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevio.sdk.PJSDK;

public class NoticeDao {
    private NoticeHelper helper;
    /**
     * Appending an empty string turns the app id into text for the varchar gameId column; it is
     * read once, in the constructor.
     */
    private String mGameId;

    public NoticeDao(Context context) {
        helper = new NoticeHelper(context);
        mGameId = PJSDK.getAppId() + "";
    }

    /**
     * Nothing checks for an existing identical row, so adding the same notice twice stores two
     * rows, and the counts then include both.
     */
    public boolean add(String userName, String noticeId, String navId, String time) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("gameId", mGameId);
        values.put("noticeId", noticeId);
        values.put("time", time);
        values.put("navId", navId);
        values.put("status", "0");

        long isOK = db.insert("notice_data", null, values);
        db.close();

        // SQLiteDatabase.insert returns -1 when the insert fails, otherwise the new row id.
        return isOK != -1;
    }

    /**
     * Marks every matching row of this game as "1", whatever its noticeId or time.
     */
    public boolean updateStatus(String userName, String navId) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("status", "1");

        String whereCause = "userName=? and navId=? and gameId=?";
        String[] whereArgs = new String[]{userName, navId, mGameId};
        long isOk = db.update("notice_data", values, whereCause, whereArgs);
        db.close();
        return isOk != -1;
    }

    /**
     * Counts this game's rows for the user and navId still at "0", that is, not yet marked by
     * updateStatus.
     */
    public int query(String userName, String navId) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = null;
        String selection = "userName=? and navId=? and status=? and gameId=?";
        String[] selectionArgs = new String[]{userName, navId, "0", mGameId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query("notice_data", columns, selection, selectionArgs, groupBy, having, orderBy);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        db.close();
        return count;
    }

    /**
     * Same unmarked count, but across all of the user's navIds.
     */
    public int query(String userName) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = null;
        String selection = "userName=? and status=? and gameId=?";
        String[] selectionArgs = new String[]{userName, "0", mGameId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query("notice_data", columns, selection, selectionArgs, groupBy, having, orderBy);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        db.close();
        return count;
    }

    /**
     * This is the only overload that matches noticeId and time, and it ignores status, so marked
     * and unmarked rows both count.
     */
    public int query(String userName, String navId, String noticeId, String time) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = null;
        String selection = "userName=? and navId=? and noticeId=? and time=? and gameId=?";
        String[] selectionArgs = new String[]{userName, navId, noticeId, time, mGameId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query("notice_data", columns, selection, selectionArgs, groupBy, having, orderBy);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        db.close();
        return count;
    }

    /**
     * Only rows still at "0" are removed; a row already marked by updateStatus stays.
     */
    public void delete(String userName, String noticeId, String navId, String time) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereCause = "userName=? and noticeId=? and navId=? and time=? and status=? and gameId=?";
        String[] whereArgs = new String[]{userName, noticeId, navId, time, "0", mGameId};
        db.delete("notice_data", whereCause, whereArgs);
        db.close();
    }

    /**
     * With no where clause, rows of every user and every gameId are deleted, not just this game's;
     * the count deleted is returned.
     */
    public int delAll() {
        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = null;
        String[] whereArgs = null;
        int count = db.delete("notice_data", whereClause, whereArgs);

        db.close();
        return count;
    }

    /**
     * Counts every row in the table, for all users and games alike.
     */
    public int getCount() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from notice_data", null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
