/*
 * Lists the user's favourite products page by page and handles the buttons in each row.
 * loadFavorites posts the category, the last received id and the search text. onResponse parses
 * the reply into newItems, and displayProducts either replaces the list or appends to it, then
 * moves lastId and pageOffset forward. Row buttons carry tags that encode the product id,
 * favourite state, list index or trader details, and cart, fav, plus, minus and vote read them
 * back. A successful unfavourite removes the row, and the vote dialog shows its result inside
 * itself.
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

import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.ListScrollListener;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class FavActivity extends AppCompatActivity implements ResponseListener {
    public ArrayList<HashMap<String, String>> products;
    public ListView listView;
    /**
     * Number of pages shown so far. At 0 the next response replaces the list; above 0 it is
     * appended.
     */
    public int pageOffset = 0;
    public SwipeRefreshLayout swipeRefresh;
    public String catId = "";
    public ProductAdapter adapter;
    /**
     * Id of the last item received, sent as "lastid" so the server returns the page after it; "0"
     * asks for the first page.
     */
    public String lastId = "0";
    public ArrayList<HashMap<String, String>> newItems;
    private pl.droidsonroids.gif.GifImageView loadingDialog;
    private EditText searchInput;
    private String[] responseArgs;
    private TextView lastFavView;
    private String favAction = "";
    private int favProductId = 0;
    /**
     * List position of the row whose star was tapped. A successful unfavourite removes this
     * position from products.
     */
    private int favIndex = 0;
    private AlertDialog voteDialog;
    private TextView voteResultView;
    private String pendingState = "0";
    public String filterText = "";

    /**
     * Builds and shows the vote dialog for one trader. Cancel only dismisses it; OK posts the
     * chosen score, and onResponse writes the reply or error into voteResultView.
     */
    public void showVoteDialog(final String traderId, String traderName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.pr_vote_trader, null);
        builder.setCancelable(true);
        builder.setView(dialogView);

        builder.create();
        this.voteDialog = builder.show();

        Button btnNo = (Button) dialogView.findViewById(R.id.btno);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnok);
        voteResultView = (TextView) dialogView.findViewById(R.id.resvote);
        TextView traderNameText = (TextView) dialogView.findViewById(R.id.tradername);
        traderNameText.setText(traderName);

        final RadioGroup votesRadio = (RadioGroup) dialogView.findViewById(R.id.votesradio);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = votesRadio.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is chosen, so the request is
                // sent only after a score is picked.
                if (selectedId <= 0) {
                    voteResultView.setText("من فضلك اختر درجة للتصويت");
                } else {
                    voteResultView.setText("جاري التنفيذ...");
                    RadioButton radioButton = (RadioButton) dialogView.findViewById(selectedId);

                    // The label text of the chosen radio button is the vote value that is sent.
                    String voteStr = radioButton.getText().toString();
                    HashMap<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("isserver", "1");
                    dataMap.put("traderid", traderId);
                    dataMap.put("vote", voteStr);
                    pendingState = "0";
                    String[] requestParams = AppUtils.buildRequest("android/voteTrader", "POST");
                    RequestTask request = new RequestTask(FavActivity.this, dataMap, null, null, "votetrader");
                    request.listener = FavActivity.this;
                    request.execute(requestParams);
                }
            }
        });
    }

    @Override
    public void onResponse(String data, String reqTypeName, String... requestArgs) {
        responseArgs = requestArgs;
        String errorMsg = "";
        try {
            JSONObject json = new JSONObject(data);
            String successMsg = json.getString("success");
            errorMsg = json.getString("error");
            if (!successMsg.equals("") && errorMsg.equals("")) {
                if (reqTypeName.equals("addtofav")) {
                    AppUtils.showMessage(this, successMsg, null,null, 1);
                    // favAction "done" means the request added the favourite, so the star turns
                    // blue and the tag's state becomes "undone" for the next tap. Example: tag
                    // "fav12@done@3" becomes "fav12@undone@3".
                    if (favAction.equals("done")) {
                        lastFavView.setTextColor(Color.parseColor("#2196f3"));
                        lastFavView.setTag(lastFavView.getTag().toString().replace("done", "undone"));
                    } else {
                        lastFavView.setTextColor(Color.parseColor("#545251"));
                        lastFavView.setTag(lastFavView.getTag().toString().replace("undone", "done"));
                        // When the favourite is removed, the row at favIndex leaves the list and
                        // the adapter redraws.
                        if (favProductId > 0) {
                            products.remove(favIndex);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (reqTypeName.equals("getfav")) {
                    newItems = AppUtils.parseData(json);
                    displayProducts();
                } else if (reqTypeName.equals("addtocart")) {
                    AppUtils.showMessage(this, successMsg, null,null, 1);
                } else if (reqTypeName.equals("votetrader")) {
                    voteResultView.setText(successMsg);
                }
            }
        } catch (Exception e) {
            errorMsg = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        if (!errorMsg.equals("")) {
            // Vote errors go into the open dialog instead of a message box.
            if (reqTypeName.equals("votetrader")) {
                voteResultView.setText(errorMsg);
            } else {
                AppUtils.showMessage(this, errorMsg, null,null, 1);
            }
        }
        // Reset after every response. Stopping the refresh spinner and hiding the indicator also
        // happen on every path.
        favAction = "";
        swipeRefresh.setRefreshing(false);
        AppUtils.hideLoading(this, loadingDialog);
    }

    public void cart(View v) {
        // The tag "cart<id>@..." gives the product id. The quantity field is the view tagged
        // "qty<id>" under the button's grandparent; if findViewsByTag returns no view, get(0)
        // throws.
        String[] tagStr = v.getTag().toString().split("@");
        String idStr = tagStr[0].replace("cart", "");
        String qtyNum = ((EditText) AppUtils.findViewsByTag((ViewGroup) ((ViewGroup) v.getParent()).getParent(), "qty" + idStr).get(0)).getText().toString();
        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("productid", idStr);
        dataMap.put("qty", qtyNum);
        pendingState = "0";
        String[] requestParams = AppUtils.buildRequest("android/addToCart", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "addtocart");
        request.listener = FavActivity.this;
        request.execute(requestParams);
    }

    public void fav(View v) {
        lastFavView = (TextView) v;
        // tag format: fav<productId>@<state>@<list index>
        String[] tagStr = v.getTag().toString().split("@");
        // Example: "fav12@undone@3" gives id 12, action "undone" and index 3. parseInt throws on a
        // non-numeric id or index.
        String idStr = tagStr[0];
        favAction = tagStr[1];
        idStr = idStr.replace("fav", "");
        favProductId = Integer.parseInt(idStr);
        favIndex = Integer.parseInt(tagStr[2]);

        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("productid", idStr);
        dataMap.put("fav", favAction);
        pendingState = "0";
        String[] requestParams = AppUtils.buildRequest("android/addToFav", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "addtofav");
        request.listener = FavActivity.this;
        request.execute(requestParams);
    }

    public void minus(View v) {
        // The tag "minus<id>" names the field "qty<id>" in the same parent. As in plus, the value
        // is parsed by AppUtils.getQuantity, and here it stops at zero.
        String idStr = v.getTag().toString();
        idStr = idStr.replace("minus", "");
        EditText input = (EditText) AppUtils.findViewsByTag((ViewGroup) v.getParent(), "qty" + idStr).get(0);
        int val = AppUtils.getQuantity(input);
        if (val < 1) {
            return;
        }
        val = val - 1;
        input.setText(String.valueOf(val));
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_fav);
        initViews();

        AppUtils.setupToolbarWithMenu(this, "المفضلة", "fav");
        // Requests the first page as soon as the screen opens, with lastId "0" and pageOffset 0.
        loadFavorites();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void initViews() {
        searchInput = (EditText) findViewById(R.id.search);

        listView = (ListView) findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting both values makes the reply replace the list instead of being
                        // appended.
                        lastId = "0";
                        pageOffset = 0;
                        loadFavorites();
                    }
                }
        );
    }

    public void plus(View v) {
        String idStr = v.getTag().toString();
        idStr = idStr.replace("plus", "");
        EditText input = (EditText) AppUtils.findViewsByTag((ViewGroup) v.getParent(), "qty" + idStr).get(0);
        int val = AppUtils.getQuantity(input);
        val = val + 1;
        input.setText(String.valueOf(val));
    }

    public void displayProducts() {
        // lastId always comes from the newest page, so the next request continues after it. An
        // empty later page leaves lastId unchanged.
        if (pageOffset > 0) {
            if (newItems.size() > 0) {
                lastId = newItems.get(newItems.size() - 1).get("id");
            }
        } else {
            products = newItems;
            if (products.size() > 0) {
                lastId = products.get(products.size() - 1).get("id");
            }
        }

        // Both branches need a non-empty list. The first page builds a new adapter, and later
        // pages add to the list the adapter already holds.
        if (products != null && products.size() > 0) {
            if (pageOffset > 0) {
                products.addAll(newItems);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ProductAdapter(this, R.layout.pr_row_item, products);
                listView.setAdapter(adapter);
            }

            listView.setOnScrollListener(new ListScrollListener() {

                @Override
                public void onScroll(int firstVisibleItem, int visibleItemCount) {
                    // Only a page of exactly 30 items triggers another load; a shorter page ends
                    // paging. Example: a first page of 30 loads more on scroll, and a later page
                    // of 12 stops it.
                    int newListSize = 0;
                    if (pageOffset > 0) {
                        newListSize = newItems.size();
                    } else {
                        newListSize = products.size();
                    }
                    if (newListSize == 30) {
                        loadFavorites();
                    }
                }
            });
            // Counts only pages that produced rows, so an empty reply does not switch the next
            // response to append mode.
            pageOffset++;
        } else {
            // An empty first page clears and detaches the old adapter so its rows disappear.
            if (pageOffset == 0 && adapter != null) {
                products.clear();
                adapter.notifyDataSetChanged();
                listView.setAdapter(null);
            }
        }

        swipeRefresh.setRefreshing(false);
    }

    public void loadFavorites() {
        loadingDialog = AppUtils.showLoading(this);

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("catid", catId);
        dataMap.put("lastid", lastId);
        // The search text and category are sent with every page, so paging stays within the same
        // filter.
        dataMap.put("txtsearch", searchInput.getText().toString());
        pendingState = "0";
        String[] requestParams = AppUtils.buildRequest("android/getFav", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "getfav");
        request.listener = FavActivity.this;
        request.execute(requestParams);
    }

    public void search(View v) {
        // Restarts paging from the first page, so the result replaces the current list.
        lastId = "0";
        pageOffset = 0;
        loadFavorites();
    }

    public void vote(View v) {
        // Tag parts 1 and 2 are the trader id and name passed to the vote dialog.
        String[] tagStr = v.getTag().toString().split("@");
        showVoteDialog(tagStr[1], tagStr[2]);
    }
}
