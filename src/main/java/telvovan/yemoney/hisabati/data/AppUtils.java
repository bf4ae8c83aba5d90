/*
 * Shared static table names plus small helpers: resolving a file path from a URI, mapping a value
 * between parallel arrays, showing a one-button alert, and testing whether a string parses as a
 * number.
 */
package telvovan.yemoney.hisabati.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

public class AppUtils {
    public static String tableClients = "clients";
    public static String tableOperations = "operations";
    public static String tableCurrencies = "currencies";
    public static String tableActiveFeu = "c_active_feu";
    public static String tableUserLogin = "userlogin";   
    
     
    /**
     * For a content URI the path comes from the _data column of the first row. For a file URI it
     * comes from the URI path, and any other scheme gives null. Any exception, including a null
     * cursor, also returns null, and the finally block closes whatever cursor was opened.
     */
    public static String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        String filePath = null;
        try {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int index = cursor.getColumnIndexOrThrow(column);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(index);
                    return filePath;
                }

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return filePath;
        } catch (Exception ex) {
            return filePath;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns the element of toArray at the index fromVal has in fromArray. For example, b in
     * {a,b} maps to y in {x,y}. A value not found gives index -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String translateValue(String fromVal, String[] fromArray, String[] toArray){
        return toArray[(Arrays.asList(fromArray)).indexOf(fromVal)];
    }

     
    public static void showAlert(Context context, String title, String msg)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Accepts anything Double.parseDouble accepts, such as 1e3 or NaN. A null argument throws
     * NullPointerException instead of returning false.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }


}
