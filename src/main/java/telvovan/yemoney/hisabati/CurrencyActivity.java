/*
 * Lists the stored currencies newest first, in pages of 30, with pull-to-refresh, and opens the
 * currency form for adding or editing. Deletion happens in place after a confirmation dialog.
 * loadCurrencies starts a FetchTask with this activity as listener. onResult queries the currency
 * table into items or nextPage. onResultWithTag then updates the list and the status text. lastId
 * and lastIdValue carry the paging position between loads.
 */
package telvovan.yemoney.hisabati;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;
import telvovan.yemoney.hisabati.data.CurrencyListAdapter;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.EndlessScrollListener;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

public class CurrencyActivity extends AppCompatActivity implements ResultListener {
    public DbHelper db;
    public ArrayList<HashMap<String, String>> items;
    public CurrencyListAdapter adapter;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView resultsText;
    public ArrayList<HashMap<String, String>> nextPage;
    /**
     * Lowest currency id loaded so far, as text. "0" means start from the newest row.
     */
    public String lastId = "0";
    public int lastIdValue = 0;

    @Override
    public void onResult(String tag) {

        // The tag is loadclients here too, since loadCurrencies sends that tag. Paging is by id: a
        // first page with ids 50 down to 21 sets lastId to "21", and the next query reads only ids
        // below 21.
        if (tag.equals("loadclients")) {
            String query = " Select * from  " + AppUtils.tableCurrencies;

            lastIdValue = Integer.parseInt(lastId);
            if (lastIdValue > 0) {
                query += " where id<" + lastIdValue + " ";
            }
            query += " order by id desc limit 30 ";
            if (lastIdValue > 0) {
                nextPage = db.queryRows(query);
                // An empty page leaves lastId unchanged.
                if (nextPage.size() <= 0) return;
                lastId = nextPage.get(nextPage.size() - 1).get("id");
            } else {
                items = db.queryRows(query);
                if (items.size() <= 0) return;
                lastId = items.get(items.size() - 1).get("id");
            }
        }
    }

    @Override
    public void onResultWithTag(String result, String tag) {
        resultsText.setText("");
        resultsText.setVisibility(View.GONE);
        // items must already hold the first page from onResult. Follow-on rows in nextPage are
        // appended to it.
        if (items.size() > 0) {

            resultsText.setText("");
            resultsText.setVisibility(View.GONE);
            if(lastIdValue>0) {
                items.addAll(nextPage);
                adapter.notifyDataSetChanged();
            }else {
                adapter = new CurrencyListAdapter(this, R.layout.row_item_currency, items);
                listView.setAdapter(adapter);
            }
            // More rows are fetched only when the last page came back full. A page of 30 triggers
            // another load, and a shorter one ends paging.
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // a full page means more rows may follow
                    if ((lastIdValue >0)?(nextPage.size() == 30):(items.size() == 30)) {
                        loadCurrencies();
                    }
                }
            });
        } else {
            // With lastIdValue 0 the table returned no rows, so the no-data message shows. An
            // empty follow-on page just hides the status text.
            if (lastIdValue == 0) {
                resultsText.setText("لم يتم العثور على بيانات للعملات");
                resultsText.setVisibility(View.VISIBLE);

            } else {
                resultsText.setText("");
                resultsText.setVisibility(View.GONE);
            }
        }
        swipeRefresh.setRefreshing(false);
    }

    public void goToFormCurrency(View v) {
        Intent i = new Intent();
        i.setClass(this, FormCurrencyActivity.class);
        startActivity(i);
    }

    public void imgClicked(View v) {

        // tag holds "<label>:<currencyId>;<label>:<row position>"
        String[] arr = v.getTag().toString().split(";");
        String currencyIdStr = arr[0];
        String positionStr = arr[1];
        String[] idParts = currencyIdStr.split(":");
        String[] positionParts = positionStr.split(":");
        final int position = Integer.parseInt(positionParts[1]);
        final int currencyId = Integer.parseInt(idParts[1]);
        Intent i;
        switch (v.getId()) {
            // The currency row layout reuses the view ids named for clients, so these cases match
            // its edit and delete icons.
            case R.id.imgeditClient:
                i = new Intent();
                Bundle extras = new Bundle();
                extras.putString("cid", "" + currencyId);
                i.putExtras(extras);
                i.setClass(this, FormCurrencyActivity.class);
                startActivity(i);
                break;
            case R.id.imgdeleteClient:

                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("هل انت متأكد انك ترغب في حذف العملة؟")
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is removed from items only after the database delete
                                // succeeds, so the list and the table stay in step.
                                if (db.delete(AppUtils.tableCurrencies, "id=?", new String[]{"" + currencyId})) {
                                    AppUtils.showAlert((CurrencyActivity.this), "", "تمت عملية حـذف العملة بنجاح");
                                    items.remove(position);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    AppUtils.showAlert((CurrencyActivity.this), "", "لم تتم عملية الحذف بنجاح");
                                }
                            }

                        })
                        .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        setTitle("العملات");
        telvovan.yemoney.util.AppUtils.trackScreen(this, "العملات" ,"currdata");
        initViews();
        loadCurrencies();
    }

    public void initViews() {

        listView = (ListView) findViewById(R.id.listClients);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        db = new DbHelper(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only lastId is reset. onResult recomputes lastIdValue from it, so the next load
                // is treated as a first page.
                lastId = "0";
                loadCurrencies();
            }
        });
        resultsText = (TextView) findViewById(R.id.txtresults);

    }

    public void loadCurrencies() {

        resultsText.setText("جاري التحميل...");
        resultsText.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        // The task carries empty post data. Its tag must equal the one onResult checks, or no
        // query runs.
        FetchTask task = new FetchTask(this, postData, "loadclients");
        task.listener = this;
        task.execute();
    }


}
