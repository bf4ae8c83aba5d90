/*
 * Form that adds a new client or edits an existing one in the clients table. onCreate switches to
 * edit mode when the "cid" extra parses to a positive id. It then starts a FetchTask tagged
 * "loadclient", whose callbacks load that client's row into clientData (onResult) and copy it into
 * the fields (onResultWithTag). saveClient validates the fields and rejects a name another client
 * already has. It then either updates the row for clientId or inserts a new one.
 * selectContactNumber fills the phone field from a contact the user picks.
 */
package telvovan.yemoney.hisabati;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

public class FormClient extends AppCompatActivity implements ResultListener {
    private EditText clientName;
    private EditText clientAddress;
    private EditText clientTel;
    private DbHelper dbHelper;
    /**
     * Zero means add mode; a positive value, set only from the "cid" extra, makes every save
     * update that client's row.
     */
    private int clientId = 0;
    private Button btnSaveClient;
    /**
     * Rows loaded by onResult; fillForm reads only the first one.
     */
    private ArrayList<HashMap<String, String>> clientData;
    public TextView txtresults;
    public EditText tradeName;

    @Override
    public void onResult(String tag) {
        // Both callbacks check the tag, so results for any other tag are ignored.
        if (tag.equals("loadclient")) {
            String query = "select * from " + AppUtils.tableClients + " where id=" + clientId;
            clientData = dbHelper.queryRows(query);
        }
    }

    @Override
    public void onResultWithTag(String result, String tag) {
        if (tag.equals("loadclient")) {
            fillForm();
            txtresults.setText("");
            txtresults.setVisibility(View.GONE);
        }
    }

    /**
     * Request code used to recognise the contact picker's result in onActivityResult.
     */
    public static int REQUEST_CONTACT = 409;

    public void selectContactNumber(View view) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // Asking for the phone item type returns a Uri for a single phone number entry rather than
        // a whole contact.
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        startActivityForResult(i, REQUEST_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONTACT) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);
            // Reads the first row; getColumnIndexOrThrow throws IllegalArgumentException if the
            // returned data has no number column.
            c.moveToFirst();
            String number = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            clientTel.setText(number);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_client);
        setTitle("اضافة عميل جديد");
        telvovan.yemoney.util.AppUtils.trackScreen(FormClient.this, "اضافة عميل جديد", "addnewclient");
        initViews();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getString returns null when "cid" is absent, which keeps add mode; a non-numeric
            // value makes parseInt throw.
            if (bundle.getString("cid") != null) {
                clientId = Integer.parseInt(bundle.getString("cid"));
                if (clientId > 0) {
                    setTitle("تحديث بيانات العميل");
                    telvovan.yemoney.util.AppUtils.trackScreen(FormClient.this, "تحديث بيانات العميل", "updateclientdata");
                    fetchClient();
                }
            }
        }
    }

    public void fetchClient() {
        txtresults.setText("جاري التحميل...");
        txtresults.setVisibility(View.VISIBLE);

        HashMap<String, String> postDataParams = new HashMap<>();
        // The id to load is not in the params; onResult takes it from clientId when it builds its
        // query.
        FetchTask task = new FetchTask(FormClient.this, postDataParams, "loadclient");
        task.listener = FormClient.this;
        task.execute();
    }

    public void fillForm() {
        if (clientData.size() > 0) {
            clientName.setText(clientData.get(0).get("client_name"));
            clientTel.setText(clientData.get(0).get("client_tel"));
            clientAddress.setText(clientData.get(0).get("client_address"));
            tradeName.setText(clientData.get(0).get("client_trade_name"));
            // The button label changes only once a row has been found.
            btnSaveClient.setText("حفظ");
        }
    }

    public void initViews() {
        clientName = (EditText) findViewById(R.id.clientName);
        clientAddress = (EditText) findViewById(R.id.clientAddress);
        clientTel = (EditText) findViewById(R.id.clientTel);
        dbHelper = new DbHelper(FormClient.this);
        btnSaveClient = (Button) findViewById(R.id.btnSaveClient);
        txtresults = (TextView) findViewById(R.id.txtresults);
        tradeName = (EditText) findViewById(R.id.tradename);
    }

    public void saveClient(View view) {
        String msg = "";
        String nameVal = clientName.getText().toString();
        String telVal = clientTel.getText().toString();
        String addressVal = clientAddress.getText().toString();
        String tradeNameVal = tradeName.getText().toString();
        // The checks run in order and the first failure sets the message. For example, a 16-digit
        // phone number is rejected by the length check before isNumeric is consulted. The trade
        // name is allowed to be empty.
        if (nameVal.equals("")) {
            msg = "الرجاء كتابة اسم العميل";
        } else if (telVal.equals("")) {
            msg = "الرجاء كتابة رقم هاتف العميل";
        } else if (addressVal.equals("")) {
            msg = "الرجاء كتابة عنوان العميل";
        } else if (telVal.length() > 15) {
            msg = "رقم التلفون طويل جداً";
        } else if (!AppUtils.isNumeric(telVal)) {
            msg = " رقم التلفون المسموح فقط ارقامً";
        } else {
            ContentValues newValues = new ContentValues();
            newValues.put("client_name", nameVal);
            newValues.put("client_tel", telVal);
            newValues.put("client_address", addressVal);
            newValues.put("client_trade_name", tradeNameVal);
            // The pattern keeps only year, month and day, so date_created holds no time of day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDateandTime = sdf.format(new Date());
            newValues.put("date_created", currentDateandTime);
            if (clientId > 0) {
                // sqlEscapeString wraps the name in single quotes and doubles any inner ones, so
                // a'b becomes 'a''b' and the name stays one SQL literal.
                String escapedName = DatabaseUtils.sqlEscapeString(nameVal);
                ArrayList<HashMap<String, String>> rows;
                // Excluding the client's own id lets an edit keep its current name while still
                // blocking a name that belongs to another client.
                rows = dbHelper.queryRows("select * from " + AppUtils.tableClients + " where client_name=" + escapedName + "  and id!=" + clientId);
                if (rows != null && rows.size() > 0) {
                    msg = "اسم العميل موجود مسبقاً!";
                } else {
                    // Removing date_created keeps the creation date recorded at insert time.
                    newValues.remove("date_created");
                    boolean isUpdated = dbHelper.updateRow(AppUtils.tableClients, newValues, "id=?", new String[]{"" + clientId});
                    if (isUpdated)
                        msg = "تمت تحديث بيانات العميل بنجاح";
                    else msg = "لم تتم عملية تحديث بيانات العميل بنجاح";
                }
            } else {
                String escapedName = DatabaseUtils.sqlEscapeString(nameVal);
                ArrayList<HashMap<String, String>> rows;

                rows = dbHelper.queryRows("select * from " + AppUtils.tableClients + " where client_name=" + escapedName);
                if (rows != null && rows.size() > 0) {
                    msg = "اسم العميل موجود مسبقاً!";
                } else {
                    boolean isAdded = dbHelper.insertRow(newValues, AppUtils.tableClients);
                    // clientId stays 0 after an insert, so the cleared form adds yet another new
                    // client on the next save.
                    if (isAdded) {
                        AppUtils.showAlert(FormClient.this, "", "تمت عملية اضافة العميل بنجاح");
                        clientName.setText("");
                        clientAddress.setText("");
                        clientTel.setText("");
                        tradeName.setText("");
                        // Returning here skips the shared alert at the end, so the success alert
                        // is shown only once.
                        return;
                    } else msg = "لم تتم  عملية اضافة العميل بنجاح";
                }
            }
        }
        // Reached for every validation error, duplicate name, update outcome and failed insert.
        AppUtils.showAlert(FormClient.this, "", msg);
    }
}
