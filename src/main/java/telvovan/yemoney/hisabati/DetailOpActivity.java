/*
 * Shows the stored details of one operation as a two-column label and value table. onCreate reads
 * the operation id from the "opid" string extra. Only when that id is positive does it show a
 * loading message and start a FetchTask tagged "loadops" with this activity as listener. The
 * task's callbacks split the work: onResult runs the joined query and keeps the rows in opRows,
 * and onResultWithTag builds the table from them. onResult must therefore run first, because
 * showDetails reads opRows.
 */
package telvovan.yemoney.hisabati;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

public class DetailOpActivity extends AppCompatActivity implements ResultListener {

    public TableLayout tblview;
    public TextView txtresults;
    public DbHelper dbHelper;
    public int opId = 0;
    /**
     * Query result rows, each a map from column name to value; this stays null until onResult
     * runs, and only the first row is ever displayed.
     */
    public ArrayList<HashMap<String, String>> opRows;

    @Override
    public void onResult(String tag) {
            // The left joins keep the operation row even when its client or currency row is
            // missing, in which case client_name or curr_name comes back without a value. opId is
            // an int, so the concatenation can only put a number in the where clause.
            String query = "Select operations.*, clients.client_name, currencies.curr_name from operations left join clients on clients.id=operations.op_client_id left join currencies on currencies.id=operations.op_currency_id " +
                    " where operations.id=" + opId;
            opRows = dbHelper.queryRows(query);

    }

    @Override
    public void onResultWithTag(String result, String tag) {
                // Result and tag are ignored here; the rows were already loaded by onResult.
                showDetails();
    }


    public void addDetailRow(String label, String val)
    {
        TableRow tr = new TableRow(this);
        TextView t1 = new TextView(this);
        t1.setText(label);
        // Column indexes 0 and 1 put the label in the first column and the value in the second
        // column of each row.
        TableRow.LayoutParams trParam = new TableRow.LayoutParams(0);
        t1.setLayoutParams(trParam);
        TextView t2 = new TextView(this);
        t2.setText(val);
        TableRow.LayoutParams trParam2 = new TableRow.LayoutParams(1);
        t2.setLayoutParams(trParam2);
        // Both cells are right-aligned, to match the right-to-left labels that showDetails passes
        // in.
        t1.setGravity(Gravity.RIGHT);
        t2.setGravity(Gravity.RIGHT);
        tr.addView(t1);
        tr.addView(t2);
        // Each row fills the table width, takes its content height, and gets 10-pixel margins on
        // every side plus the bordered background.
        TableLayout.LayoutParams trParamTable =new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        trParamTable.setMargins(10, 10, 10, 10);
        tr.setLayoutParams(trParamTable);
        tr.setBackgroundResource(R.drawable.bordershape);
        tblview.addView(tr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_op);
        txtresults = (TextView) findViewById(R.id.txtresults);
        setTitle("بيانات العملية");
        AppUtils.trackScreen(DetailOpActivity.this, "بيانات العملية", "dataopsdf");
        initViews();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("opid")) {
            // parseInt throws if the extra is not a decimal integer string, and an id of zero or
            // less leaves the screen with no fetch and no message.
            opId = Integer.parseInt(bundle.getString("opid"));
            if(opId>0)
            {
                fetchOperation();
            }
        }
    }


    public void fetchOperation() {
        txtresults.setText("جاري التحميل...");
        txtresults.setVisibility(View.VISIBLE);

        HashMap<String, String> postDataParams = new HashMap<>();
        // The params map is sent empty; which operation is shown comes from opId when onResult
        // builds its query.
        FetchTask task = new FetchTask(DetailOpActivity.this, postDataParams, "loadops");
        task.listener = DetailOpActivity.this;
        task.execute();
    }

    public void showDetails()
    {
        // Only the first row is shown; an empty result shows the not-found message in place of the
        // table rows.
        if(opRows.size() > 0)
        {
            addDetailRow("رقم العميل:", opRows.get(0).get("op_client_id"));
            addDetailRow("اسم العميل:", opRows.get(0).get("client_name"));
            addDetailRow("لكم (دائن):", opRows.get(0).get("op_toyou"));
            addDetailRow("عليكم (مدين):", opRows.get(0).get("op_mustyou"));
            addDetailRow("العملة:", opRows.get(0).get("curr_name"));
            addDetailRow("البيان:", opRows.get(0).get("op_payan"));
            addDetailRow("تأريخ الانشاء:", opRows.get(0).get("op_date_created"));
            addDetailRow("تأريخ العملية:", opRows.get(0).get("op_date_selected"));
            addDetailRow("تأريخ التحديث:", opRows.get(0).get("op_date_updated"));
            txtresults.setText("");
            txtresults.setVisibility(View.GONE);
        }
        else
        {
            txtresults.setText("لم يتم العثور على بيانات");
            txtresults.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        tblview = (TableLayout) findViewById(R.id.tblview);
        dbHelper = new DbHelper(DetailOpActivity.this);

    }
}
