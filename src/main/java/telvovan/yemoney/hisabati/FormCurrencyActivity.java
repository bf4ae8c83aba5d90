/*
 * Shows a one-field form for adding a currency or, when started with a positive "cid" extra,
 * editing that currency. onCreate binds the views and the DbHelper first. For an edit it then
 * loads the row with queryRows and copies its name into the field through populateFields.
 * saveClient is wired from the layout by its View parameter: it rejects an empty name and looks in
 * the currencies table for another row with the same name. Only then does it insert or update and
 * report the outcome in an alert.
 */
package telvovan.yemoney.hisabati;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.util.AppUtils;

public class FormCurrencyActivity extends AppCompatActivity {
    private DbHelper database;
    private EditText currencyNameField;
    /**
     * Zero means add mode. It is set only from the "cid" extra and chooses between insert and
     * update in saveClient.
     */
    private int currencyId;
    private Button saveButton;
    private ArrayList<HashMap<String, String>> currencyRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencyId = 0;
        setContentView(R.layout.activity_form_currency);
        setTitle("اضافةعملة ");
        AppUtils.trackScreen(this, "اضافة عملة", "addnewcurr");

        // Must run before the edit branch, because the query below uses the database created in
        // bindViews.
        bindViews();
        Bundle intentEx = getIntent().getExtras();
        if (intentEx != null) {
            if (intentEx.getString("cid") != null) {
                currencyId = Integer.parseInt(intentEx.getString("cid"));

                if (currencyId > 0) {
                    setTitle("تحديث بيانات العملة");
                    AppUtils.trackScreen(this, "تحديث بيانات العملة", "updatedatacurr");

                    String sql = "select * from " + telvovan.yemoney.hisabati.data.AppUtils.tableCurrencies + " where id=" + currencyId;
                    currencyRows = database.queryRows(sql);
                    populateFields();
                }
            }
        }
    }

    public void populateFields() {
        // Only the first row is used. An empty result leaves the field blank and the button label
        // unchanged.
        if (currencyRows.size() > 0) {
            currencyNameField.setText(currencyRows.get(0).get("curr_name"));
            saveButton.setText("حفظ");
        }
    }

    public void bindViews() {
        currencyNameField = findViewById(R.id.clientName);
        database = new DbHelper(this);
        saveButton = findViewById(R.id.btnSaveClient);
    }

    public void saveClient(View view) {
        String currencyName = currencyNameField.getText().toString();
        String msg = "";

        // Only the exact empty string is rejected, so a name made of spaces passes through to the
        // duplicate check.
        if (currencyName.equals("")) {
            msg = "الرجاء كتابة اسم العملة";
        } else {
            ContentValues val = new ContentValues();
            val.put("curr_name", currencyName);

            if (currencyId > 0) { // update
                // sqlEscapeString quotes the name and doubles any single quote inside it, so a
                // name such as O'x becomes 'O''x' in the SQL.
                String escapedCurr = DatabaseUtils.sqlEscapeString(currencyName);
                // The id!= clause leaves out the row being edited, so saving a currency under its
                // own unchanged name is not reported as a duplicate.
                String checkDuplicate = "select * from " + telvovan.yemoney.hisabati.data.AppUtils.tableCurrencies + " where curr_name=" + escapedCurr + "  and id!=" + currencyId;
                ArrayList<HashMap<String, String>> duplicateRows = database.queryRows(checkDuplicate);
                if (duplicateRows != null && duplicateRows.size() > 0) {
                    msg = "اسم العملة موجود مسبقاً!";
                } else {
                    // update
                    boolean isUpdated = database.updateRow(telvovan.yemoney.hisabati.data.AppUtils.tableCurrencies, val, "id=?", new String[]{"" + currencyId});

                    if (isUpdated) {
                        msg = "تمت تحديث بيانات العملة بنجاح";
                    } else {
                        msg = "لم تتم عملية تحديث بيانات العملة بنجاح";
                    }
                }
            } else {
                // insert
                String escapedCurr = DatabaseUtils.sqlEscapeString(currencyName);
                String checkDuplicate = "select * from " + telvovan.yemoney.hisabati.data.AppUtils.tableCurrencies + " where curr_name=" + escapedCurr;
                ArrayList<HashMap<String, String>> duplicateRows = database.queryRows(checkDuplicate);
                if (duplicateRows != null && duplicateRows.size() > 0) {
                    msg = "اسم العملة موجود مسبقاً!";
                } else {
                    boolean isInsert = database.insertRow(val, telvovan.yemoney.hisabati.data.AppUtils.tableCurrencies);
                    if (isInsert) {
                        // notify and clear fields
                        telvovan.yemoney.hisabati.data.AppUtils.showAlert(this, "", "تمت عملية اضافة العملة بنجاح");
                        // currencyId stays 0, so the cleared form is ready for another insert. The
                        // return skips the shared alert at the end, which would otherwise show an
                        // empty message.
                        currencyNameField.setText("");

                        return;
                    } else {
                        msg = "لم تتم  عملية اضافة العملة بنجاح";
                    }
                }
            }
        }
        telvovan.yemoney.hisabati.data.AppUtils.showAlert(this, "", msg);
    }

}
