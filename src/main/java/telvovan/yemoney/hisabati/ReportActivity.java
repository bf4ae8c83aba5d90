/*
 * Builds a per-currency balance report from the local operations table, filtered by an optional
 * date range, client and description text. Both date fields are filled through pickers that share
 * one Calendar. The client is chosen in a search dialog that queries the clients table on every
 * keystroke and stores the picked id in selectedClientId. report() clears reportRows and starts a
 * FetchTask tagged "report" with this activity as its listener. onResult appends one sums row per
 * currency to reportRows, and onResultWithTag reads that list to draw a bold header and a
 * three-row table for each currency that has any sums, so onResult has to run before
 * onResultWithTag.
 */
package telvovan.yemoney.hisabati;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

public class ReportActivity extends AppCompatActivity implements ResultListener {
    public LinearLayout reportLayout;
    /**
     * Each entry holds sumtoyou, summustyou and curr_name for one currency. onResult only appends,
     * so report() replaces the list before each run.
     */
    public ArrayList<HashMap<String, String>> reportRows;
    public DbHelper dbHelper;
    public TextView statusText;
    public EditText dateFromField;
    public EditText dateToField;
    public EditText payanField;
    public EditText clientNameField;
    public EditText clientSearchField;
    public LinearLayout clientResultsLayout;
    /**
     * Both pickers write into this one Calendar, so either picker opens on whichever date was
     * picked last, from either field.
     */
    public Calendar calendar;
    public String dateFrom;
    public String dateTo;
    public String payan;
    public Dialog searchDialog;
    /**
     * Zero means the report has no client filter. A positive value is set only by a row click in
     * the search dialog, and it stays set until another client is picked.
     */
    public int selectedClientId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_1);
        this.initViews();

        telvovan.yemoney.util.AppUtils.trackScreen(this, "تقرير", "newreport");
    }

    public void initViews() {
        reportRows = new ArrayList<>();
        reportLayout = findViewById(R.id.layContent);
        statusText = findViewById(R.id.txtresults);
        dbHelper = new DbHelper(this);
        dateFromField = findViewById(R.id.datefrom);
        dateToField = findViewById(R.id.dateto);

        clientNameField = findViewById(R.id.clientname);
        payanField = findViewById(R.id.payan);


        // date from picker  
        calendar = Calendar.getInstance();
        // Copies the picked date into the shared calendar before formatting it, because
        // updateDateFrom reads the calendar and not the picker arguments.
        final DatePickerDialog.OnDateSetListener datePickerFrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateFrom();
            }
        };

        dateFromField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current value, which is today until a date
                // has been picked.
                new DatePickerDialog(ReportActivity.this, datePickerFrom,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener datePickerTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateTo();
            }
        };

        dateToField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReportActivity.this, datePickerTo,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


    }

    /**
     * Builds a new dialog on each call and overwrites searchDialog, so dismissDialog and the row
     * click handlers always act on the most recently opened dialog.
     */
    public void showDialog(View v) {
        searchDialog = new Dialog(this);
        searchDialog.setContentView(R.layout.dialog_search_client);
        clientResultsLayout = searchDialog.findViewById(R.id.layResSerClients);
        clientSearchField = searchDialog.findViewById(R.id.clientnameSearch);
        clientSearchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Old results are cleared on every keystroke, so the list shows matches for the
                // current text only.
                clientResultsLayout.removeAllViews();
                // The % wildcards are added before escaping so that the quotes enclose the whole
                // pattern. For example, typing ali becomes '%ali%'.
                String val = dbHelper.escapeString("%" + s.toString() + "%");
                // Matches either the name or the phone number, returns the newest ids first and
                // caps the list at 20 rows.
                String q = "select * from " + AppUtils.tableClients + " where client_name like  " + val + "  or client_tel like " + val + " ORDER BY ID DESC LIMIT 20 ";
                ArrayList<HashMap<String, String>> resultRows = dbHelper.queryRows(q);
                if (resultRows != null && resultRows.size() > 0) {

                    for (int i = 0; i < resultRows.size(); i++) {
                        HashMap<String, String> row = resultRows.get(i);

                        String name = row.get("client_name");
                        String tel = row.get("client_tel");
                        int id = Integer.parseInt(row.get("id"));
                        TextView tv = new TextView(ReportActivity.this);
                        // The view id carries the client id, which the click handler reads back
                        // with getId.
                        tv.setId(id);
                        tv.setPadding(6, 16, 6, 16);
                        tv.setTextColor(Color.parseColor("#FF3594DC"));
                        tv.setBackgroundResource(R.drawable.bordershape);
                        tv.setTextSize(18);
                        tv.setText(name + "  /  " + tel);
                        // The tag holds the same name and phone text, and a click copies it into
                        // clientNameField.
                        tv.setTag(name + "  /  " + tel);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String textTag = v.getTag().toString();
                                selectedClientId = v.getId();
                                clientNameField.setText(textTag);
                                searchDialog.dismiss();

                            }
                        });
                        clientResultsLayout.addView(tv);

                    }
                } else {

                    // Runs on every keystroke that finds nothing, so each further non-matching
                    // character shows the toast again.
                    Toast.makeText(ReportActivity.this, "لم يتم العثور على بيانات!", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchDialog.show();
    }

    /**
     * Starts the load with empty params and tag "report". The result callbacks come back to this
     * activity because it is set as the listener.
     */
    public void startReportLoad() {
        statusText.setText("جاري التحميل...");
        statusText.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        FetchTask fetchData = new FetchTask(this, params, "report");
        fetchData.listener = this;
        fetchData.execute();

        reportLayout.removeAllViews();

    }

    @Override
    public void onResult(String tag) {
        if (tag.equals("report")) {

            // Every currency gets its own sum query below, even a currency that has no operations.
            String q = "select * from " + AppUtils.tableCurrencies + "";
            ArrayList<HashMap<String, String>> currRows = dbHelper.queryRows(q);
            dateFrom = dateFromField.getText().toString();
            dateTo = dateToField.getText().toString();
            payan = payanField.getText().toString();
            // Each fragment begins with AND so it can follow the currency condition in any
            // combination. For example, client 5 with description rent gives "AND op_client_id=5
            // AND op_payan Like '%rent%'".
            String whereQ = "";
            if (selectedClientId > 0) {
                whereQ += "  AND op_client_id=" + selectedClientId + " ";
            }

            // Dates are compared as text. This matches date order only for zero-padded yyyy-MM-dd
            // values like those the pickers write.
            if (!dateFrom.equals("")) {
                dateFrom = dbHelper.escapeString(dateFrom);
                whereQ += "  AND op_date_selected>=" + dateFrom + " ";
            }
            if (!dateTo.equals("")) {
                dateTo = dbHelper.escapeString(dateTo);
                whereQ += "  AND op_date_selected<=" + dateTo + " ";
            }
            if (!payan.equals("")) {
                payan = dbHelper.escapeString("%" + payan + "%");
                whereQ += "  AND op_payan Like " + payan + " ";
            }

            if (currRows != null && currRows.size() > 0) {

                for (int i = 0; i < currRows.size(); i++) {
                    HashMap<String, String> row = currRows.get(i);
                    String currId = row.get("id");
                    // An aggregate query always returns one row. When no operations match, both
                    // sums are SQL NULL and come back as null strings.
                    String q2 = "select  sum(op_toyou) as sumtoyou, sum(op_mustyou) as summustyou from operations where op_currency_id=" + currId + "   " + whereQ;
                    ArrayList<HashMap<String, String>> rows = dbHelper.queryRows(q2);
                    if (rows != null && rows.size() > 0) {
                        HashMap<String, String> row2 = rows.get(0);
                        // Adds the currency name to the result map so the renderer can title the
                        // table without a second lookup.
                        row2.put("curr_name", row.get("curr_name"));
                        reportRows.add(row2);
                    }

                }
            }

        }
    }

    @Override
    public void onResultWithTag(String result, String tag) {
        if (tag.equals("report")) {

            if (reportRows != null && reportRows.size() > 0) {
                statusText.setText("");
                statusText.setVisibility(View.GONE);
                int cntValid = 0;
                for (int i = 0; i < reportRows.size(); i++) {
                    HashMap<String, String> row = reportRows.get(i);
                    String currName = row.get("curr_name");
                    String sumToYou = row.get("sumtoyou");
                    String sumMustYou = row.get("summustyou");
                    // A currency is skipped when both sums are null, which means no operation
                    // matched the filters.
                    if (sumMustYou == null && sumToYou == null) {
                        continue;
                    }
                    cntValid++;
                    TextView tvCurr = createHeaderView(currName);
                    reportLayout.addView(tvCurr);

                    //create rows
                    TableRow tableRow1 = createDataRow("لكم (دائن) ", sumToYou);
                    TableRow tableRow2 = createDataRow("عليكم (مدين) ", sumMustYou);
                    // The "0" defaults are applied after the first two rows are built, so they
                    // affect only the balance calculation.
                    if (sumMustYou == null) {
                        sumMustYou = "0";
                    }
                    if (sumToYou == null) {
                        sumToYou = "0";
                    }
                    // The balance is credit minus debit. For example, 150.0 and 40.0 give 110.0,
                    // shown through Double's string form.
                    Double rasidDouble = Double.parseDouble(sumToYou) - Double.parseDouble(sumMustYou);
                    TableRow tableRow3 = createDataRow("الرصيد ", "" + rasidDouble);
                    TableLayout table = createTable();
                    table.addView(tableRow1);
                    table.addView(tableRow2);
                    table.addView(tableRow3);
                    reportLayout.addView(table);


                }

                //no any valid result  
                if (cntValid == 0) {
                    TextView tvCurr = createHeaderView("لم يتم العثور على بيانات!");
                    reportLayout.addView(tvCurr);
                }


            } else {
                // reportRows is empty, for example when the currencies table has no rows.
                statusText.setText("لم يتم العثور على بيانات!");
                statusText.setVisibility(View.VISIBLE);
            }


        }
    }

    public void dismissDialog(View v) {
        searchDialog.dismiss();
    }

    private void updateDateFrom() {
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateFromField.setText(sdf.format(calendar.getTime()));
    }

    private void updateDateTo() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateToField.setText(sdf.format(calendar.getTime()));
    }

    public TableLayout createTable() {
        TableLayout table = new TableLayout(this);
        TableLayout.LayoutParams trLP = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(trLP);
        table.setPadding(10, 10, 10, 10);

        //for rtl
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            table.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return table;
    }

    public TableRow createDataRow(String label, String value) {
        TableRow tableRow = new TableRow(this);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        // The column-index constructor places the label in column 0 and, below, the value in
        // column 1.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0);
        labelView.setLayoutParams(params);

        TextView valueView = new TextView(this);
        valueView.setText(value);
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(1);
        valueView.setLayoutParams(params2);

        tableRow.addView(labelView);
        tableRow.addView(valueView);


        // Weight 1.0 shares the table's height evenly among rows that use these params.
        TableLayout.LayoutParams trLP = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        trLP.setMargins(10, 10, 10, 10);
        tableRow.setLayoutParams(trLP);
        tableRow.setBackgroundResource(R.drawable.bordershape);
        return tableRow;
    }

    public TextView createHeaderView(String txt) {
        TextView tv = new TextView(this);
        tv.setText(txt);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        return tv;
    }

    /**
     * Entry point for the report. A fresh list stops onResult from adding to the rows of an
     * earlier run.
     */
    public void report(View view) {
        reportRows = new ArrayList<>();
        reportLayout.removeAllViewsInLayout();
        this.startReportLoad();

    }
}
