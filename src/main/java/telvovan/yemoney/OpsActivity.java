/*
 * Lists the user's operations. onResume posts the api key to android/getData, and onResponse
 * replaces items with the answer's data rows, refreshing the adapter that shares the same list. An
 * error answer leaves the old rows in place, and an empty list shows a short notice.
 */
package telvovan.yemoney;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.OperationAdapter;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class OpsActivity extends AppCompatActivity implements ResponseListener {
    public TextView txtDate;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public OperationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ops);
        setTitle("العمليات");
        txtDate = (TextView) findViewById(R.id.txtdateops);
        adapter = new OperationAdapter(this, R.layout.item_operation, items);
        ((ListView) findViewById(R.id.listops)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload on each return: a delete in the detail or a save in the notebook changes the rows
        loadOperations();
    }

    public void loadOperations() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", AppUtils.apiKey);
        RequestTask task = new RequestTask(this, params, null, null, "getops");
        task.listener = this;
        task.execute(AppUtils.buildRequest("android/getData", "POST"));
    }

    @Override
    public void onResponse(String response, String tag, String... args) {
        JSONObject json = AppUtils.readAnswer(this, response);
        // readAnswer has already shown the error or sent the user to login, so nothing changes
        // here.
        if (json == null) return;
        items.clear();
        items.addAll(AppUtils.parseData(json));
        adapter.notifyDataSetChanged();
        // Checked after the refresh, so the emptied list is drawn before the notice appears.
        if (items.isEmpty()) Toast.makeText(this, "لا توجد عمليات", Toast.LENGTH_SHORT).show();
    }
}
