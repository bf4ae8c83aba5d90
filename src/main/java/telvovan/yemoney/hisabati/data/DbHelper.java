/*
 * SQLite helper for database "databasehisabati" at version 1, with clients, currencies, operations
 * and users tables. Each method opens the database itself. Insert, update and delete close it when
 * done, while queryRows and countRows close only their cursor. SQL is passed as strings, with
 * escapeString supplying quoted literals. A version bump drops every table and rebuilds the
 * schema.
 */
package telvovan.yemoney.hisabati.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DbHelper extends SQLiteOpenHelper {
    public String tableClients = "clients";
    public String tableOperations = "operations";
    public String tableCurrencies = "currencies";
    public String tableUsers = "users";
    private Context context;

    public DbHelper(Context context) {
        super(context, "databasehisabati", null, 1);
        this.context = context;
    }

    public boolean insertRow(ContentValues contentValue, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();

        // insert returns -1 on failure, and row ids start at 1, so any positive id means success.
        long rowId = db.insert(tableName, null, contentValue);
        db.close();
        return rowId > 0;

    }

    public boolean updateRow(String tableName, ContentValues cv, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int rowCount = db.update(tableName, cv, where, whereArgs);
        db.close();
        return rowCount > 0;

    }

    /**
     * Returns id, client_name, client_tel and client_trade_name of the first match. An empty link
     * or no match returns four empty strings without further lookup.
     */
    public String[] getClientByLink(String client_link) {
        if (client_link.isEmpty()) {
            return new String[]{"", "", "", ""};
        }
        String q = "select id, client_name, client_tel, client_trade_name from clients where client_link=" + escapeString(client_link);
        ArrayList<HashMap<String, String>> rows = this.queryRows(q);
        if (rows != null && rows.size() > 0) {
            return new String[]{rows.get(0).get("id"), rows.get(0).get("client_name"), rows.get(0).get("client_tel"), rows.get(0).get("client_trade_name")};
        }
        return new String[]{"", "", "", ""};
    }

    public String escapeString(String s) {
        // The result already includes its surrounding single quotes and doubles any embedded
        // quote, so callers insert it without adding quotes of their own.
        return DatabaseUtils.sqlEscapeString(s);
    }

    /**
     * Returns an empty list, not null, when nothing matches. Every column is read as a string, and
     * a SQL NULL becomes a null map value.
     */
    public ArrayList<HashMap<String, String>> queryRows(String q) {

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor mcursor = db.rawQuery(q, null);
        if (mcursor.moveToFirst()) {
            do {

                HashMap<String, String> dataItem = new HashMap<String, String>();
                String[] cols = mcursor.getColumnNames();
                for (String columnName : cols) {
                    dataItem.put(columnName, mcursor.getString
                            (mcursor.getColumnIndex(columnName)));
                }

                list.add(dataItem);
            }
                  
            while (mcursor.moveToNext());
             
        }
        mcursor.close();
        return list;


    }

    public int countRows(String q) {

        // getCount counts result rows, so the query has to select rows. A COUNT(*) query would
        // always report 1.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor mcursor = db.rawQuery(q, null);

        int rowsCount = mcursor.getCount();
        mcursor.close();
        return rowsCount;


    }

    public boolean delete(String tableName, String where, String[] whereVal) {
        SQLiteDatabase db = getWritableDatabase();
        int deletedCount = db.delete(tableName, where, whereVal);
        db.close();
        return deletedCount > 0;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlQueryTabClients = "CREATE TABLE " + tableClients + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, client_name TEXT, client_tel TEXT, client_address TEXT,client_trade_name TEXT,client_link TEXT,date_created TEXT )";
        String sqlQueryTabUsers = "CREATE TABLE " + tableUsers + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, user_login TEXT, user_pass TEXT, date_created TEXT )";
        String sqlQueryTabCurrencies = "CREATE TABLE " + tableCurrencies + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, curr_name TEXT )";
        String sqlQueryTabOperations = "CREATE TABLE " + tableOperations + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, op_client_id INTEGER, op_toyou REAL, op_mustyou REAL, op_payan TEXT, op_currency_id INTEGER, op_date_created TEXT, op_date_selected TEXT,op_link TEXT,op_date_updated  TEXT )";
        db.execSQL(sqlQueryTabClients);
        db.execSQL(sqlQueryTabCurrencies);
        db.execSQL(sqlQueryTabOperations);
        db.execSQL(sqlQueryTabUsers);
        //default data  
        db.execSQL("insert into " + tableCurrencies + " (curr_name) values("+ escapeString("ريال يمني")+")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped before onCreate recreates them, so upgrading deletes all
        // stored data.
        db.execSQL("DROP TABLE IF EXISTS " + tableClients);
        db.execSQL("DROP TABLE IF EXISTS " + tableOperations);
        db.execSQL("DROP TABLE IF EXISTS " + tableCurrencies);
        db.execSQL("DROP TABLE IF EXISTS " + tableUsers);
        onCreate(db);
    }
}
