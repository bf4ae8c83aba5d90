/*
 * Lists store products from the getProducts endpoint, filtered by the catid, traderid and search
 * text it sends, in a list that can be pulled to refresh and extends as the user scrolls. Rows
 * offer cart, favourite and quantity controls, plus a vote for the product's trader. onCreate
 * takes the category, the trader and an optional ready-made list from the intent extras: it shows
 * that list without a request, or else loads the first page. Every request goes through
 * RequestTask with a string tag and this activity as listener, and onResponse routes the reply by
 * tag. Vote results go to a text view inside the vote dialog rather than to a general message.
 */
package telvovan.yemoney.store;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ProductsActivity extends AppCompatActivity implements ResponseListener {
/**
 * traderId is sent with every products request; it stays "" unless the intent supplies one.
 */
public String catId="",catName="", traderId="";
    private String requestFlag = "0";
    public ArrayList<HashMap<String, String>> newItems,items;
    public ProductAdapter adapter;
    public String lastId = "0";
    public int pageIndex = 0;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    private String[] lastParams;
    private GifImageView loadingGif;
private EditText searchEdit;
/**
 * The open vote dialog and its status line are kept in fields so the button handlers and
 * onResponse can reach them.
 */
private AlertDialog voteDialog;
private TextView voteResult;

public void vote(View v){
    // The tag is "<x>@<traderId>@<traderName>". The local traderId shadows the field, so voting
    // does not change which trader's products the list loads.
    String[] tags=v.getTag().toString().split("@");
    String traderId =tags[1];
    String traderName=tags[2];
    showVoteDialog(traderId,traderName);
}
public void showVoteDialog(final String traderId,String traderName){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final View voteView = getLayoutInflater().inflate(R.layout.pr_vote_trader, null);
    builder.setCancelable(true);
    builder.setView(voteView);
    builder.create();
    // show() displays the dialog and returns it; the reference is kept so the cancel button can
    // dismiss it.
    voteDialog=builder.show();
    Button btno = (Button) voteView.findViewById(R.id.btno);
    Button btok = (Button) voteView.findViewById(R.id.btnok);
    // The views are found in the inflated layout, which is the dialog's content.
    voteResult = (TextView) voteView.findViewById(R.id.resvote);
    TextView tradernameView = (TextView) voteView.findViewById(R.id.tradername);
    tradernameView.setText(traderName);
    final RadioGroup votesRadio = (RadioGroup) voteView.findViewById(R.id.votesradio);
    btno.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            voteDialog.dismiss();
        }
    });
    btok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int selectedId = votesRadio.getCheckedRadioButtonId();
             // getCheckedRadioButtonId returns -1 when nothing is checked, which this test
             // catches; the user is then asked to pick a grade and no request is sent.
             if(selectedId<=0){
                 voteResult.setText("من فضلك اختر درجة للتصويت");
             }
             else {
                 voteResult.setText("جاري التنفيذ...");
                 RadioButton radioButton = (RadioButton) voteView.findViewById(selectedId);
                 // The vote value sent is the label text of the chosen radio button.
                 String vote = radioButton.getText().toString();
                 HashMap<String, String> params = new HashMap<>();
                 params.put("isserver", "1");
                 params.put("traderid", traderId);
                 params.put("vote", vote);
                 requestFlag = "0";
                 String[] url = AppUtils.buildRequest("android/voteTrader", "POST");
                 // No loading spinner is shown for a vote; the status line shows progress instead.
                 RequestTask requestTask = new RequestTask(ProductsActivity.this, params, null, null, "votetrader");
                 requestTask.listener = ProductsActivity.this;
                 requestTask.execute(url);
             }
        }
    });
}
    @Override
    public void onResponse(String responseStr, String tag, String... params) {
        lastParams = params;
        String msgStr="";
        try {
            JSONObject result = new JSONObject(responseStr);
            String successStr = result.getString("success");
            msgStr = result.getString("error");
            // A reply counts as success only with a non-empty success text and an empty error
            // text. A missing key makes getString throw into the catch.
            if(!successStr.equals("") && msgStr.equals("")) {
                if (tag.equals("addtofav")) {
                    AppUtils.showMessage(this,successStr,null,null,1);
                    // The tag is flipped so the next tap sends the other state: "fav12@done"
                    // becomes "fav12@undone" in blue, and "fav12@undone" becomes "fav12@done" in
                    // grey.
                    if (favState.equals("done")){
                        favView.setTextColor(Color.parseColor("#2196f3"));
                        favView.setTag(favView.getTag().toString().replace("done","undone"));
                    }
                    else{
                        favView.setTextColor(Color.parseColor("#545251"));
                        favView.setTag(favView.getTag().toString().replace("undone","done"));
                    }
                } else if (tag.equals("getproducts")) {
                    newItems =AppUtils.parseData(result);
                    showItems();
                } else if (tag.equals("addtocart")) {
                    AppUtils.showMessage(this,successStr,null,null,1);
                }else if (tag.equals("votetrader")){
                    // The dialog stays open and shows the server's text.
                    voteResult.setText(successStr);
                }
            }
        }catch(Exception ex){msgStr="خطأ اثناء قراءة البيانات";
            ex.printStackTrace();
        }
        if (!msgStr.equals("")) {
            // Errors from a vote go to the dialog's status line, and all other errors to a general
            // message.
            if (tag.equals("votetrader"))
                voteResult.setText(msgStr);
            else
                AppUtils.showMessage(this, msgStr, null, null, 1);
        }
        // Reached whatever the tag or outcome, so the pending favourite state, refresh indicator
        // and spinner are cleared once a reply is handled.
        favState="";
        refreshLayout.setRefreshing(false);
        AppUtils.hideLoading(this,loadingGif);
    }
    public void cart(View v) {
        String id = v.getTag().toString().split("@")[0];
        id=id.replace("cart", "");
        // The quantity field is searched for in the button's grandparent, under the tag "qty<id>".
        EditText qtyEdit=(EditText)AppUtils.findViewsByTag((ViewGroup)((ViewGroup) v.getParent()).getParent(), "qty" + id).get(0);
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
    private TextView favView;
    private String favState="";
    public void fav(View v) {
        favView=(TextView)v;
        String[] tags=v.getTag().toString().split("@");
        String id =tags[0];
        // The state after "@" is sent as fav and kept until onResponse flips the tag.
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
        EditText qtyEdit=(EditText)AppUtils.findViewsByTag((ViewGroup)v.getParent(), "qty" + id).get(0);
        int qty= AppUtils.getQuantity(qtyEdit);
        // Stops at zero: 1 becomes 0, and 0 stays 0.
        if(qty<1) return;
        qty--;
        qtyEdit.setText(String.valueOf(qty));
    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_products2);
        bindViews();

        // With no extras at all, nothing is loaded until the user refreshes or searches.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            if(b.get("catid") != null)
                catId = b.getString("catid");
            if(b.get("catname") != null)
                catName = b.getString("catname");
            if(b.get("traderid") != null)
                traderId = b.getString("traderid");

            // A passed "list" is shown as the first page without a request; its last row's id
            // still becomes lastId, so scrolling can page on from it.
            if(b.get("list") != null) {
                // The extra must hold an ArrayList of HashMap<String, String> for this cast to
                // hold.
                newItems = (ArrayList<HashMap<String, String>>) b.get("list");
                showItems();
            } else
                loadProducts();
        }
        // The toolbar title is catName, which is "" when no extra supplies it.
        AppUtils.setupToolbar(this, catName, "");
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
                // Zeroing both makes the next reply replace the list.
                lastId = "0";
                pageIndex = 0;
                loadProducts();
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
        // On the first page newItems becomes items; on later pages it only supplies the new lastId
        // before being appended below.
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
            listView.setOnScrollListener(new ListScrollListener() {
                @Override
                public void onScroll(int firstVisibleItem, int visibleItemCount) {
                    // a full page of 30 means more items may follow
                    if ((pageIndex > 0) ? (newItems.size() == 30) : (items.size() == 30)) {
                        loadProducts();
                    }
                }
            });
            // a non-zero value makes the next result get appended
            pageIndex=Integer.parseInt(lastId);
        } else if (pageIndex == 0 && adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
            listView.setAdapter(null);
        }
        refreshLayout.setRefreshing(false);
    }
    public void loadProducts() {
        loadingGif = AppUtils.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("isserver", "1");
        params.put("catid", catId);
        // Carries the id of the last row shown, or "0" for the first page.
        params.put("lastid", lastId);
        params.put("txtsearch", searchEdit.getText().toString());
        params.put("traderid", traderId);
        requestFlag = "0";
        String[] url = AppUtils.buildRequest("android/getProducts", "POST");
        RequestTask requestTask = new RequestTask(this, params, null, null, "getproducts");
        requestTask.listener=this;
        requestTask.execute(url);
    }
    public void search(View v) {
        lastId = "0";
        pageIndex = 0;
        loadProducts();
    }
}
