/*
 * Lists records fetched page by page through "getitems" requests. onCreate sets up the views and
 * loads the first page. Scrolling to the bottom loads the next page while hasMore is set and no
 * request is in flight. onResponse parses the reply and showItems appends rows, moving lastId
 * forward as a cursor. refresh and the search popup both clear the rows, set the filter fields and
 * reset lastId to "0" before loading again.
 */
package telvovan.yemoney.myapp;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import telvovan.yemoney.DetailActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;

public class ItemsActivity extends AppCompatActivity implements ResponseCallback{

    /**
     * The id of the last row shown, sent as the paging cursor. "0" asks for the first page.
     */
    private String lastId = "0";
    private LinearLayout itemsLayout;
    private ScrollView scrollView;
    /**
     * Set when the last page had at least 40 rows, which is the signal that more may follow.
     */
    private boolean hasMore = false;
    /**
     * Set in loadItems and cleared in onResponse, so scroll events cannot start overlapping
     * requests.
     */
    private boolean loading = false;
    private PopupWindow searchPopup;
    private View searchView;

    private String dateFrom = "";
    private String dateTo = "";
    private String phone = "";
    private String serviceFilter = "";
    /**
     * Service ids in spinner order, offset by one from spinner positions because of the
     * placeholder entry.
     */
    private ArrayList<String> serviceIds;
    private TextView userNameView;
    /**
     * Stays "0" unless the launching intent supplies a "userid" extra.
     */
    private String userId = "0";

    @Override
    public void onResponse(String response, String tag, HashMap<String, String> userData) {
        // Cleared before any check, so scrolling can request again even after a network or parse
        // failure.
        this.loading = false;
        // The request layer reports no connectivity through a "network" entry of "0" in userData.
        if (userData.containsKey("network") && userData.get("network").equals("0")) {
            AppUtils.showMessage(this, "لا يوجد اتصال بالانترنت", "no", null);
        } else {
            try {
                JSONObject res = new JSONObject(response);
                String code = res.getString("code");

                // getString throws if "desc" is missing, so a reply without it ends in the catch
                // block and its error toast.
                res.getString("desc");
                // A session error is handled here, but control still falls through to the check
                // below.
                if (code.equals("1010")) {
                    AppUtils.handleSessionError(this);
                }

                // Rows are shown only when the code is "0" and the reply belongs to a "getitems"
                // request.
                if (code.equals("0") && tag.equals("getitems")) {
                    ArrayList<HashMap<String,String>> items = AppUtils.parseData(res);
                    this.showItems(items);
                }


            } catch (Exception e) {
                Toast.makeText(this, "خطأ في معالجة البيانات", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    public void showItems(ArrayList<HashMap<String,String>> items){
        if(items != null && items.size() >0){
            // For example, a page of 25 rows clears hasMore, so reaching the bottom again sends no
            // request until refresh or a new search resets paging.
            if(items.size() >=40){
                this.hasMore = true;
            }else{
                this.hasMore = false;
            }
            for(int i =0; i < items.size(); i++){
                final HashMap<String,String> item = items.get(i);
                 View itemView = getLayoutInflater().inflate(R.layout.item_op,null);
                TextView  txtTitle = (TextView) itemView.findViewById(R.id.txtit);
                TextView txtMobile = (TextView) itemView.findViewById(R.id.txtmobile);
                ImageView imgStatus = (ImageView) itemView.findViewById(R.id.imgsatus);
                TextView txtDate = (TextView) itemView.findViewById(R.id.txtdt);
                TextView txtStatus = (TextView) itemView.findViewById(R.id.txtstatus);
                TextView txtAmount = (TextView) itemView.findViewById(R.id.txtamount);
                TextView txtProfit = (TextView) itemView.findViewById(R.id.txthasala);

                TextView txtDesc = (TextView) itemView.findViewById(R.id.txtdesc);
                TextView btnDetail = (TextView) itemView.findViewById(R.id.btndtl);
                TextView txtClient = (TextView) itemView.findViewById(R.id.txtcname);

                txtTitle.setText(item.get("service_name"));
                txtMobile.setText(item.get("mobile"));


                txtDate.setText(item.get("date_created"));
                txtAmount.setText("المبلغ: "+item.get("amount"));
                txtProfit.setText("ربح: "+item.get("hasala_amount"));

                txtDesc.setText(item.get("item_name"));
                String status = item.get("status");
                String user = item.get("user_name");

                String statusText="";
                // Status "1", "0" and "2" map to ready, waiting and cancelled. Any other value
                // leaves the text empty and the image unchanged, and a null status throws
                // NullPointerException.
                if (status.equals("1")) {
                    statusText="جاهز";
                    imgStatus.setImageResource(R.drawable.ic_true_done);
                }
                if (status.equals("0")) {
                    statusText="انتظار";
                    imgStatus.setImageResource(R.drawable.ic_true_running);
                }
                if (status.equals("2")) {
                    statusText="ملغي";
                    imgStatus.setImageResource(R.drawable.ic_true_ban);
                }

                txtClient.setText("العميل: "+user);
                // The listener captures this row's map, so each detail button opens DetailActivity
                // with its own ref_id.
                btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("opitem_id", item.get("ref_id"));
                        intent.setClass(ItemsActivity.this, DetailActivity.class);
                        startActivity(intent);
                    }
                });
                txtStatus.setText("الحالة: " + statusText);
                itemsLayout.addView(itemView);
                // Updated on every row, so after the loop it holds the last row's id and the next
                // request continues after it.
                this.lastId = item.get("id");
            }
        }else{
            // An empty page shows a "no data" message and leaves hasMore as it was.
            AppUtils.showMessage(this, "لم يتم العثور على بيانات", "no", null);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        getSupportActionBar().hide();
        AppUtils.applyThemeColor(this, this.getResources().getString(R.color.colorAccent));

        // initViews must run first, because loadItems sends the userId read from the intent extras
        // there.
        this.initViews();
        this.loadItems();

    }

    public void initViews() {
        this.userNameView = (TextView) findViewById(R.id.username);
        this.itemsLayout = (LinearLayout) findViewById(R.id.linitems);
        this.scrollView = (ScrollView) findViewById(R.id.scroll);
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // The content's bottom is reached when its bottom edge is no lower than height
                // plus scroll offset. For example, with bottom 2000, height 800 and scrollY 1200,
                // 2000 <= 2000 triggers a load.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    //scroll view is at bottom
                    if (hasMore && !loading) {
                        loadItems();
                    }
                }

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("userid") != null) {
                this.userId = bundle.getString("userid");
            }
            if (bundle.get("username") != null) {
                this.userNameView.setText("تحصيلات " + bundle.get("username").toString() );
            }
        }
    }


    public void loadItems(){
        this.loading = true;

        // Fields are joined with "&&&" and empty filters are still sent, as in
        // "lastid=0&&&tel=&&&df=&&&dt=&&&ksrvc=&&&userid=0".
        String data = "lastid="+this.lastId
        +"&&&tel="+this.phone
        +"&&&df="+this.dateFrom
        +"&&&dt="+this.dateTo
        +"&&&ksrvc="+this.serviceFilter
        +"&&&userid="+this.userId;

        // The reply comes back through onResponse with the tag "getitems".
        AppUtils.sendRequest(this,"getitems",data, this, null);
    }

    /**
     * Drops every filter and resets the cursor, so the list restarts from the first page with no
     * search applied.
     */
    public void refresh(View v) {
        this.itemsLayout.removeAllViews();
        this.dateFrom = "";
        this.dateTo = "";
        this.serviceFilter = "";
        this.phone = "";
        this.lastId = "0";
        this.loadItems();
    }

    public void selectDate(final View v) {
        // The clicked view must be an EditText, since the picked date is written into it.
        final EditText dateField = (EditText) v;
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

// date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added. Month 3 and day 5 are
                        // then zero-padded to 03 and 05, giving the year-MM-dd text.
                        monthOfYear++;
                        String m  = ""+monthOfYear;
                        String d  = ""+dayOfMonth;
                        if(monthOfYear < 10){
                            m = "0"+monthOfYear;
                        }
                        if(dayOfMonth < 10){
                            d = "0"+dayOfMonth;
                        }
                        dateField.setText(year+ "-" + m + "-"+ d);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }

    public void showWinow(View v) {
        this.searchView = getLayoutInflater().inflate(R.layout.layout_search_ops,null);
        Spinner spinner = (Spinner)this.searchView.findViewById(R.id.spinsrvc);


        ArrayList<String> services = new ArrayList<>();
        // The placeholder at index 0 means "no service filter", and it shifts every real entry one
        // place down.
        services.add("اختر الخدمة");
        this.serviceIds = new ArrayList<>();

        // Only the first map from getServices is used. Its LinkedHashMap order keeps serviceIds
        // and names aligned index by index.
        LinkedHashMap<String, String> map =  AppUtils.getServices().get(0);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry)it.next();
           String id = (String) pair.getKey();
            String name = (String) pair.getValue();
            this.serviceIds.add(id);
            services.add(name);

        }



        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, AppUtils.prepareList(services));

        spinner.setAdapter(adapter);
        Button btnSearch = (Button)this.searchView.findViewById(R.id.btnsearchmain);
        Button btnCancel = (Button)this.searchView.findViewById(R.id.btncancelmain);






        // The focusable, full-size popup takes input away from the list until it is dismissed.
        searchPopup = new PopupWindow(this.searchView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        searchPopup.showAtLocation((View) findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
        searchPopup.setFocusable(true);
        searchPopup.update();

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtPhone = (EditText) searchView.findViewById(R.id.tel);
                phone = txtPhone.getText().toString();
                EditText txtdateFrom = (EditText) searchView.findViewById(R.id.datefrom);
                dateFrom = txtdateFrom.getText().toString();
                EditText txtdateTo = (EditText) searchView.findViewById(R.id.dateto);
                dateTo = txtdateTo.getText().toString();

                int pos = spinner.getSelectedItemPosition();

                // first spinner entry is the placeholder, so shift by one
                if(pos >0){
                    pos = pos - 1;
                    serviceFilter = serviceIds.get(pos);
                }else{
                    serviceFilter = "";
                }
                // A new search clears the shown rows and resets the cursor, so results start from
                // the first matching page.
                itemsLayout.removeAllViews();
                lastId = "0";
                loadItems();
                searchPopup.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling leaves the filters and the shown rows as they were.
                searchPopup.dismiss();
            }
        });
    }
}
