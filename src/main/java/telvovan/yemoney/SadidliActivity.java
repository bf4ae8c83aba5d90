/*
 * Manages automatic top-up requests for phone numbers: each request holds a number, a minimum
 * remaining balance and a top-up amount, and the screen also lists the operations run for those
 * requests. onCreate builds an empty entry row, then sends two requests to the
 * "android/getDataSadidli" endpoint, one for saved requests and one for operations. Every request
 * goes through RequestTask with this activity as listener, and onResponse routes each reply by its
 * task key. The addRow and deletedRow fields carry a row from the click that sent a request to the
 * response that must update it.
 */
package telvovan.yemoney;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

/**
 * Two containers inside one scroll view act as tabs, and only one is visible at a time.
 */
public class SadidliActivity extends AppCompatActivity implements ResponseListener {
    private ScrollView scrollView;

    private TextView requestsTab, opsTab;
    private LinearLayout requestsContainer, opsContainer;
    private View deletedRow, addRow;
    private ArrayList<HashMap<String, String>> requests;

    /**
     * The action string is both the "action" parameter and the task key, so its reply reaches
     * onResponse under the same name ("addreq", "updatereq" or "delreq"). The minimum balance is
     * sent under the key "balance". An add sends an empty id, and a delete sends only the id, with
     * the other fields empty.
     */
    public void submitRequest(String action, String mobile, String minbal, String id, String amt) {
        String url = "android/getDataSadidli", method = "POST";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("mobile", mobile);
        params.put("balance", minbal);
        params.put("id", id);
        params.put("amount", amt);
        String[] options;
        RequestTask asynTask;
        options = AppUtils.buildRequest(url, method);
        asynTask = new RequestTask(this, params, null, null, action);
        asynTask.listener = this;
        asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    @Override
    public void onResponse(String response, String task, String... extra) {
        // An empty message at the end means nothing is toasted; each failure path below sets it.
        String message = "";
        // Connectivity is checked when the reply arrives, not when the request was sent.
        if (AppUtils.isConnected(this)) {
            try {
                JSONObject json = new JSONObject(response);
                String success = json.getString("success");
                message = json.getString("error");
                // A reply fails when "success" is empty or "error" is not. A failed add, update or
                // delete shows the error in a dialog, and the same text is then toasted at the
                // end. A failed load shows only the toast, and nothing at all if "error" is empty.
                if (success.equals("") || !message.equals("")) {
                   if(task.equals("addreq")){
                       AppUtils.showMessage(this, "", message);
                   }
                    if(task.equals("updatereq")){
                        AppUtils.showMessage(this, "", message);
                    }
                    if(task.equals("delreq")){
                        AppUtils.showMessage(this, "", message);
                    }
                } else {
                    // Any exception from the show methods, such as a non-numeric id or a short
                    // date, is caught below and reported as a read error.
                    if (task.equals("getsadidli")) {
                        ArrayList<HashMap<String, String>> list = AppUtils.parseData(json);
                        showRequests(list);
                    }
                    // addRow is set by the entry row's click just before sending, so its fields
                    // are cleared only after the server accepts the add. The reply's list is then
                    // passed to showRequests.
                    if(task.equals("addreq")){
                        AppUtils.showMessage(this, "", success);
                        EditText tel = addRow.findViewById(R.id.tel);
                        EditText balance = addRow.findViewById(R.id.balance);
                        EditText amt = addRow.findViewById(R.id.amount);
                        balance.setText("");
                        tel.setText("");
                        amt.setText("");
                        ArrayList<HashMap<String, String>> list = AppUtils.parseData(json);
                        showRequests(list);
                    }
                    if(task.equals("updatereq")){
                        AppUtils.showMessage(this, "", success);
                    }
                    if(task.equals("delreq")){
                        AppUtils.showMessage(this, "", success);
                        // deletedRow holds the row whose delete was tapped last, so this removes
                        // whichever row is stored when the reply arrives.
                        requestsContainer.removeView(deletedRow);
                    }
                    if(task.equals("getopsadidli")){
                        ArrayList<HashMap<String, String>> list = AppUtils.parseData(json);
                        showOperations(list);
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, a missing "success" or "error" key, and errors thrown
                // while building rows.
                message = "خطأ اثناء قراءة البيانات";
                e.printStackTrace();
            }
        } else {
            message = "خطأ: يجب الاتصال بالانترنت";
        }
        if (!message.equals("")) {
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one row per operation and appends it to opsContainer. An empty list shows a message
     * instead of rows.
     */
    public void showOperations(ArrayList<HashMap<String, String>> list) {
        if (list.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < list.size(); i++) {
                final HashMap<String, String> item = list.get(i);
                View view = inflater.inflate(R.layout.item_ops_sadidli, null);
                EditText opid = view.findViewById(R.id.opid);
                EditText reqid = view.findViewById(R.id.reqid);
                EditText datetime = view.findViewById(R.id.datetime);
                EditText balance = view.findViewById(R.id.balance);
                balance.setText(item.get("before_balance") + "=>" + item.get("after_balance"));
                // Keeps the first 16 characters, so "YYYY-MM-DD HH:MM:SS" becomes "YYYY-MM-DD
                // HH:MM". A shorter value throws, and onResponse's catch reports it.
                datetime.setText(item.get("date_created").substring(0, 16));
                reqid.setText(item.get("req_id"));
                opid.setText(item.get("item_id"));
                LinearLayout linopid = view.findViewById(R.id.linopid);
                final String reqId = item.get("req_id");
                // Tapping the operation id opens DetailActivity with the operation's item_id.
                linopid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("opitem_id", item.get("item_id"));
                        intent.setClass(SadidliActivity.this, DetailActivity.class);
                        startActivity(intent);
                    }
                });
                LinearLayout linreqid = view.findViewById(R.id.linreqid);
                // Tapping the request id switches to the requests tab and scrolls to the row whose
                // view id equals that request id, which showRequests assigns.
                linreqid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestsTab.performClick();
                        Integer id = Integer.parseInt(reqId);
                        View view = findViewById(id);
                        if (view != null) {
                            // The 100 ms delay lets the requests container lay out after it
                            // becomes visible, so getY gives the row's real position.
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, (int) view.getY());
                                }
                            }, 100);
                        }
                    }
                });
                opsContainer.addView(view);
            }
        } else {
            AppUtils.showMessage(this, "", "لا يوجد لديك عمليات سدديلي بعد!");
        }
    }

    /**
     * Appends one editable row per saved request below the entry row and makes the requests
     * container visible. Each row's id field is captured for its save and delete handlers.
     */
    public void showRequests(ArrayList<HashMap<String, String>> list) {
        requests = list;
        if (list.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < list.size(); i++) {
                final HashMap<String, String> req = list.get(i);
                final View row = inflater.inflate(R.layout.item_sadidli, null);
                EditText tel = row.findViewById(R.id.tel);
                EditText balance = row.findViewById(R.id.balance);
                EditText amt = row.findViewById(R.id.amount);
                tel.setText(req.get("mobile"));
                balance.setText(req.get("balance"));
                amt.setText(req.get("amount"));
                TextView save = row.findViewById(R.id.save);
                TextView del = row.findViewById(R.id.del);
                final String id = req.get("id");
                // Checks run in order and stop at the first failure: an empty number, a number
                // shorter than 8 characters, then an empty minimum balance. The amount is sent as
                // typed, with no check here.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText tel = row.findViewById(R.id.tel);
                        EditText balance = row.findViewById(R.id.balance);
                        String mobile = tel.getText().toString();
                        String minbal = balance.getText().toString();
                        String amt = ((EditText) row.findViewById(R.id.amount)).getText().toString();
                        if (mobile.equals("")) {
                            AppUtils.showMessage(SadidliActivity.this, "", "اكتب رقم الهاتف");
                            return;
                        }
                        if (mobile.length() < 8) {
                            AppUtils.showMessage(SadidliActivity.this, "", "رقم الهاتف غير صحيح");
                            return;
                        }
                        if (minbal.equals("")) {
                            AppUtils.showMessage(SadidliActivity.this, "", "اكتب الحد الادنى للرصيد المتبقي");
                            return;
                        }
                        submitRequest("updatereq", mobile, minbal,id, amt);
                    }
                });
                // the row's view id is the request id, so an operation can scroll to its request
                row.setId(Integer.parseInt(id));
                // The row is stored before sending so the "delreq" reply can remove it. The row
                // stays on screen if the delete fails.
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       deletedRow = row;
                            submitRequest("delreq", "", "", id, "");
                    }
                });
                requestsContainer.addView(row);
            }
            requestsContainer.setVisibility(View.VISIBLE);
        } else {
            AppUtils.showMessage(this, "", "لا يوجد لديك طلبات سدديلي بعد!");
        }
    }

    /**
     * The activity closes with a slide animation that replaces the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadidli);
        AppUtils.setupToolbar(this, "سدديلي", "");
        // initViews must run first because addRequestRow adds to requestsContainer. The entry row
        // is added before the loads so loaded rows go below it.
        initViews();
        addRequestRow();
        // Both loads run at once on the thread pool, and their replies may arrive in either order.
        loadRequests();
        loadOperations();
    }

    /**
     * Binds the tab and container views and highlights the requests tab, which matches the
     * starting state.
     */
    public void initViews() {
        scrollView = findViewById(R.id.scroll);
        requestsTab = findViewById(R.id.requests);
        opsTab = findViewById(R.id.ops);
        requestsContainer = findViewById(R.id.linrequests);
        opsContainer = findViewById(R.id.linops);
        requestsTab.setBackgroundColor(Color.parseColor("#c1bfbf"));
    }

    /**
     * Sends action "getdatareq", but the reply is dispatched under the task key "getsadidli".
     */
    public void loadRequests() {
        String url = "android/getDataSadidli", method = "POST";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getdatareq");
        String[] options;
        RequestTask asynTask;
        options = AppUtils.buildRequest(url, method);
        asynTask = new RequestTask(this, params, null, null, "getsadidli");
        asynTask.listener = this;
        asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }
    public void loadOperations() {
        String url = "android/getDataSadidli", method = "POST";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getopsadidli");
        String[] options;
        RequestTask asynTask;
        options = AppUtils.buildRequest(url, method);
        asynTask = new RequestTask(this, params, null, null, "getopsadidli");
        asynTask.listener = this;
        asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    /**
     * Builds the entry row from the same layout as the saved rows. Its button is relabelled for
     * adding, and its delete button is hidden.
     */
    public void addRequestRow() {
        final View row = getLayoutInflater().inflate(R.layout.item_sadidli, null);
        TextView save = row.findViewById(R.id.save);
        save.setText("اضافة");
        TextView del = row.findViewById(R.id.del);
        del.setVisibility(View.GONE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText tel = row.findViewById(R.id.tel);
                EditText balance = row.findViewById(R.id.balance);
                EditText amt = row.findViewById(R.id.amount);
                String mobile = tel.getText().toString();
                String minbal = balance.getText().toString();
                String amount = amt.getText().toString();
                // Unlike the update path, the amount is required here, and it is checked before
                // the length of the number.
                if (mobile.equals("")) {
                    AppUtils.showMessage(SadidliActivity.this, "", "اكتب رقم الهاتف");
                    return;
                }
                if (amount.equals("")) {
                    AppUtils.showMessage(SadidliActivity.this, "", "اكتب المبلغ المطلوب لتسديد الرقم");
                    return;
                }
                if (mobile.length() < 8) {
                    AppUtils.showMessage(SadidliActivity.this, "", "رقم الهاتف غير صحيح");
                    return;
                }
                if (minbal.equals("")) {
                    AppUtils.showMessage(SadidliActivity.this, "", "اكتب الحد الادنى للرصيد المتبقي");
                    return;
                }
                // addRow is set only after every check passes, so onResponse clears the fields of
                // the row that was actually submitted.
                addRow = row;
                submitRequest("addreq", mobile, minbal,"", amount);
                }
        });
        requestsContainer.addView(row);
    }

    /**
     * Picks a help text by the tapped view's tag: "minbalance", "amt" or "bafb". Any other tag
     * returns without showing a dialog.
     */
    public void showInfo(View v) {
        String gettag = v.getTag().toString();
        String info = "";
        if (gettag.equals("minbalance")) {
            info = "يجب كتابة الحد الادنى للرصيد المتبقي للرقم، عند تجاوز هذا الحد يعمل النظام على تسديد الرقم بالمبلغ المحدد بشكل آلي. الحد الادنى بالنسبة للانترنت الارضي هو عدد القيقا مثل 1 قيقا.";
        } else if (gettag.equals("amt")) {
            info = "المبلغ المطلوب لتسديد الرقم عند تجاوز الحد الادنى للرصيد المتبقي";
        } else if (gettag.equals("bafb")) {
            info = "يتم عرض الرصيد المتبقي قبل تنفيذ عملية التسديد => الرصيد بعد عملية التسديد";
        } else {
            return;
        }
        AppUtils.showMessage(this, "تعليمات", info);
    }

    /**
     * The tag "req" shows requests; any other tag shows operations. The visible tab gets the grey
     * highlight, and the other tab gets the primary color.
     */
    public void switchbtns(View v) {
        String gettag = v.getTag().toString();
        if (gettag.equals("req")) {
            requestsContainer.setVisibility(View.VISIBLE);
            opsContainer.setVisibility(View.GONE);
            requestsTab.setBackgroundColor(Color.parseColor("#c1bfbf"));
            opsTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            requestsContainer.setVisibility(View.GONE);
            opsContainer.setVisibility(View.VISIBLE);
            opsTab.setBackgroundColor(Color.parseColor("#c1bfbf"));
            requestsTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
