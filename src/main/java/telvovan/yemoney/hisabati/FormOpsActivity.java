/*
 * Records an accounting operation against a client and saves it to the operations table: amounts
 * in two fields, a statement text, a date and a currency. onCreate sends users who are not logged
 * in to LoginActivity. It then binds views and starts a FetchTask for currencies, plus another for
 * the existing operation when an "opid" extra is positive. Each task calls back into onResult,
 * which runs the query into a field, and onResultWithTag, which fills the spinner or the form from
 * that field. Clients are picked through a search dialog that sets clientId, and saveOp validates
 * everything before inserting or updating.
 */
package telvovan.yemoney.hisabati;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;
import telvovan.yemoney.util.AppUtils;

public class FormOpsActivity extends AppCompatActivity implements ResultListener {

    public EditText clientNameField, toYouField, mustYouField, payanField, dateField, clientSearchField;
    public TextView resultsText;
    public DbHelper database;
    /**
     * clientId 0 means no client is picked and blocks saving. opId 0 means the form inserts a new
     * row rather than updating one.
     */
    public int clientId, opId;
    public Dialog searchDialog;
    public LinearLayout clientResultsLayout;
    public Spinner currencySpinner;
    public ArrayList<HashMap<String, String>> currencyRows;
    private ArrayList<HashMap<String, String>> opRows;
    /**
     * Parallel arrays built by populateCurrencySpinner: index i of currencyNames is the label
     * shown at spinner position i, and currencyIds holds that row's id at the same index.
     */
    public String[] currencyNames, currencyIds;
    public Calendar myCalendar;
    /**
     * Stored as op_link on every save. It stays empty unless an "oplink" extra or a loaded
     * operation supplies it.
     */
    private String linkValue;

    public FormOpsActivity() {
        clientId = 0;
        opId = 0;
        linkValue = "";
    }

    public void goTofrmClient(View view) {
        Intent goTo = new Intent();
        goTo.setClass(this, FormClient.class);
        startActivity(goTo);
    }

    private void updateDateField(){
        String format = "yyyy-MM-dd";
        // Locale.US keeps the digits Western whatever the device language, so the stored
        // yyyy-MM-dd text sorts and compares consistently.
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.US);
        dateField.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_ops);

        // Finishing and returning here keeps the rest of setup from running without a login.
        if (!AppUtils.isLoggedIn(this)) {
            // start login activity
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();
            return;
        }

        AppUtils.trackScreen(this, "اضافة عملية محاسبية جديدة", "newopnewos");

        bindViews();

        // Started before loadOperation. fillFromOperation looks up the saved currency in
        // currencyIds, and only this load fills that array.
        loadCurrencies();

        Bundle intentEx = getIntent().getExtras();
        if (intentEx != null) { // add && update
            if (intentEx.getString("opid") != null) {
                opId = Integer.parseInt(intentEx.getString("opid"));

                if (opId > 0) {
                    setTitle("تحديث بيانات العملية");
                    AppUtils.trackScreen(this, "تحديث بيانات العملية", "updatenewops");
                    loadOperation();
                }
            }

            // The "add" extra prefills a new operation from the caller, and each field is set only
            // when its own extra is present. opclientid must be numeric text, since it is parsed
            // with Integer.parseInt.
            if (intentEx.getString("add") != null) {
                if (intentEx.getString("opclientid") != null) {
                    clientId = Integer.parseInt(intentEx.getString("opclientid"));
                }
                if (intentEx.getString("opclientname") != null) {
                    clientNameField.setText(intentEx.getString("opclientname"));
                }
                if (intentEx.getString("optoyou") != null) {
                    toYouField.setText(intentEx.getString("optoyou"));
                }
                if (intentEx.getString("opmustyou") != null) {
                    mustYouField.setText(intentEx.getString("opmustyou"));
                }
                if (intentEx.getString("oppayan") != null) {
                    payanField.setText(intentEx.getString("oppayan"));
                }
                if (intentEx.getString("opdate") != null) {
                    dateField.setText(intentEx.getString("opdate"));
                }
                if (intentEx.getString("oplink") != null) {
                    linkValue = intentEx.getString("oplink");
                }
            }
        }
    }

    public void loadOperation() {
        resultsText.setText("جاري التحميل...");
        resultsText.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        // The map is empty. The "loadop" tag is what routes the callbacks to the operation query
        // and fillFromOperation.
        FetchTask task = new FetchTask(this, map, "loadop");
        task.listener = this;
        task.execute();
    }

    public void fillFromOperation() {
        if (opRows != null && opRows.size() > 0) {
            // The client id is restored so that saveOp passes its client check without a new
            // search.
            clientId = Integer.parseInt(opRows.get(0).get("op_client_id"));

            clientNameField.setText(opRows.get(0).get("client_name"));
            toYouField.setText(opRows.get(0).get("op_toyou"));
            mustYouField.setText(opRows.get(0).get("op_mustyou"));
            payanField.setText(opRows.get(0).get("op_payan"));
            dateField.setText(opRows.get(0).get("op_date_selected"));

            String currencyId = opRows.get(0).get("op_currency_id");
            // Maps the stored id to a spinner position through the parallel array: ids {"3","7"}
            // with a stored "7" give position 1.
            int cIndex = Arrays.asList(currencyIds).indexOf(currencyId);
            currencySpinner.setSelection(cIndex);

            linkValue = opRows.get(0).get("op_link");
        } else {
            telvovan.yemoney.hisabati.data.AppUtils.showAlert(this, "", "no");
        }
    }

    public void bindViews() {
        resultsText = findViewById(R.id.txtresults);
        database = new DbHelper(this);
        clientNameField = findViewById(R.id.clientname);
        toYouField = findViewById(R.id.optoyou);
        mustYouField = findViewById(R.id.opmustyou);
        payanField = findViewById(R.id.opayan);
        dateField = findViewById(R.id.dateselected);
        myCalendar = Calendar.getInstance();

        currencySpinner = findViewById(R.id.spinCurrency);

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
                // adjustment. Keeping the picked date in myCalendar makes the next dialog open on
                // it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateField();
            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(FormOpsActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    // load currencies for spinner
    public void loadCurrencies() {
        HashMap<String, String> map = new HashMap<>();
        FetchTask task = new FetchTask(this, map, "loadcurrency");
        task.listener = this;
        task.execute();
    }

    @Override
    public void onResult(String tag) {
        // Runs the query for the tag and stores the rows in a field. onResultWithTag reads that
        // field, so it relies on this method having run first for the same tag.
        if (tag.equals("loadcurrency")) {
            currencyRows = database.queryRows("select * from currencies ");
        }

        if (tag.equals("loadop")) {
            // Left joins keep the operation row even when its client or currency no longer exists;
            // the joined columns are then null in SQL.
            String sql = " Select operations.*, clients.client_name, currencies.curr_name from operations left join clients on clients.id=operations.op_client_id left join currencies on currencies.id=operations.op_currency_id where operations.id=" + opId;
            opRows = database.queryRows(sql);
        }
    }

    @Override
    public void onResultWithTag(String result, String tag) {
        if (tag.equals("loadcurrency")) {
            populateCurrencySpinner(currencyRows);
        }

        if (tag.equals("loadop")) {
            // The loading notice shown by loadOperation is cleared only after the fields are
            // filled.
            fillFromOperation();
            resultsText.setText("");
            resultsText.setVisibility(View.GONE);
        }
    }

    public void populateCurrencySpinner(ArrayList<HashMap<String, String>> currencyRows) {
        String[] names = new String[currencyRows.size()];
        String[] ids = new String[currencyRows.size()];
        int nameIndex = 0;
        int idIndex = 0;

        // Names and ids are collected with separate counters, so row order is kept whatever order
        // each map yields its entries. Rows {id=1, curr_name=A} and {id=2, curr_name=B} give names
        // {A, B} and ids {1, 2}.
        for (int i = 0; i < currencyRows.size(); i++) { // loop child dataset
            HashMap<String, String> datum = currencyRows.get(i);
            for (Map.Entry<String, String> entry : datum.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (key.equals("curr_name")) {
                    names[nameIndex] = value;
                    nameIndex++;
                }

                if (key.equals("id")) {
                    ids[idIndex] = value;
                    idIndex++;
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, names);
        currencySpinner.setAdapter(adapter);

        // Assigned only after the adapter is set. saveOp treats a null currencyNames as data that
        // is still loading.
        currencyNames = names;
        currencyIds = ids;
    }

    public void saveOp(View view) {
        // opCurrencyId starts at "0", so with no currencies loaded the currency check below
        // rejects the save.
        String opToYou, opMustYou, opPayan, opDate, opCurrencyName, opCurrencyId = "0";

        opToYou = toYouField.getText().toString();
        opMustYou = mustYouField.getText().toString();
        opPayan = payanField.getText().toString();
        opDate = dateField.getText().toString();

        if (currencyIds != null && currencyIds.length > 0) {
            opCurrencyName = currencySpinner.getSelectedItem().toString();
            // translateValue receives the selected label together with both parallel arrays. A
            // result of "0" is refused by the checks below.
            opCurrencyId = telvovan.yemoney.hisabati.data.AppUtils.translateValue(opCurrencyName, currencyNames, currencyIds);
        }

        String errors = "";
        // The checks run in order, and only the first failing one sets the message. One of the two
        // amount fields may be left empty, but any non-empty one must pass isNumeric.
        if (clientId == 0) {
            errors = "يجب اختيار العميل";
        } else if (opToYou.equals("") && opMustYou.equals("")) {
            errors = "يجب تعبئة حقل عليكم او لكم!";
        } else if (opDate.equals("")) {
            errors = "من فضلك قم باختيار التأريخ!";
        } else if (currencyNames == null) {
            errors = "انتظر حتى يتم تحميل البيانات المطلوبة";
        } else if (opCurrencyId.equals("0")) {
            errors = "اختر العملة";
        } else if ((!opToYou.equals("") && !telvovan.yemoney.hisabati.data.AppUtils.isNumeric(opToYou))
                || (!opMustYou.equals("") && !telvovan.yemoney.hisabati.data.AppUtils.isNumeric(opMustYou))) {
            errors = "حقل لكم وحقل عليكم مسموح فقط ارقام!";
        } else if (opPayan.equals("")) {
            errors = "يجب كتابة البيان ";
        } else {
            // Add to database
            ContentValues contentValues = new ContentValues();
            contentValues.put("op_toyou", opToYou);
            contentValues.put("op_mustyou", opMustYou);
            contentValues.put("op_payan", opPayan);
            contentValues.put("op_client_id", clientId);
            contentValues.put("op_date_selected", opDate);
            contentValues.put("op_currency_id", opCurrencyId);
            contentValues.put("op_link", linkValue);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Only the day is recorded, in the same yyyy-MM-dd form as the picked date. It goes
            // into op_date_updated for edits or op_date_created for inserts.
            String currentDateandTime = sdf.format(new Date());

            if (opId > 0) {
                // op exists --> update
                contentValues.put("op_date_updated", currentDateandTime);
                boolean isUpdated = database.updateRow(telvovan.yemoney.hisabati.data.AppUtils.tableOperations, contentValues, "id=?", new String[]{"" + opId});

                if (isUpdated) {
                    errors = "تم تحديث بيانات العملية بنجاح";
                } else {
                    errors = "لم يتم تحديث العملية بنجاح";
                }
            } else {
                // new operation --> insert
                contentValues.put("op_date_created", currentDateandTime);

                boolean isInserted = database.insertRow(contentValues, telvovan.yemoney.hisabati.data.AppUtils.tableOperations);

                if (isInserted) {
                    telvovan.yemoney.hisabati.data.AppUtils.showAlert(this, "", "تم اضافة العملية بنجاح");
                    // clear form
                    toYouField.setText("");
                    mustYouField.setText("");
                    payanField.setText("");
                    dateField.setText("");
                    clientId = 0;
                    clientNameField.setText("");
                    return;
                } else {
                    errors = "لم تتم الاضافة بنجاح";
                }
            }
        }
        telvovan.yemoney.hisabati.data.AppUtils.showAlert(this, "", errors);
    }

    // search dialog
    public void showDialog(View view) {
        searchDialog = new Dialog(this);
        searchDialog.setContentView(R.layout.dialog_search_client);

        // find views
        clientResultsLayout = searchDialog.findViewById(R.id.layResSerClients);
        clientSearchField = searchDialog.findViewById(R.id.clientnameSearch);

        clientSearchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Old results are removed on every keystroke, so the list reflects only the
                // current text.
                clientResultsLayout.removeAllViews();

                // The wildcards are added before escaping so they stay inside the quoted literal.
                // Typing ab gives '%ab%', which matches names or phone numbers that contain ab.
                String textSearch = DatabaseUtils.sqlEscapeString("%" + s.toString() + "%");
                // Newest clients come first by id, capped at twenty rows per keystroke.
                String sql = "select * from " + telvovan.yemoney.hisabati.data.AppUtils.tableClients + " where client_name like " + " " + textSearch + "  or client_tel like " + textSearch + " ORDER BY ID DESC LIMIT 20 ";
                ArrayList<HashMap<String, String>> rows = database.queryRows(sql);

                for (int i = 0; i < rows.size(); i++) {
                    HashMap<String, String> datum = rows.get(i);

                    String clientName = datum.get("client_name");
                    String clientTel = datum.get("client_tel");
                    int cliId = Integer.parseInt(datum.get("id"));

                    // display results
                    TextView newTV = new TextView(FormOpsActivity.this);
                    // The client id is carried as the view id, so the click handler can read it
                    // back with getId.
                    newTV.setId(cliId);
                    newTV.setPadding(6, 16, 6, 16);
                    newTV.setTextColor(Color.parseColor("#FF3594DC"));
                    newTV.setBackgroundResource(R.drawable.bordershape);
                    newTV.setTextSize(18);
                    newTV.setText(clientName + "  /  " + clientTel);

                    newTV.setTag(clientName + "  /  " + clientTel);
                    newTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = v.getTag().toString();
                            // Selecting a client sets clientId and puts the name and phone text
                            // into the client field, then closes the dialog.
                            clientId = v.getId(); // client id
                            clientNameField.setText(tag);
                            searchDialog.dismiss();
                        }
                    });
                    clientResultsLayout.addView(newTV);
                }
            }
        });

        searchDialog.show(); // displays the dialog
    }

    public void dismissDialog(View view) {
        searchDialog.dismiss();
    }

}
