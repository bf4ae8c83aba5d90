/*
 * Shows the products returned by the getMyProducts endpoint in a list that can be searched, pulled
 * to refresh and extended by scrolling, with cart, favourite, edit and delete actions on each row.
 * Row handlers take the product id from the tapped view's tag, post a request through RequestTask
 * with a string tag, and register this activity as listener; onResponse then routes the reply by
 * that tag. Paging lives in lastId and pageIndex: loadMyProducts sends them and showItems advances
 * them. Refresh and search zero both first, so the reply replaces the list instead of being
 * appended. fav keeps the tapped view and its state in fields for the reply to use.
 */
package telvovan.yemoney.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class MyProductsActivity extends AppCompatActivity implements ResponseListener {
public String catId="",catName="";
    private String requestFlag = "0";
    /**
     * newItems holds the page parsed from the latest reply. items is the list the adapter shows:
     * it is set to newItems on the first page and grown with addAll on later pages.
     */
    public ArrayList<HashMap<String, String>> newItems,items;
    public ProductAdapter adapter;
    /**
     * Id of the last row shown, sent as lastid; "0" on a fresh load.
     */
    public String lastId = "0";
    /**
     * 0 means the next reply replaces the list and any higher value means it is appended; it is
     * incremented after each non-empty result.
     */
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
            // Any parse failure, including a missing "success" or "error" key (getString throws),
            // lands in the catch, which sets msgStr to a fixed error message.
            JSONObject result = new JSONObject(responseStr);
            String successStr = result.getString("success");
            msgStr = result.getString("error");
            // A reply counts as success only with a non-empty success text and an empty error
            // text; a non-empty error is shown further down instead.
            if(!successStr.equals("") && msgStr.equals("")) {
                if (tag.equals("addtofav")) {
                    AppUtils.showMessage(this,successStr,null,null,1);
                    // favState is the state that was sent, and the tag is flipped so the next tap
                    // sends the other one: "fav12@done" becomes "fav12@undone" and turns blue,
                    // while "fav12@undone" becomes "fav12@done" and turns grey.
                    if (favState.equals("done")){
                        favView.setTextColor(Color.parseColor("#2196f3"));
                        favView.setTag(favView.getTag().toString().replace("done","undone"));
                    }
                    else{
                        favView.setTextColor(Color.parseColor("#545251"));
                        favView.setTag(favView.getTag().toString().replace("undone","done"));
                    }
                } else if (tag.equals("getmyproducts")) {
                    newItems =AppUtils.parseData(result);
                    showItems();
                } else if (tag.equals("addtocart")||tag.equals("deleteproduct")) {
                    // Both only show the server's text; the list is not reloaded here.
                    AppUtils.showMessage(this,successStr,null,null,1);
                }
            }
        }catch(Exception ex){msgStr="خطأ اثناء قراءة البيانات";
            ex.printStackTrace();
        }
        if (!msgStr.equals(""))
            AppUtils.showMessage(this,msgStr,null,null,1);
        // Reached whatever the tag or outcome, so the pending favourite state, refresh indicator
        // and loading spinner are cleared once a reply is handled.
        favState="";
        refreshLayout.setRefreshing(false);
        AppUtils.hideLoading(this,loadingGif);
    }
    public void addproduct(View v){
        Intent intent = new Intent();
           intent.putExtra("isaddprod", "1");
        intent.setClass(this, CategoryActivity.class);
        startActivity(intent);
    }
    public void cart(View v) {
        // The tag has the form "cart<id>@…": the part before "@" with the prefix removed is the
        // id. The quantity field is searched for in the button's grandparent.
        String id = v.getTag().toString().split("@")[0].replace("cart", "");
        EditText qtyEdit=(EditText)AppUtils.findViewsByTag((ViewGroup)((ViewGroup) v.getParent()).getParent(), "qty" + id).get(0);
        // The raw field text is sent, not the value from AppUtils.getQuantity.
        String qtyStr=qtyEdit.getText().toString();
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        params.put("productid", id);
        params.put("qty", qtyStr);
        requestFlag = "0";
        String[] url = AppUtils.buildRequest("android/addToCart", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "addtocart");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void delete(View v) {
        String id = v.getTag().toString().split("@")[0].replace("delete", "");
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        params.put("productid", id);
        requestFlag = "0";
        String[] url = AppUtils.buildRequest("android/deleteProdcut", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "deleteproduct");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void edit(View v) {
        String id = v.getTag().toString().split("@")[0].replace("edit", "");
        Intent intent = new Intent();
        intent.putExtra("pid", id );
        intent.setClass(this, AddProductActivity.class);
        startActivity(intent);
    }
    /**
     * The favourite view tapped last and the state read from its tag, both used by onResponse when
     * the addtofav reply arrives.
     */
    private TextView favView;
    private String favState="";
    public void fav(View v) {
        favView=(TextView)v;
        // The tag is "fav<id>@<state>" and must contain the "@" part, or tags[1] fails.
        String[] tags=v.getTag().toString().split("@");
        String id =tags[0];
        favState=tags[1];
        id=id.replace("fav", "");
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        params.put("productid", id);
        params.put("fav", favState);
        requestFlag = "0";
        String[] url = AppUtils.buildRequest("android/addToFav", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "addtofav");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void minus(View v) {
        String id = v.getTag().toString().replace("minus", "");
        // The field tagged "qty<id>" must sit in the same parent as the minus button.
        EditText qtyEdit=(EditText)AppUtils.findViewsByTag((ViewGroup)v.getParent(), "qty" + id).get(0);
        int qty= AppUtils.getQuantity(qtyEdit);
        // Never goes below zero: 1 becomes 0, and 0 stays 0.
        if(qty<1) return;
        qty--;
        qtyEdit.setText(String.valueOf(qty));
    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_my_products);
        bindViews();
        AppUtils.setupToolbar(this, "متجري","mypaidproducts");
        // Loads the first page at once, with lastId "0" and whatever the search field holds.
        loadMyProducts();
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
                // Zeroing both before loading makes showItems replace the list rather than append.
                lastId = "0";
                pageIndex = 0;
                loadMyProducts();
            }
        });
    }
    public void plus(View v) {
        String id = v.getTag().toString().replace("plus", "");
        EditText qtyEdit=(EditText)AppUtils.findViewsByTag((ViewGroup)v.getParent(), "qty" + id).get(0);
        // No upper limit is applied to the quantity here.
        int qty= AppUtils.getQuantity(qtyEdit)+1;
        qtyEdit.setText(String.valueOf(qty));
    }
    public void showItems() {
        // Example: a first reply of 30 rows whose last id is "57" sets items, sets lastId to "57"
        // and moves pageIndex to 1. The next scroll then asks for rows after 57 and appends them.
        if (pageIndex > 0) {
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
                adapter = new ProductAdapter(this,R.layout.pr_row_item, items);
                listView.setAdapter(adapter);
            }
            // The listener is set again after every result and reads the fields only when the list
            // scrolls, so it tests the newest page.
            listView.setOnScrollListener(new ListScrollListener() {
                @Override
                public void onScroll(int firstVisibleItem, int visibleItemCount) {
                    // a full page of 30 means more items may follow
                    if ((pageIndex > 0) ? (newItems.size() == 30) : (items.size() == 30)) {
                        loadMyProducts();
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
    public void loadMyProducts() {
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        params.put("catid", catId);
        // Tells the server which rows are already shown; "0" asks for the first page.
        params.put("lastid", lastId);
        params.put("txtsearch", searchEdit.getText().toString());
        requestFlag = "0";
        String[] url = AppUtils.buildRequest("android/getMyProducts", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "getmyproducts");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void search(View v) {
        lastId = "0";
        pageIndex = 0;
        loadMyProducts();
    }
}
