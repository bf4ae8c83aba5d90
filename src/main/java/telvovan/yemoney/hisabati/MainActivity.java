/*
 * Shows the user's stored operations as a pull-to-refresh list that loads 30 rows at a time,
 * newest first, with paging driven by the smallest id loaded so far. loadOps starts a FetchTask
 * tagged "loadops" with this activity as listener; onResult builds and runs the query, keeping the
 * rows in opsList or moreOpsList, and onResultWithTag then puts them on screen, so onResult must
 * run first for each load. The search dialog writes the client, date-range and payan filter fields
 * that onResult folds into the query. Row buttons open, edit or delete an operation, and the
 * drawer switches to the app's other screens.
 */
package telvovan.yemoney.hisabati;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.EndlessScrollListener;
import telvovan.yemoney.hisabati.data.OpAdapter;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;

/**
 * The filter fields are shared between the search dialog, which writes them, and onResult, which
 * reads them on every load, so a change takes effect on the next loadOps call.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ResultListener{
    public DbHelper db;
    public ListView opsListView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * opsList holds every row shown so far and backs the adapter; moreOpsList holds only the most
     * recent follow-on page until onResultWithTag appends it.
     */
    public ArrayList<HashMap<String, String>> opsList,moreOpsList;
    public OpAdapter opsAdapter;
    /**
     * Id of the oldest row loaded so far, as text; "0" means the next load starts again from the
     * newest row.
     */
    public String lastOpIdText="0";
    public int lastOpId=0;
    public TextView resultsText;
    public EditText clientNameField;
    public ImageLoader imageLoader;
    public Dialog searchDialog;

    public ImageView navAvatar;
    public TextView navDisplayName;

    public EditText clientNameSearch,dateFromField,dateToField,payanField;
    public LinearLayout clientsLayout;
    /**
     * Zero means no client filter; any positive value limits the list to that client id.
     */
    public int clientIdFilter = 0;
    /**
     * An empty string means that filter is off.
     */
    public String dateFromFilter = "",dateToFilter="",payanFilter="";
    public String clientNameFilter="";
    /**
     * One calendar serves both date pickers, so either picker opens on the date last chosen in
     * either of them.
     */
    public Calendar calendar;



    /**
     * The fixed-width yyyy-MM-dd form with Locale.US digits sorts in date order as plain text,
     * which the >= and <= string comparisons in onResult rely on.
     */
    private void setDateFromText() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateFromField.setText(sdf.format(calendar.getTime()));
    }
    private void setDateToText() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateToField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Builds the operations query from the paging cursor and the active filters, runs it on db and
     * stores the rows; it touches no views, so onResultWithTag does the screen updates.
     */
    @Override
    public void onResult(String tag) {
        // Tags other than "loadops" are ignored.
        if(tag.equals("loadops")){
            // load operations
            String  sql =" Select operations.*, clients.client_name, currencies.curr_name from operations left join clients on clients.id=operations.op_client_id left join currencies on currencies.id=operations.op_currency_id where operations.id>0 ";
            // lastOpId is derived from the text here, so callers that reset only lastOpIdText to
            // "0" still start a fresh first page.
            lastOpId=Integer.parseInt(lastOpIdText);
            if(lastOpId>0){
                // Keyset paging: with ids 100 to 71 already loaded, lastOpIdText is "71", so this
                // clause fetches 70 downward on the next call.
                sql+=" and operations.id<"+lastOpId+" ";
            }
            /**
             * CHECK IF FILTERED
             */
            if(clientIdFilter>0){
                // The id is an int, so it is joined into the SQL directly; the text filters below
                // go through sqlEscapeString, which quotes and escapes them.
                sql+=" and operations.op_client_id="+clientIdFilter+" ";
            }
            if(!dateFromFilter.equals("")){
                sql+=" and operations.op_date_selected>="+DatabaseUtils.sqlEscapeString(dateFromFilter)+" ";
            }
            if(!dateToFilter.equals("")){
                sql+=" and operations.op_date_selected<="+DatabaseUtils.sqlEscapeString(dateToFilter)+" ";
            }
            if(!payanFilter.equals("")){
                // The % signs on both sides make this a substring match anywhere in op_payan.
                sql+=" and operations.op_payan like "+DatabaseUtils.sqlEscapeString("%"+payanFilter+"%")+" ";
            }
            // The page size of 30 must match the == 30 checks in onLoadMore, which treat a full
            // page as a sign that more rows may exist.
            sql+=" order by operations.id desc limit 30 ";
            // A follow-on page goes to moreOpsList so it can be appended; a first page replaces
            // opsList outright.
            if(lastOpId>0){
                moreOpsList = db.queryRows(sql);
                // On an empty page the cursor is left unchanged, so a later load repeats the same
                // query.
                if(moreOpsList.size()<=0) return;
                lastOpIdText =moreOpsList.get(moreOpsList.size()-1).get("id");
            }else{
                opsList = db.queryRows(sql);
                if(opsList.size()<=0) return;
                lastOpIdText =opsList.get(opsList.size()-1).get("id");
            }
        }
    }
    /**
     * Puts the rows from onResult on screen: it appends a follow-on page, or installs a new
     * adapter for a first page, or shows an empty-state message when a first page has no rows.
     */
    @Override
    public void onResultWithTag(String result, String tag) {
        if(tag.equals("loadops")){
            resultsText.setText("");
            resultsText.setVisibility(View.GONE);
            // opsList still holds the earlier rows during a follow-on load, so this branch also
            // runs when the new page is empty; addAll then adds nothing.
            if(opsList.size()>0){
                resultsText.setText("");
                resultsText.setVisibility(View.GONE);
                // lastOpId still carries the value onResult used, so it tells which list the new
                // rows went into.
                if(lastOpId>0){
                    opsList.addAll(moreOpsList);
                    opsAdapter.notifyDataSetChanged();
                }else{
                    opsAdapter = new OpAdapter(this,R.layout.row_item_op,opsList);
                    opsListView.setAdapter(opsAdapter);
                }
                // The scroll listener is replaced on each load; it asks for another page only if
                // the page just loaded was full, which ends paging after a short page.
                opsListView.setOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {

                        if(lastOpId>0){
                            if(moreOpsList.size()==30){
                                MainActivity.this.loadOps();
                            }
                        }else{
                            if(opsList.size()==30){
                                MainActivity.this.loadOps();
                            }
                        }

                    }
                });
                resultsText.setText("");
                resultsText.setVisibility(View.GONE);
            }else{
                // Only a first page with no rows clears the list; an empty follow-on page leaves
                // what is already shown.
                if(lastOpId==0){
                    resultsText.setText("لم يتم العثور على بيانات/سيتم عرض العمليات الحسابية هنا ");
                    resultsText.setVisibility(View.VISIBLE);
                    if(opsAdapter!=null){
                        opsList.clear();
                        opsAdapter.notifyDataSetChanged();
                        opsListView.setAdapter(null);
                    }
                }else{
                    resultsText.setText("");
                    resultsText.setVisibility(View.GONE);
                }
            }
            // Stops the pull-to-refresh spinner in every "loadops" case, including an empty
            // result.
            swipeRefresh.setRefreshing(false);
        }
    }
    /**
     * Every item closes the drawer and returns true to mark the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_clients) {
            Intent intent = new Intent();
            intent.setClass(this,ClientsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_ops) {
            // Reloading from the drawer drops all filters and restarts paging from the newest row.
            resetFilters();
            lastOpIdText = "0";
            loadOps();


        }
        else if(id==R.id.nav_report){
            Intent intent = new Intent();
            intent.setClass(this,ReportActivity.class);
            startActivity(intent);
        }else if(id==R.id.nav_currency){
            Intent intent = new Intent();
            intent.setClass(this, CurrencyActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_import) {

            Intent intent = new Intent();
            intent.setClass(this,ExportImportActivity.class);
            startActivity(intent);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Takes a View so it matches the signature of a click handler; it needs showDialog to have
     * created searchDialog first.
     */
    public void dismissDialog(View view)
    {
        searchDialog.dismiss();
    }

    /**
     * Handles the detail, edit and delete icons of a list row; the clicked view's tag must hold
     * two "prefix:value" pairs joined by ";", the first carrying the operation id and the second
     * its index in opsList.
     */
    public void imgClicked(View v){
        // For example a tag "a:12;b:3" gives opId 12 and position 3; a tag without ";" or ":"
        // makes the array indexing below throw.
        String[] tagset = v.getTag().toString().split(";");
        String idStr = tagset[0];
        String positionStr = tagset[1];

        final int opId = Integer.parseInt(idStr.split(":")[1]);
        int position = Integer.parseInt(positionStr.split(":")[1]);

        // Detail and edit both pass the id as the "opid" string extra and differ only in the
        // target activity.
        switch (v.getId()){
            case R.id.imgdetailClient:
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("opid", opId+"");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, DetailOpActivity.class);
                startActivity(intent);
                break;
            case R.id.imgeditClient:
                Intent intent1 = new Intent();
                Bundle b1 = new Bundle();
                b1.putString("opid", opId+"");
                intent1.putExtras(b1);
                intent1.setClass(MainActivity.this, FormOpsActivity.class);
                startActivity(intent1);
                break;
            case R.id.imgdeleteClient:
                // delete event
                // show the dialog and delete
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("هل انت متأكد انك ترغب في حذف العملية؟")
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The row is removed from the screen only when the database delete
                                // reports success, so a failed delete leaves the list unchanged.
                                if(MainActivity.this.db.delete(telvovan.yemoney.hisabati.data.AppUtils.tableOperations,"id=?",new String[]{opId+""})){
                                    telvovan.yemoney.hisabati.data.AppUtils.showAlert(MainActivity.this,"","تمت عملية حـذف العملية بنجاح");
                                    // position must still be the row's index in opsList at confirm
                                    // time, since the row is removed by index.
                                    opsList.remove(position);
                                    opsAdapter.notifyDataSetChanged();
                                }else{
                                    telvovan.yemoney.hisabati.data.AppUtils.showAlert(MainActivity.this,"","لم تتم عملية الحذف بنجاح");
                                }

                            }})
                        .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();


                break;
        }

    }

    /**
     * A back press first closes an open drawer and leaves the activity only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Sets up the screen in order: close request, login check, views, toolbar and drawer, then the
     * first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_1);
        Bundle extras = getIntent().getExtras();
        Boolean isClosing=false;
        // An "isclose" extra equal to "okis" finishes the activity at once and skips all setup; a
        // value that is not a String throws into the catch and setup goes on.
        if(extras!=null){
            try{
                if(extras.containsKey("isclose")){
                    // finish() does not stop onCreate, so isClosing is what keeps the rest of the
                    // setup from running.
                    if(((String)extras.get("isclose")).equals("okis")){
                        finish();
                        isClosing=true;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Closing needs no further setup, so this branch is empty.
        if(isClosing){

        }else{
            imageLoader = new ImageLoader(this);
            // When no user is logged in, the login screen is brought forward and initViews and
            // loadOps are not called, so the list and filter views stay unset.
            if(!AppUtils.isLoggedIn(this)){
                Intent intent = new Intent();
                intent.setClass(this,LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }else{
                initViews();

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
                setSupportActionBar(toolbar);

                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab1);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,FormOpsActivity.class);
                        startActivity(intent);

                    }
                });

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.setDrawerListener(toggle);
                toggle.syncState();

                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view1);

                navigationView.setNavigationItemSelectedListener(this);
                View headerView = navigationView.getHeaderView(0);
                navAvatar = (ImageView) headerView.findViewById(R.id.imgclient);
                navDisplayName = (TextView) headerView.findViewById(R.id.lbltoDisplayNameClient);

                setTitle(AppUtils.getUserData(this).get("client_name"));

                // initViews must run before this call, because loadOps writes to resultsText at
                // once.
                loadOps();
            }
        }

    }
    /**
     * Fills the drawer header with the user's name, id and avatar; any exception while reading the
     * user data is swallowed, and the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        try{

            // client
            HashMap<String, String> user = AppUtils.getUserData(this);
            String displayName = "";
            String clientId = "";
            // A missing or empty name or id shows as an empty string in the greeting.
            if(user.containsKey("client_name") && user.get("client_name")!=null && !user.get("client_name").equals("")){
                if(user.get("client_name")!=null) displayName =user.get("client_name");
            }
            if(user.containsKey("client_id") && user.get("client_id")!=null && !user.get("client_id").equals("")){
                if(user.get("client_id")!=null) clientId =user.get("client_id");
            }
            if(navDisplayName!=null){
                navDisplayName.setText("مرحباً "+displayName + " الرقم:" + clientId);
            }
            //navigation drawer header
            String img = "";
            // path_img may list several paths joined by "@"; the first non-empty one becomes the
            // avatar.
            if(user.containsKey("path_img") && !user.get("path_img").equals("") && user.get("path_img")!=null){
                String[] imgs = user.get("path_img").split("@");
                for(String i: imgs){
                    if(!i.equals("")){
                        img=i;
                        break;
                    }
                }
                if(!img.equals("")){
                    // The stored path is relative, so it is prefixed with AppUtils.baseUrl before
                    // ImageLoader fetches it.
                    img = AppUtils.baseUrl+img;
                    if(navAvatar!=null){
                        imageLoader.displayImage(img,navAvatar);
                    }
                }

            }else{
                //navigation drawer header
                if(navAvatar!=null){
                    navAvatar.setImageResource(R.drawable.logo);
                }

            }

        }catch(Exception ee){
        }
        return true;
    }

    /**
     * The settings item is consumed with no action; the search item opens the filter dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id == R.id.action_search) {
            showDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a loading status and starts an async fetch tagged "loadops"; the paging and filter
     * fields must be set before the call, because onResult reads them when the fetch runs.
     */
    public void loadOps(){
        try {
            resultsText.setText("جاري التحميل...");
            resultsText.setVisibility(View.VISIBLE);
            HashMap<String, String> parameters = new HashMap<String, String>();

            // The parameter map is empty; the query is built in onResult from the activity's
            // fields.
            FetchTask fetchTask = new FetchTask(this, parameters, "loadops");
            fetchTask.listener = this;
            fetchTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Clears every filter but not the paging cursor, so callers reset lastOpIdText themselves.
     */
    public void resetFilters() {
        dateFromFilter = "";
        dateToFilter = "";
        payanFilter = "";
        clientIdFilter = 0;
        clientNameFilter = "";
        // clientNameSearch exists only after showDialog has run at least once.
        if(clientNameSearch!=null){
            clientNameSearch.setText("");
        }
    }
    public void initViews(){

        opsListView = (ListView)findViewById(R.id.listOps);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        db = new DbHelper(this);
        // Pull-to-refresh restarts from the newest row with no filters.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastOpIdText = "0";lastOpId=0;
                resetFilters();
                loadOps();
            }
        });
        resultsText = (TextView)findViewById(R.id.txtresults);
        clientNameField = (EditText)findViewById(R.id.clientnameSearch);

        // The calendar starts at the current date, which is where the date pickers first open.
        calendar = Calendar.getInstance();
    }

    /**
     * Applies the dialog's fields as filters and reloads from the first page; it needs showDialog
     * to have set up the dialog fields.
     */
    public void search(View v){
        lastOpId=0;
        lastOpIdText="0";
        // filter
        if(!clientNameSearch.getText().toString().equals(clientNameFilter)){
            // Reached when the name field differs from the text of the client last picked from the
            // list, so a typed or edited name drops the client id filter instead of keeping a
            // stale one.
            clientIdFilter = 0;
            clientNameFilter = "";
        }
        // The dates and payan are taken as typed, so an empty field switches that filter off.
        dateFromFilter = dateFromField.getText().toString();
        dateToFilter = dateToField.getText().toString();
        payanFilter = payanField.getText().toString();
        loadOps();
        searchDialog.dismiss();
    }
    /**
     * A new dialog and new field bindings are made on each call, filled from the current filters.
     */
    public void showDialog(){
        searchDialog = new Dialog(this);
        searchDialog.setContentView(R.layout.dialog_search_main);

        clientsLayout = (LinearLayout)searchDialog.findViewById(R.id.layResSerClients);
        clientNameSearch = (EditText)searchDialog.findViewById(R.id.clientnameSearch);
        // The name is set before the text watcher is added, so opening the dialog does not run a
        // client search.
        clientNameSearch.setText(clientNameFilter);
        dateFromField = (EditText)searchDialog.findViewById(R.id.datefrom);
        dateToField = (EditText)searchDialog.findViewById(R.id.dateto);
        payanField = (EditText)searchDialog.findViewById(R.id.payan);
        dateFromField.setText(dateFromFilter);
        dateToField.setText(dateToFilter);
        payanField.setText(payanFilter);



        // client name TextWatcher
        clientNameSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each change clears the list and searches clients whose name or phone contains the
            // typed text, listing up to 20 with the highest ids first.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // populate the list
                clientsLayout.removeAllViews();
                String search = s.toString();
                // The text is escaped once and used for both LIKE clauses.
                String escapedSearch = DatabaseUtils.sqlEscapeString("%" + search + "%");
                String sql = "select * from " + telvovan.yemoney.hisabati.data.AppUtils.tableClients + " where client_name like " + escapedSearch + " " +
                        " or client_tel like " + escapedSearch;

                sql += " ORDER BY ID DESC LIMIT 20 ";
                ArrayList<HashMap<String, String>> clientRows = db.queryRows(sql);
                for (int i = 0; i < clientRows.size(); i++) {
                    HashMap<String, String> client = clientRows.get(i);
                    String name = client.get("client_name");
                    String tel = client.get("client_tel");
                    int cId = Integer.parseInt(client.get("id"));
                    TextView clientResult = new TextView(MainActivity.this);
                    // The client id is stored as the view id, and onClick reads it back from
                    // there.
                    clientResult.setId(cId);
                    clientResult.setPadding(6,16,6,16);
                    clientResult.setTextColor(Color.parseColor("#FF3594DC"));
                    clientResult.setBackgroundResource(R.drawable.bordershape);
                    clientResult.setTextSize(18);
                    clientResult.setText(name + "  /  " + tel);
                    // The tag repeats the displayed text so the click handler can copy it into
                    // both the field and clientNameFilter.
                    clientResult.setTag(name + "  /  " + tel);
                    clientResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String clientName = v.getTag().toString();
                            clientIdFilter = v.getId();
                            // setText fires onTextChanged again and rebuilds the list, so
                            // removeAllViews must come after it to leave the list empty.
                            clientNameSearch.setText(clientName);
                            clientsLayout.removeAllViews();
                            // Storing the same text as the field lets search() keep
                            // clientIdFilter, because the field and the filter then match.
                            clientNameFilter = clientName;

                        }
                    });
                    clientsLayout.addView(clientResult);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // dateFrom
        final DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
            // Writes the chosen day into the shared calendar, then formats it into the from-field.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateFromText();
            }

        };

        // The picker opens on the shared calendar's current date.
        dateFromField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, dateFromListener,
                        calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // dateTo
        final DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
            // Same as the from-date handler, but fills the to-field.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateToText();
            }

        };

        dateToField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, dateToListener,
                        calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Filters take effect only when search is called; dismissing the dialog another way keeps
        // the edited fields off the query.
        searchDialog.show();
    }

}
