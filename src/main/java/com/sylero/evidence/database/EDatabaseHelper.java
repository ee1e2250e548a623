/*
 * Holds one process-wide SQLite helper for the app's database file, which has ten tables: users,
 * evidence records of several media kinds, tags, filtered contacts and messages. getInstance
 * builds the helper once and opens a shared static handle. Every query and update method then runs
 * caller-supplied SQL or a table name on that handle. Reads turn each cursor row into a map keyed
 * by column name, into a bean through an OtherUtils converter, or into a plain row count. onCreate
 * and onUpgrade both call createTable, whose statements all use IF NOT EXISTS, so running it again
 * leaves existing tables untouched.
 */
package com.sylero.evidence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.homepage.model.EmessageBean;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EDatabaseHelper extends SQLiteOpenHelper {
    private static volatile EDatabaseHelper databaseHelper = null;
    public static final String dbname = "qmqz.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older
     * database file.
     */
    private static final int version = 5;
    /**
     * Set only inside getInstance; because the constructor is private, any instance a caller holds
     * already has this handle open.
     */
    private static SQLiteDatabase database;

    /**
     * These fields only hold the CREATE TABLE statements that createTable builds; nothing else
     * reads them.
     */
    private String User;
    private String Evidence_Web;
    private String Evidence_Photo;
    private String Evidence_Video;
    private String Evidence_ScreenRec;
    private String Evidence_Audio;
    private String Evidence_CallRec;
    private String Evidence_Tag;
    private String Contact_Filter;
    private String Evidence_Msg;


    private EDatabaseHelper(Context context) {
        super(context, dbname, null, version);
    }

    /**
     * Double-checked locking, so the helper and its handle are created only once even when first
     * called from several threads. The helper is published only after its handle is open.
     */
    public static EDatabaseHelper getInstance(){
        if (databaseHelper == null){
            synchronized (EDatabaseHelper.class){
                if(databaseHelper == null){
                    EDatabaseHelper helper = new EDatabaseHelper(EApplication.getContext());
                    // Opening the database here is what triggers onCreate for a new file or
                    // onUpgrade for an older one, before the helper is published.
                    database = helper.getReadableDatabase();
                    databaseHelper = helper;
                }
            }
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        Log.d("EDatabaseHelper", "onCreate: Database Created!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every older file, from any version up to 4, goes through createTable: tables missing
        // from it are created, while a table that already exists keeps its old columns.
        if (oldVersion <= 4){
            createTable(db);
        }
    }


    /**
     * 数据库直接操作
     * @param tblName
     * @param values
     */
    public void insertData(String tblName, HashMap values) {
        ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待插入的数据
        Set<String> set = values.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()){
            String key = it.next();
            Object value = values.get(key);
            if (value instanceof Integer){
                cv.put(key, (Integer) value);
            }else if (value instanceof String){
                cv.put(key, (String) value);
            }else if (value instanceof Long){
                cv.put(key, (Long) value);
            }else if (value instanceof Double) {
                cv.put(key, (Double) value);
            }
        }
        database.insert(tblName, null, cv); //执行插入操作
    }

    /**
     * Executes one caller-built statement that returns no rows; an SQL error is thrown to the
     * caller.
     */
    public void updateData(String sql){
        database.execSQL(sql);
    }

    /**
     * Returns one map per row and an empty list when nothing matches. The Java type of each value
     * is chosen by column name, not by the stored type: the named flag and id columns become
     * Integer, latitude and longitude become Double, time and size become Long, and all others
     * become String. For example, a row with id 7, size 2048 and path "a.mp4" gives {id=7
     * (Integer), size=2048L, path="a.mp4"}.
     */
    public List selectData(String sql){
        List resut = new ArrayList();
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor){
            while (cursor.moveToNext()){
                Map map = new HashMap();
                String[] colunms = cursor.getColumnNames();
                for (String column: colunms){
                    if (column.equals("nettype") || column.equals("userid") || column.equals("id") ||
                            column.equals("organization") || column.equals("isselected") ||column.equals("isaddcart") ||
                            column.equals("isuploaded") || column.equals("ownid") || column.equals("acl")){
                        map.put(column, cursor.getInt(cursor.getColumnIndex(column)));
                    }else if (column.equals("latitude") || column.equals("longitude")){
                        map.put(column, cursor.getDouble(cursor.getColumnIndex(column)));
                    }else if (column.equals("time") || column.equals("size")){
                        map.put(column, cursor.getLong(cursor.getColumnIndex(column)));
                    }else{
                        map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
                resut.add(map);
            }
            cursor.close();
        }
        return resut;
    }

    /**
     * Builds one EmessageBean per row with OtherUtils.getMessage, so the query must select the
     * columns that converter reads.
     */
    public List<EmessageBean> getMessageData(String sql) {
        List<EmessageBean> result = new ArrayList<EmessageBean>();

        Cursor cursor = database.rawQuery(sql,null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                result.add(OtherUtils.getMessage(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same pattern as getMessageData, converting each row with OtherUtils.getEvidenceBean; the
     * result is empty when no row matches.
     */
    public List<EvidenceBean> selectBean(String sql){
        List<EvidenceBean> resut = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                resut.add(OtherUtils.getEvidenceBean(cursor));
            }
            cursor.close();
        }
        return resut;
    }

    /**
     * 通过sql语句得到用户列表
     * @param sql
     * @return List<User>
     */
    public List<User> selectUserBean(String sql){
        List<User> resut = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                resut.add(OtherUtils.getUserBean(cursor));
            }
            cursor.close();
        }
        return resut;
    }

    /**
     * 通过sql语句得到联系人列表
     * @param sql
     * @return List<Contact_Filter>
     */
    public List<Contact_Filter> getContactData(String sql){
        List<Contact_Filter> data = new ArrayList();
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                data.add(OtherUtils.getContactData(cursor));
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Counts the rows the query returns by stepping through the cursor, so a query returning 12
     * rows gives 12, while a SELECT COUNT(*) query gives 1, its single row.
     */
    public int selectDataCount(String sql){
        int count = 0;
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor){
            while (cursor.moveToNext()){
                count ++;
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Builds every table definition and runs them all in one transaction. If any statement throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back all the tables of this
     * call, and the exception is only printed.
     */
    private void createTable(SQLiteDatabase db) {
        User = "CREATE TABLE IF NOT EXISTS User \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n"+
                "'userid' INTEGER, \n"+
                "'ownid' INTEGER, \n"+
                "'account' TEXT, \n"+
                "'password' TEXT, \n"+
                "'lasthash' TEXT, \n"+
                "'address' TEXT, \n"+
                "'headimg' TEXT, \n"+
                "'organization' INTEGER default 0, \n"+
                "'acl' INTEGER default 0, \n"+
                "'nickname' TEXT)";

        // The evidence tables share this column set. Video and ScreenRec add duration and
        // pathimage, Audio adds duration, and CallRec adds phoneno, calltype, starttime and
        // duration. selectData types its values by these column names.
        Evidence_Web = "CREATE TABLE IF NOT EXISTS Evidence_Web \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'url' TEXT, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'frame' TEXT, \n"+
                "'path' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        Evidence_Photo = "CREATE TABLE IF NOT EXISTS Evidence_Photo \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'frame' TEXT, \n"+
                "'path' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        Evidence_Video = "CREATE TABLE IF NOT EXISTS Evidence_Video \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'duration' INTEGER, \n"+
                "'frame' TEXT, \n"+
                "'path' TEXT, \n"+
                "'pathimage' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        Evidence_Audio = "CREATE TABLE IF NOT EXISTS Evidence_Audio \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'duration' INTEGER, \n"+
                "'path' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        Evidence_ScreenRec = "CREATE TABLE IF NOT EXISTS Evidence_ScreenRec \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'duration' INTEGER, \n"+
                "'frame' TEXT, \n"+
                "'path' TEXT, \n"+
                "'pathimage' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        Evidence_CallRec = "CREATE TABLE IF NOT EXISTS Evidence_CallRec \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'organization' INTEGER, \n"+
                "'evidenceid' TEXT, \n"+
                "'phoneno' TEXT, \n"+
                "'calltype' INTEGER, \n"+
                "'starttime' INTEGER, \n"+
                "'latitude' REAL, \n"+
                "'longitude' REAL, \n"+
                "'devicetype' TEXT, \n"+
                "'deviceversion' TEXT, \n"+
                "'time' INTEGER, \n"+
                "'nettype' INTEGER, \n"+
                "'echash' TEXT, \n"+
                "'duration' INTEGER, \n"+
                "'path' TEXT, \n"+
                "'size' INTEGER, \n"+
                "'lasthash' TEXT, \n"+
                "'mark' TEXT, \n"+
                "'tag' TEXT, \n"+
                "'isselected' INTEGER default 0, \n"+
                "'isuploaded' INTEGER default 0, \n" +
                "'isaddcart' INTEGER default 0)";

        // Unlike the evidence tables, Evidence_Tag has no organization column and Contact_Filter
        // has no userid column.
        Evidence_Tag = "CREATE TABLE IF NOT EXISTS Evidence_Tag \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n"+
                "'name' TEXT)";

        Contact_Filter = "CREATE TABLE IF NOT EXISTS Contact_Filter \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'name' TEXT, \n"+
                "'phoneno' TEXT)";

        // Here time is declared TEXT, while the evidence tables store it as INTEGER.
        Evidence_Msg = "CREATE TABLE IF NOT EXISTS Evidence_Msg \n"+
                "('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "'userid' INTEGER, \n" +
                "'msgid' TEXT, \n"+
                "'content' TEXT, \n"+
                "'time' TEXT, \n"+
                "'issee' INTEGER default 0)";

        db.beginTransaction();
        try {
            db.execSQL(User);
            db.execSQL(Evidence_Web);
            db.execSQL(Evidence_Photo);
            db.execSQL(Evidence_Video);
            db.execSQL(Evidence_ScreenRec);
            db.execSQL(Evidence_Audio);
            db.execSQL(Evidence_Tag);
            db.execSQL(Evidence_CallRec);
            db.execSQL(Contact_Filter);
            db.execSQL(Evidence_Msg);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
