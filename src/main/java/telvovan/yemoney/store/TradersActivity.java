/*
 * Lists traders from the getTraders endpoint, with search, pull-to-refresh and paging as the user
 * scrolls. lastId and pageIndex are sent by loadTraders and advanced by showItems, and refresh and
 * search zero both so the reply replaces the list. onResponse acts only on the gettraders tag and
 * passes the parsed rows to showItems; any error text is shown as a message. traderAdmin opens
 * ProductsActivity for a fixed admin store with trader id "0".
 */
package telvovan.yemoney.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;
import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.ListScrollListener;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class TradersActivity extends AppCompatActivity implements ResponseListener {
private String catId="0";
    public ArrayList<HashMap<String, String>> newItems,items;
    public TraderAdapter adapter;
    public String lastId = "0";
    public int pageIndex = 0;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    private String[] lastParams;
    private GifImageView loadingGif;
private EditText searchEdit;

    @Override
    public void onResponse(String responseStr, String tag, String... params) {
        lastParams = params;
        String msgStr="";
        try {
            JSONObject result = new JSONObject(responseStr);
            String successStr = result.getString("success");
            msgStr = result.getString("error");
            // Rows are shown only when the success text is non-empty and the error text is empty;
            // a missing key throws into the catch, which sets a fixed error message.
            if (!successStr.equals("") && msgStr.equals("")) {
                if (tag.equals("gettraders")) {
                    newItems = AppUtils.parseData(result);
                    showItems();
                       }
            } }catch(Exception ex){msgStr="خطأ اثناء قراءة البيانات";
            ex.printStackTrace();
        }
        if (!msgStr.equals(""))
            AppUtils.showMessage(this,msgStr,null,null,1);
        // Runs after every handled reply, so the refresh indicator and spinner stop on both
        // success and failure.
        refreshLayout.setRefreshing(false);
        AppUtils.hideLoading(this,loadingGif);
    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_traders);
        AppUtils.setupToolbar(this, "المتاجر","");
        bindViews();
        loadTraders();
    }
    protected void onResume() {
        super.onResume();
    }
    public void bindViews() {
        searchEdit=(EditText)findViewById(R.id.search);
        listView = (ListView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zeroing both makes the next reply replace the list instead of appending.
                lastId = "0";
                pageIndex = 0;
                loadTraders();
            }
        });
    }
    public void showItems() {
        if (pageIndex > 0) {
            // Example: a first reply of 30 traders whose last id is "41" sets lastId to "41" and
            // moves pageIndex to 1, so the next scroll requests rows after 41 and appends them.
            if (newItems.size() > 0)
                lastId = newItems.get(newItems.size() - 1).get("id");
        } else {
            items = newItems;
            if (items.size() > 0)
                lastId = items.get(items.size() - 1).get("id");
        }
        if (items != null && items.size() > 0) {
            if (pageIndex > 0) {
                items.addAll(newItems);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new TraderAdapter(this,R.layout.pr_trader_row, items);
                listView.setAdapter(adapter);
            }
            // The listener is set again after each result and reads the fields only when the list
            // scrolls, so it tests the newest page.
            listView.setOnScrollListener(new ListScrollListener() {
                @Override
                public void onScroll(int firstVisibleItem, int visibleItemCount) {
                    // a full page of 30 means more items may follow
                    if ((pageIndex > 0) ? (newItems.size() == 30) : (items.size() == 30)) {
                        loadTraders();
                    }
                }
            });
            pageIndex++;
        } else if (pageIndex == 0 && adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
            listView.setAdapter(null);
        }
        refreshLayout.setRefreshing(false);
    }
    public void loadTraders() {
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        // "0" asks for the first page; otherwise this is the id of the last trader shown.
        params.put("lastid", lastId);
        params.put("txtsearch", searchEdit.getText().toString());
        // catId is reset here but is not among the request parameters.
        catId = "0";
        String[] url = AppUtils.buildRequest("android/getTraders", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "gettraders");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void search(View v) {
        lastId = "0";
        pageIndex = 0;
        loadTraders();
    }
    public void traderAdmin(View v) {
        Intent intent = new Intent();
        // ProductsActivity's onCreate reads catid, catname and traderid from these extras: catname
        // becomes its toolbar title, and traderid "0" is sent with its product requests.
        intent.putExtra("catid", "" );
        intent.putExtra("catname", "متجر الإدارة" );
        intent.putExtra("fullpathcat", "متجر الإدارة");
        intent.putExtra("traderid", "0");
        intent.setClass(this, ProductsActivity.class);
        startActivity(intent);
    }
}
