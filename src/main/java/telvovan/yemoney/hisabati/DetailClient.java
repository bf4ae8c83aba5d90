/*
 * Shows one client's stored fields as rows of a table and lets the user call the client's phone
 * number. onCreate reads the client id from the cid extra and starts a FetchTask with this
 * activity as listener. onResult loads that client's row from the database. onResultWithTag adds
 * one labelled table row per field through addRow. A bad or missing id stops before any load and
 * only shows an alert.
 */
package telvovan.yemoney.hisabati;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;
import telvovan.yemoney.hisabati.data.DbHelper;
import telvovan.yemoney.hisabati.data.FetchTask;
import telvovan.yemoney.hisabati.data.ResultListener;
import telvovan.yemoney.util.CacheDbHelper;

public class DetailClient extends AppCompatActivity implements ResultListener {
    private TextView detailView;
    private CacheDbHelper localStore;
    /**
     * Stays 0 until onCreate reads a positive cid extra. onResult queries by this id.
     */
    private int clientId = 0;
    private ArrayList<HashMap<String, String>> clientData;
    public TextView statusText;
    public TableLayout table;

    @Override
    public void onResult(String tag) {
        // The tag is not checked. Any callback reads the row whose id equals clientId.
        String query="select * from "+AppUtils.tableClients+" where id="+clientId;
        clientData=new DbHelper(this).queryRows(query);
    }

    @Override
    public void onResultWithTag(String result,String tag) {

        // Only the first returned row is shown. With no matching row the status text reports that
        // nothing was found.
        if(clientData!=null && clientData.size()>0){

            addRow("رقم العميل:",clientData.get(0).get("id"));
            addRow("اسم العميل:",clientData.get(0).get("client_name"));
            addRow("رقم التلفون:",clientData.get(0).get("client_tel"));
            addRow("العنوان:", clientData.get(0).get("client_address"));
            addRow("تأريخ الاضافة:", clientData.get(0).get("date_created"));

            statusText.setText("");
            statusText.setVisibility(View.GONE);
        }else{
            statusText.setText("لم يتم العثور على بيانات");

            statusText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each call appends one bordered row, with the label in column 0 and the value in column 1,
     * both aligned right.
     */
    public void addRow(String key,final String value){

        TableRow row = new TableRow(this);

        TextView keyView = new TextView(this);
        keyView.setText(key);
        // placed in column 0
        keyView.setLayoutParams(new TableRow.LayoutParams(0));

        TextView valView = new TextView(this);
        valView.setText(value);

        keyView.setGravity(Gravity.RIGHT);
        valView.setGravity(Gravity.RIGHT);

        // placed in column 1
        valView.setLayoutParams(new TableRow.LayoutParams(1));

        // Only the phone row is tappable. The match is on the exact label string passed in by
        // onResultWithTag, so changing that label there disables the tap.
        if(key.equals("رقم التلفون:")) {
            valView.setTextColor(Color.parseColor("#0380df"));
            valView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(DetailClient.this)
                            .setTitle("")
                            .setMessage("اجرا اتصال على الرقم "+value)
                            .setPositiveButton("اتصال", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + value));

                                    // Without CALL_PHONE granted, this tap asks for the permission
                                    // with request code 1 instead of placing the call.
                                    if (ContextCompat.checkSelfPermission(DetailClient.this, Manifest.permission.CALL_PHONE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(DetailClient.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    } else {
                                        startActivity(callIntent);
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

                }
            });
        }

        row.addView(keyView);
        row.addView(valView);

        // Rows fill the width, wrap their height and take weight 1, with 10-pixel margins on every
        // side.
        TableLayout.LayoutParams params=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(10,10,10,10);
        row.setLayoutParams(params);
        row.setBackgroundResource(R.drawable.bordershape);

        table.addView(row);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_client);
        setTitle("بيانات العميل");

        telvovan.yemoney.util.AppUtils.trackScreen(this, "بيانات العميل" ,"dataclienta");

        localStore=new CacheDbHelper(this);
        detailView=(TextView)findViewById(R.id.viewDetailClient);
        statusText=(TextView)findViewById(R.id.txtresults);
        table=(TableLayout)findViewById(R.id.tblview);


        Bundle extras=getIntent().getExtras();

        String message="";
        // A missing cid extra, or an id of 0 or below, only shows an error alert. Nothing loads
        // and the table stays empty.
        if(extras==null || !extras.containsKey("cid")){
            message="خطا1";
            AppUtils.showAlert(DetailClient.this, "", message);

        }else{
            clientId=Integer.parseInt(extras.getString("cid"));
            if(clientId<=0){

                message="خطا2";
                AppUtils.showAlert(DetailClient.this, "", message);

            }else{
                loadDetails();
            }
        }
    }
    public void loadDetails(){

        statusText.setText("جاري التحميل...");
        statusText.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        // postData is empty, and the tag loadops is not read by onResult, which always queries by
        // clientId.
        FetchTask task = new FetchTask(this, postData, "loadops");
        task.listener = DetailClient.this;
        task.execute();
    }
}
