/*
 * Shows the locally stored clients as a paged, searchable list, and lets the user add, edit, view
 * or delete a client. Each load builds a FetchTask with this activity as its listener. onResult
 * then queries the database and fills clients or nextPage. onResultWithTag turns those lists into
 * the list view and the status text. Paging state lives in lastId and lastIdValue and the filter
 * in searchText. The swipe refresh, the search box and the scroll listener share that state and
 * all load through loadClients.
 */
package telvovan.yemoney.hisabati;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;
import telvovan.yemoney.hisabati.data.ClientListAdapter;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.EndlessScrollListener;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

public class ClientsActivity extends AppCompatActivity implements ResultListener {
    public DbHelper db;
    public ArrayList<HashMap<String, String>> clients;
    public ClientListAdapter adapter;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView resultsText;
    /**
     * Rows of the latest follow-on page, kept apart from clients so they can be appended to it.
     */
    public ArrayList<HashMap<String, String>> nextPage;
    public EditText nameInput;
    /**
     * Lowest id on the list so far, as text. "0" means no page is loaded yet, so the next load
     * starts from the newest row.
     */
    public String lastId = "0";
    /**
     * Numeric copy of lastId, taken when a load starts. onResultWithTag and the scroll listener
     * read it to tell a first page (0) from a follow-on page.
     */
    public int lastIdValue = 0;
    /**
     * Filter from nameInput. An empty string means all clients.
     */
    public String searchText = "";

    @Override
    public void onResult(String tag) {

        // Pages by id rather than by offset: rows come newest first, 30 at a time, and each later
        // page asks only for ids below the last one seen. For example, a first page with ids 100
        // down to 71 sets lastId to "71", so the next query reads ids 70 down to 41.
        if (tag.equals("loadclients")) {
            String query = " Select * from clients ";

            lastIdValue = Integer.parseInt(lastId);
            if (lastIdValue > 0) {
                query = " Select * from clients  where id<" + lastIdValue + " ";
            }

            // The filter matches the text anywhere in name, phone or trade name. sqlEscapeString
            // quotes each pattern and doubles any single quote inside it. The clause is joined
            // with "and" when the id bound already opened a where clause, otherwise it opens one.
            if (!searchText.equals("")) {
                String s = "%" + searchText + "%";
                if (lastIdValue > 0) {
                    query += "  and (client_name like " + DatabaseUtils.sqlEscapeString(s) + " OR client_tel like " + DatabaseUtils.sqlEscapeString(s) + " OR client_trade_name like " + DatabaseUtils.sqlEscapeString(s) + ")";
                } else {
                    query += " where  client_name like " + DatabaseUtils.sqlEscapeString(s) + " OR client_tel like " + DatabaseUtils.sqlEscapeString(s) + " OR client_trade_name like " + DatabaseUtils.sqlEscapeString(s);
                }
            }
            query += " order by id desc limit 30 ";
            if (lastIdValue > 0) {
                nextPage = db.queryRows(query);
                // On an empty page lastId keeps its value, so a later load asks for the same range
                // again.
                if (nextPage.size() <= 0) return;
                lastId = nextPage.get(nextPage.size() - 1).get("id");
            } else {
                clients = db.queryRows(query);
                if (clients.size() <= 0) return;
                lastId = clients.get(clients.size() - 1).get("id");
            }
        }
    }

    @Override
    public void onResultWithTag(String result, String tag) {
        // Reads the lists that onResult filled for the same task, so it expects onResult to have
        // run first.
        resultsText.setText("");
        resultsText.setVisibility(View.GONE);
        if (clients.size() > 0) {

            resultsText.setText("");
            resultsText.setVisibility(View.GONE);
            // A follow-on page is appended to the existing adapter, so rows already shown stay. A
            // first page builds a new adapter over the freshly queried clients list.
            if(lastIdValue>0) {
                clients.addAll(nextPage);
                adapter.notifyDataSetChanged();
            }else {
                adapter = new ClientListAdapter(this, R.layout.row_client, clients);
                listView.setAdapter(adapter);
            }
            // The listener is set again after each load. A follow-on page of 12 rows stops further
            // loads, since 12 is not 30.
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // a full page means more rows may follow
                    if ((lastIdValue >0)?(nextPage.size() == 30):(clients.size() == 30)) {
                        loadClients();
                    }
                }
            });
        } else {
            // With lastIdValue 0 nothing matched at all, for example a search with no hits, so the
            // old rows are cleared and the adapter detached. An empty follow-on page only hides
            // the status text and keeps the rows already shown.
            if (lastIdValue == 0) {
                resultsText.setText("لم يتم العثور على بيانات للعملاء");
                resultsText.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    clients.clear();
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(null);
                }

            } else {
                resultsText.setText("");
                resultsText.setVisibility(View.GONE);
            }
        }
        swipeRefresh.setRefreshing(false);
    }

    public void goToFormClient(View v) {
        Intent i = new Intent();
        i.setClass(this, FormClient.class);
        startActivity(i);
    }

    /**
     * Example: a tag of "id:12;pos:3" gives clientId 12 and row position 3. One handler serves the
     * edit, detail and delete icons, told apart by view id.
     */
    public void imgClicked(View v) {

        // tag holds "<label>:<clientId>;<label>:<row position>"
        String[] arr = v.getTag().toString().split(";");
        String clientIdStr = arr[0];
        String positionStr = arr[1];
        String[] idParts = clientIdStr.split(":");
        String[] positionParts = positionStr.split(":");
        final int position = Integer.parseInt(positionParts[1]);
        final int clientId = Integer.parseInt(idParts[1]);
        Intent i;
        switch (v.getId()) {
            case R.id.imgeditClient:
                i = new Intent();
                Bundle extras = new Bundle();
                // The id travels as a string extra named cid, which the target screen parses back
                // to a number.
                extras.putString("cid", "" + clientId);
                i.putExtras(extras);
                i.setClass(this, FormClient.class);
                startActivity(i);
                break;
            case R.id.imgdetailClient:
                i = new Intent();
                Bundle extras1 = new Bundle();
                extras1.putString("cid", "" + clientId);
                i.putExtras(extras1);
                i.setClass(this, DetailClient.class);
                startActivity(i);
                break;
            case R.id.imgdeleteClient:

                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("هل انت متأكد انك ترغب في حذف العميل؟")
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row leaves clients only after the database delete reports
                                // success. position must still index the same row in clients when
                                // the user confirms.
                                if (db.delete(AppUtils.tableClients, "id=?", new String[]{"" + clientId})) {
                                    AppUtils.showAlert((ClientsActivity.this), "", "تمت عملية حـذف العميل بنجاح");
                                    clients.remove(position);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    AppUtils.showAlert((ClientsActivity.this), "", "لم تتم عملية الحذف بنجاح");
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
        setContentView(R.layout.activity_clients_1);
        setTitle("العملاء");

        telvovan.yemoney.util.AppUtils.trackScreen(this, "العملاء","clienadfa");

        // When not logged in, the activity opens LoginActivity and returns before initViews, so no
        // views, database or load are set up.
        if (!telvovan.yemoney.util.AppUtils.isLoggedIn(this)) {
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            return;
        }

        initViews();
        loadClients();
    }

    public void initViews() {

        listView = (ListView) findViewById(R.id.listClients);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        db = new DbHelper(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both paging fields makes the next load fetch the first page and
                // rebuild the adapter.
                lastId = "0";
                lastIdValue = 0;
                loadClients();
            }
        });
        resultsText = (TextView) findViewById(R.id.txtresults);
        nameInput = (EditText) findViewById(R.id.clientname);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change restarts paging from the newest row, using the new filter.
                searchText = "" + s.toString();
                lastIdValue = 0;
                lastId = "0";
                loadClients();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void loadClients() {

        // The loading message stays until onResultWithTag hides or replaces it. The task carries
        // no post data, and the tag loadclients selects the query branch in onResult.
        resultsText.setText("جاري التحميل...");
        resultsText.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        FetchTask task = new FetchTask(this, postData, "loadclients");
        task.listener = this;
        task.execute();
    }


}
