/*
 * Shows the user's shopping cart as a paged list and lets them change quantities, remove items,
 * toggle favourites, rate a trader and pay for the cart. Each server call goes through a
 * RequestTask tagged with a signal string, and the reply comes back to onResponse, which
 * dispatches on that signal and then clears the loading indicator and refresh spinner. The running
 * total is kept as an integer string in totalSum. It is replaced by the server's "allsum" on each
 * load and adjusted locally by updateTotal on plus, minus and removal. Row buttons carry their
 * product id and position in their view tags, which the handlers split and use to find sibling
 * views.
 */
package telvovan.yemoney.store;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.ListScrollListener;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class CartActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Rows parsed from the latest getproductscart reply. On the first page they become cartItems
     * itself; on later pages they are appended to it.
     */
    public ArrayList<HashMap<String, String>> fetchedItems;
public ListView listView;
    public  CartAdapter adapter;
    /**
     * List backing adapter; the same object as fetchedItems after a first-page load.
     */
    public ArrayList<HashMap<String, String>> cartItems;
public SwipeRefreshLayout swipeRefresh;
    private String lastPageId = "0";
    /**
     * Id of the last row received, sent as "lastid" so the server returns the following page; "0"
     * asks for the first page.
     */
    public String lastId = "0";
    /**
     * Count of pages shown so far: 0 means the next reply replaces the list, above 0 means it is
     * appended.
     */
    public int pageIndex = 0;
    public String categoryId = "";
    public String filterText = "";
    private AlertDialog dialog;
    private String[] lastArgs;
    /**
     * State part of the tapped favourite view's tag, read by onResponse to pick the new colour and
     * tag; cleared after every reply.
     */
    private String favState = "";
    private EditText searchInput;
    private TextView favView;
    private pl.droidsonroids.gif.GifImageView loadingView;
    private TextView sumView;
    /**
     * removeProductId, removePosition and removeSum are captured by cart() before the delete
     * request, so onResponse knows which row and amount to drop once the server agrees.
     */
    private int removeProductId = 0;
    private int removePosition = 0;
    private String removeSum = "0";
    /**
     * Cart total as a plain integer string, without separators or currency.
     */
    private String totalSum = "0";
    private TextView paidResultView;

    /**
     * Adds given amount to the total sum if action is plus, subtracts it if action is minus.
     */
    public void updateTotal(String amount, String action) {
        // Both strings must be plain integers, so a formatted value with commas or "YER" makes
        // parseInt throw. Example: totalSum "1500", amount "200", action "minus" gives 1300.
        int total = Integer.parseInt(totalSum);
        int change = Integer.parseInt(amount);

        // Any other action leaves the number unchanged but still rewrites the label.
        if (action.equals("plus"))
            total += change;
        else if (action.equals("minus"))
            total -= change;

        totalSum = String.valueOf(total);
        sumView.setText("الإجمالي: " + AppUtils.formatPrice(String.valueOf(total)) + " YER");
    }

    @Override
    public void onResponse(String data, String signal, String... args) {
        // Every request's reply lands here, and it must be JSON holding both "success" and "error"
        // strings; a missing key throws and is reported as a read error.
        lastArgs = args;
        String message = "";
        try {
            JSONObject jData = new JSONObject(data);
            String success = jData.getString("success");
            message = jData.getString("error");
            // A reply counts as successful only when "success" is non-empty and "error" is empty;
            // otherwise the error text falls through to the reporting step below.
            if (!success.equals("") && message.equals("")) {

                if (signal.equals("addtofav")) {
                    AppUtils.showMessage(this, success, null, null, 1);
                    // The state word in the tag is flipped so the next tap on the same view sends
                    // the opposite value; "done" gets the blue colour.
                    if (favState.equals("done")) {
                        favView.setTextColor(Color.parseColor("#2196f3"));
                        favView.setTag(favView.getTag().toString().replace("done", "undone"));
                    } else {
                        favView.setTextColor(Color.parseColor("#545251"));
                        favView.setTag(favView.getTag().toString().replace("undone", "done"));
                    }
                } else if (signal.equals("getproductscart")) {
                    fetchedItems = AppUtils.parseData(jData);
                    // The server's total overwrites any local adjustments made by plus, minus or
                    // removal.
                    totalSum = jData.get("allsum").toString();
                    sumView.setText("الاجمالي: " + AppUtils.formatPrice(jData.get("allsum").toString()) + " YER");
                    refreshCartList();
                } else if (signal.equals("deletefromcart")) {

                    AppUtils.showMessage(this, success, null, null, 1);
                    // removeProductId stays 0 until cart() has run. The row is removed by the
                    // position taken from its tag at tap time, so positions must not have shifted
                    // meanwhile.
                    if (removeProductId > 0) {
                        cartItems.remove(removePosition);
                        adapter.notifyDataSetChanged();
                        // removeSum is the row's line-total text, parsed as an integer by
                        // updateTotal.
                        updateTotal(removeSum, "minus");
                    }

                } else if (signal.equals("addtocart")) {
                    AppUtils.showMessage(this, success, null, null, 1);
                } else if (signal.equals("paidcart")) {
                    // After a successful payment the dialog is closed, and both adapter and list
                    // are emptied so the screen shows an empty cart.
                    dialog.dismiss();
                    AppUtils.showMessage(this, success, null, null, 1);
                    adapter.clear();
                    cartItems.clear();
                    adapter.notifyDataSetChanged();
                } else if (signal.equals("votetrader")) {
                    voteResultView.setText(success);
                }
            }
        } catch (Exception e) {
            // Any JSON or parse failure replaces the message with a generic read-error text, so
            // the user always sees something.
            message = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        // Errors for voting and payment are written into the open dialog's result view, which sits
        // above the activity; other errors go to a message box.
        if (!message.equals(""))
            if (signal.equals("votetrader")) {
                voteResultView.setText(message);
            } else if (signal.equals("paidcart")) {
                paidResultView.setText(message);
            } else
                AppUtils.showMessage(this, message, null, null, 1);

        // This cleanup runs after every reply, whether it succeeded or failed.
        favState = "";
        swipeRefresh.setRefreshing(false);
        AppUtils.hideLoading(this, loadingView);

        // confirmButton is null until the payment dialog has been shown. It is re-enabled here so
        // the user can retry after a failed payment.
        if (confirmButton != null)
            confirmButton.setEnabled(true);

    }

    public void initViews() {
        sumView = (TextView) findViewById(R.id.sum);
        searchInput = (EditText) findViewById(R.id.search);
        listView = (ListView) findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Pull-to-refresh resets paging so the next reply replaces the whole list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId = "0";
                pageIndex = 0;
                loadCart();
            }
        });
    }

    /**
     * Resets paging like a refresh; the search text itself is read from searchInput inside
     * loadCart.
     */
    public void search(View view) {
        lastId = "0";
        pageIndex = 0;
        loadCart();
    }

    /**
     * Sends the category, the paging cursor lastId and the search text. The getproductscart reply
     * reaches refreshCartList through onResponse.
     */
    public void loadCart() {
        loadingView = AppUtils.showLoading(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", "1");
        data.put("catid", categoryId);
        data.put("lastid", lastId);
        data.put("txtsearch", searchInput.getText().toString());
        lastPageId = "0";
        String[] params = AppUtils.buildRequest("android/getProductsCart", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "getproductscart");
        inquiry.listener = this;
        inquiry.execute(params);
    }

    public void refreshCartList() {

        // On later pages the cursor advances to the last row of the new batch; on the first page
        // the batch becomes the list itself.
        if (pageIndex > 0) {
            if (fetchedItems.size() > 0) {
                lastId = fetchedItems.get(fetchedItems.size() - 1).get("id");
            }
        } else {
            cartItems = fetchedItems;
            if (cartItems.size() > 0) {
                lastId = cartItems.get(cartItems.size() - 1).get("id");
            }
        }

        if (cartItems != null && cartItems.size() > 0) {
            if (pageIndex > 0) {
                // Later pages are appended to the existing list and the same adapter is notified.
                cartItems.addAll(fetchedItems);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new CartAdapter(this, R.layout.pr_row_item_cart, cartItems);
                listView.setAdapter(adapter);
            }
            // The scroll listener is reinstalled after every non-empty page.
            listView.setOnScrollListener(new ListScrollListener() {
                @Override
                public void onScroll(int firstVisibleItem, int visibleItemCount) {
                    // A full batch of 30 rows is taken to mean more may exist. Page 0 checks
                    // cartItems, later pages check the latest batch. Example: first page 30 rows
                    // loads more, next batch of 12 stops.
                    boolean load = (pageIndex > 0 ? fetchedItems.size() == 30 : cartItems.size() == 30);
                    if (load)
                        loadCart();
                }
            });
            // pageIndex only advances when rows were shown, so an empty reply leaves paging where
            // it was.
            pageIndex++;
        } else if (pageIndex == 0) {
            if (adapter != null) {
                cartItems.clear();
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The tag looks like "cart17@a@3": "17" is the product id and 3 is the row position. The row
     * is two levels above the button, and its quantity and line-sum views are found by the tags
     * "qty17" and "sumitem17".
     */
    public void cart(View view) {
        String[] vals = view.getTag().toString().split("@");
        String pid = vals[0].replace("cart", "");
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup row = (ViewGroup) parent.getParent();
        String quantity = ((EditText) AppUtils.findViewsByTag(row, "qty" + pid).get(0)).getText().toString();

        removeProductId = Integer.parseInt(pid);
        removePosition = Integer.parseInt(vals[2]);
        // The line sum is read now because the row is gone from view logic by the time the reply
        // arrives; it is subtracted only on success.
        removeSum = ((TextView) AppUtils.findViewsByTag(row, "sumitem" + pid).get(0)).getText().toString();

        loadingView = AppUtils.showLoading(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", "1");
        data.put("productid", pid);
        data.put("qty", quantity);
        lastPageId = "0";
        String[] params = AppUtils.buildRequest("android/deleteFromCart", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "deletefromcart");
        inquiry.listener = this;
        inquiry.execute(params);
    }

    /**
     * The tag looks like "fav<id>@<state>". The state is sent as "fav" and kept in favState so
     * onResponse can flip the view.
     */
    public void fav(View view) {
        favView = (TextView) view;
        String[] vals = view.getTag().toString().split("@");
        String pid = vals[0];
        String state = vals[1];
        favState = state;
        pid = pid.replace("fav", "");
        loadingView = AppUtils.showLoading(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", "1");
        data.put("productid", pid);
        data.put("fav", state);
        lastPageId = "0";
        String[] params = AppUtils.buildRequest("android/addToFav", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "addtofav");
        inquiry.listener = this;
        inquiry.execute(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initViews();
        AppUtils.setupToolbarWithMenu(this, "سلة المشتريات", "cart");
        this.loadCart();
    }

    private TextView voteResultView;

    /**
     * Tag parts split on "@": index 1 is the trader id and index 2 the trader name.
     */
    public void vote(View view) {
        final String vals[] = view.getTag().toString().split("@");
        showVoteDialog(vals[1], vals[2]);
    }

    /**
     * Stores the dialog and its result view in fields so onResponse can write the outcome there.
     * The dialog stays open after a successful vote.
     */
    public void showVoteDialog(String traderid, String tradername) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pr_vote_trader, null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.create();
        dialog = dialogBuilder.show();
        final Button no = (Button) dialogView.findViewById(R.id.btno);
        final Button ok = (Button) dialogView.findViewById(R.id.btnok);
        final RadioGroup votesRadio = (RadioGroup) dialogView.findViewById(R.id.votesradio);
        voteResultView = (TextView) dialogView.findViewById(R.id.resvote);
        TextView txtTraderName = (TextView) dialogView.findViewById(R.id.tradername);
        txtTraderName.setText(tradername);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int selectedId = votesRadio.getCheckedRadioButtonId();

                // getCheckedRadioButtonId returns -1 when nothing is checked, so only a real
                // choice is sent. The score sent is the chosen button's label text.
                if (selectedId > 0) {
                    voteResultView.setText("جاري التنفيذ...");

                    RadioButton radioButton = (RadioButton) dialogView.findViewById(selectedId);
                    String voteScore = radioButton.getText().toString();

                    HashMap<String, String> data = new HashMap<>();
                    data.put("isserver", "1");
                    data.put("traderid", traderid);
                    data.put("vote", voteScore);

                    lastPageId = "0";
                    String[] params = AppUtils.buildRequest("android/voteTrader", "POST");
                    RequestTask inquiry = new RequestTask(CartActivity.this, data, null, null, "votetrader");
                    inquiry.listener = CartActivity.this;
                    inquiry.execute(params);
                } else
                    voteResultView.setText("من فضلك اختر درجة للتصويت");
            }
        });

    }

    /**
     * The quantity field sits in the button's parent, and the price and line total sit one level
     * higher in the row. The price text loses "YER", spaces and commas before parsing. Example:
     * "1,200 YER" and quantity 2 give quantity 3, line total 3600 and a total +1200, with the
     * server sent a delta of "1".
     */
    public void plus(View view) {
        String pid = view.getTag().toString().replace("plus", "");
        ViewGroup parent = (ViewGroup) view.getParent();
        EditText qtyField = (EditText) AppUtils.findViewsByTag(parent, "qty" + pid).get(0);
        int qty = AppUtils.getQuantity(qtyField) + 1;
        qtyField.setText(String.valueOf(qty));
        ViewGroup item = (ViewGroup) parent.getParent();
        TextView sumItem = (TextView) AppUtils.findViewsByTag(item, "sumitem" + pid).get(0);
        String price = ((TextView) AppUtils.findViewsByTag(item, "price" + pid).get(0)).getText().toString().replace("YER", "").replace(" ", "").replace(",", "");
        sumItem.setText(String.valueOf(qty * Integer.parseInt(price)));
        // The local total changes before the server confirms, and the next full load replaces it
        // with the server's figure.
        updateTotal(price, "plus");
        loadingView = AppUtils.showLoading(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", "1");
        data.put("productid", pid);
        data.put("qty", "1");
        lastPageId = "0";
        String[] params = AppUtils.buildRequest("android/addToCart", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "addtocart");
        inquiry.listener = this;
        inquiry.execute(params);
    }

    /**
     * Mirrors plus(), but returns early at quantity 0 so the quantity never goes negative. It
     * sends a delta of "-1".
     */
    public void minus(View view) {
        String pid = view.getTag().toString().replace("minus", "");
        ViewGroup parent = (ViewGroup) view.getParent();
        EditText qtyField = (EditText) AppUtils.findViewsByTag(parent, "qty" + pid).get(0);
        int qty = AppUtils.getQuantity(qtyField);
        if (qty < 1)
            return;

        qty -= 1;

        qtyField.setText(String.valueOf(qty));
        ViewGroup item = (ViewGroup) parent.getParent();
        TextView sumItem = (TextView) AppUtils.findViewsByTag(item, "sumitem" + pid).get(0);
        String price = ((TextView) AppUtils.findViewsByTag(item, "price" + pid).get(0)).getText().toString().replace("YER", "").replace(" ", "").replace(",", "");
        sumItem.setText(String.valueOf(qty * Integer.parseInt(price)));
        updateTotal(price, "minus");
        loadingView = AppUtils.showLoading(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", "1");
        data.put("productid", pid);
        data.put("qty", "-1");
        lastPageId = "0";
        String[] params = AppUtils.buildRequest("android/addToCart", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "addtocart");
        inquiry.listener = this;
        inquiry.execute(params);
    }

    /**
     * OK button of the payment dialog, disabled while a payment request is pending.
     */
    private Button confirmButton;

    public void submit(View view) {
        showPaidDialog();
    }

    /**
     * OK first asks the user to confirm the deduction of totalSum. The Callable passed to
     * showMessage then validates the receiver fields and sends the payment request.
     */
    public void showPaidDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pr_confirm_paid_cart, null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.create();
        dialog = dialogBuilder.show();
        final Button no = (Button) dialogView.findViewById(R.id.btno);
        final Button ok = (Button) dialogView.findViewById(R.id.btnok);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final EditText rcvrAddress = (EditText) dialogView.findViewById(R.id.rcvraddress);
        final EditText rcvrName = (EditText) dialogView.findViewById(R.id.rcvrname);
        final EditText rcvrMobile = (EditText) dialogView.findViewById(R.id.rcvrmobile);
        final CheckBox paidLater = (CheckBox) dialogView.findViewById(R.id.paidlater);
        paidResultView = (TextView) dialogView.findViewById(R.id.respaid);
        confirmButton = ok;
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.showMessage(CartActivity.this, "سيتم خصم مبلغ من رصيدكم: " + totalSum + " YER  هل توافق؟ ", new Callable() {
                    public Void call() {


                        String address = rcvrAddress.getText().toString();
                        String rcvr = rcvrName.getText().toString();
                        String mobile = rcvrMobile.getText().toString();
                        String paid = "";
                        if (paidLater.isChecked())
                            paid = "1";

                        // Minimum lengths are 10 for address, 10 for name and 6 for mobile. The
                        // first failing check writes its hint to the dialog and no request is
                        // sent.
                        if (address.equals("") || address.length() < 10)
                            paidResultView.setText("من فضلك اكتب عنوان المستلم بشكل كامل، مع معلم واضح في العنوان");
                        else if (rcvr.equals("") || rcvr.length() < 10)
                            paidResultView.setText("من فضلك اكتب اسم المستلم الرباعي مع اللقب");
                        else if (mobile.equals("") || mobile.length() < 6)
                            paidResultView.setText("من فضلك اكتب رقم هاتف المستلم");
                        else {
                            // Disabled until onResponse re-enables it, so repeated taps cannot
                            // send another payment while one is pending.
                            confirmButton.setEnabled(false);
                            paidResultView.setText("جاري التنفيذ...");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("isserver", "1");
                            data.put("address", address);
                            data.put("name", rcvr);
                            data.put("mobile", mobile);
                            // "1" when the pay-later box is checked, otherwise an empty string.
                            data.put("paidlater", paid);
                            String[] params = AppUtils.buildRequest("android/paidCart", "POST");
                            RequestTask inquiry = new RequestTask(CartActivity.this, data, null, null, "paidcart");
                            inquiry.listener = CartActivity.this;
                            inquiry.execute(params);
                        }

                        return null;
                    }
                }, null, 0);

            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
