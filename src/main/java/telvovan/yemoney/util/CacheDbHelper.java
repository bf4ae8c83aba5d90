package telvovan.yemoney.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the lists the server sent, for use offline: one table per list, each row one item as a
 * JSON object. Tables are made when first written.
 */
public class CacheDbHelper extends SQLiteOpenHelper {
    public String placesTable = "places";
    public String slidesTable = "slides";
    public String mobileOffersTable = "mobile_offers";
    public String adenNetTable = "aden_net";
    public String opsGroupsTable = "ops_groups";
    public String currencyTable = "currency";
    public String transportTable = "transport";
    public String groupsTable = "groups_list";
    public String transfersTable = "transfers";
    public String cityTable = "city";
    public String wifiNetworksTable = "wifi_networks";
    public String wifiUnitsTable = "wifi_units";
    public String whyUnitsTable = "why_units";
    public String mtnUnitsTable = "mtn_units";
    public String mtnOffersTable = "mtn_offers";
    public String sabaUnitsTable = "saba_units";
    public String mobileUnitsTable = "mobile_units";
    public String adslTable = "adsl";
    public String bankUnitsTable = "bank_units";
    public String bankServicesTable = "bank_services";

    public CacheDbHelper(Context context) {
        super(context, "cachedb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase openTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        return db;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Adds the items to the table. */
    public void saveList(String table, ArrayList<HashMap<String, String>> list) {
        SQLiteDatabase db = openTable(table);
        db.beginTransaction();
        try {
            for (HashMap<String, String> item : list) {
                ContentValues values = new ContentValues();
                values.put("data", new JSONObject(item).toString());
                db.insert(quote(table), null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearTable(String table) {
        openTable(table).delete(quote(table), null, null);
    }
}
