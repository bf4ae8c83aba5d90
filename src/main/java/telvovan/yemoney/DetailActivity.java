/*
 * Shows the details of a single operation record as rows of label and value views, then loads and
 * displays any images attached to it. The record arrives either as a map in the launching intent
 * or from a "loaddetail" POST request that `loadDetail` hands to `RequestTask`. `showDetails` and
 * `showItem` are static and work only through static fields: the record map, the text and layout
 * views, and the image loader. `onCreate` must therefore bind those fields before either method
 * runs. The delete, edit and message icons carry tags of the form "action_id", and one shared
 * listener reads that tag to choose what to do.
 */
package telvovan.yemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.CacheDbHelper;

/**
 * Views and the current record are held in static fields so that the static render methods can
 * reach them without an activity instance; each new `onCreate` rebinds them.
 */
public class DetailActivity extends AppCompatActivity{
    private CacheDbHelper clientHelper;
    /**
     * The record being shown, keyed by column name; `showDetails` reads every value from here.
     */
    public static HashMap<String, String> itemData;
    public static TextView eventsText;
    public static TextView statusText;

    public static TextView runBackText, errorText;
    public static LinearLayout detailLayout;
    public static ImageLoader imageLoader;
    /**
     * Set from the launching intent and sent as "opitem_id" in the detail request.
     */
    private String itemId = "";
    public static String operationName = "";
    /**
     * Sent as "isserver"; it is "1" only for the single request that follows `refreshMyData`.
     */
    private String fromServer = "0";
    public static LinearLayout actionsLayout;
    public static ImageView deleteImage, editImage, printImage, msgImage;

    /**
     * Builds one text row per non-empty field, sets the title and status icon, then appends image
     * views. It requires `itemData`, `detailLayout`, the status views, the action icons and
     * `imageLoader` to be already set. Rows are appended to `detailLayout` and never removed.
     */
    public static void showDetails(Context context) {
        List<String> r = new ArrayList<>();
        String nameOperation = "";
        if(itemData.containsKey("operation_name") && itemData.get("operation_name")!= null) {
            nameOperation = itemData.get("operation_name").toString();
        }
        // When both keys are present, "opitem_name_op" wins because it is checked second.
        if(itemData.containsKey("opitem_name_op") && itemData.get("opitem_name_op")!= null) {
            nameOperation = itemData.get("opitem_name_op").toString();
        }
        String itemId = "";
        if(itemData.get("opitem_id") != null) {
            itemId = itemData.get("opitem_id").toString();
        }
        // These tags are split on "_" by `actionListener`; for example, "del_42" gives the action
        // "del" and the id "42".
        deleteImage.setTag("del_"+itemId);
        editImage.setTag("edit_"+itemId);
        msgImage.setTag("msg_"+itemId);
        String typeOp = "";
        if(itemData.get("opitem_typeoperation") != null) {
            typeOp = itemData.get("opitem_typeoperation").toString();
        }
        // Only the codes "1" and "2" get a label; any other value becomes empty, so no type row is
        // added.
        if(typeOp.equals("1")) typeOp = ("شريحة");
        else if(typeOp.equals("2")) typeOp = ("برمجة");
        else typeOp = "";
        String name = "";
        if(itemData.get("opitem_name") != null) {
            name = itemData.get("opitem_name").toString();
        }
        String typeTarif = "";
        if(itemData.get("opitem_typetarif") != null) {
            typeTarif = itemData.get("opitem_typetarif").toString();
            try {
                if(!typeTarif.equals("")) {
                    // Finds the code's position in the code array and takes the name at the same
                    // position. If the code is missing, `indexOf` returns -1, the array access
                    // throws, and the empty catch leaves the raw code as the displayed value.
                    List<String> tarifs = Arrays.asList(AppUtils.getTarifCodes());
                    int k = tarifs.indexOf(typeTarif);
                    typeTarif = AppUtils.getTarifNames()[k];
                }
            }catch (Exception e) {}
        }

        String simNumber = "";
        if(itemData.get("opitem_number_sim") != null) {
            simNumber = itemData.get("opitem_number_sim").toString();
        }
        String regNumber = "";
        if(itemData.get("opitem_number_reg") != null) {
            regNumber = itemData.get("opitem_number_reg").toString();
        }
        String dateIssue = "";
        if(itemData.get("opitem_date_issue") != null) {
            dateIssue = itemData.get("opitem_date_issue").toString();
        }
        String dateBd = "";
        if(itemData.get("opitem_date_bd") != null) {
            dateBd = itemData.get("opitem_date_bd").toString();
        }
        String tel = "";
        if(itemData.get("opitem_tel") != null) {
            tel = itemData.get("opitem_tel").toString();
        }
        String runningbyuser = "";
        if(itemData.get("opitem_runningbyuser") != null) {
            runningbyuser = itemData.get("opitem_runningbyuser").toString();
        }
        String opitem_isdone = "";
        // An absent value leaves this empty, which suppresses the readiness row; "1" and every
        // other value map to two different labels.
        if(itemData.get("opitem_isDone") != null) {
            if(itemData.get("opitem_isDone").toString().equals("1")) opitem_isdone = ("جاهز");
            else opitem_isdone = ("غير جاهز");
        }
        String opitem_isseen = "";
        if(itemData.get("opitem_isSeen") != null) {
            if(itemData.get("opitem_isSeen").toString().equals("1")) opitem_isseen = ("ملغي");
            else opitem_isseen = ("مقيد");
        }
        String price = "";
        if(itemData.get("opitem_price") != null) {
            price = itemData.get("opitem_price").toString();
        }
        String paths = "";
        if(itemData.get("opitem_path_img") != null) {
            paths = itemData.get("opitem_path_img").toString();
        }
        String sum = "";
        if(itemData.containsKey("opitem_anothersum") && itemData.get("opitem_anothersum")!= null && !itemData.get("opitem_anothersum").equals("") ) {
            sum = itemData.get("opitem_anothersum").toString();
        }
        String notes = "";
        if(itemData.containsKey("opitem_notes") && itemData.get("opitem_notes")!= null && !itemData.get("opitem_notes").equals("") ) {
            notes = itemData.get("opitem_notes").toString();
        }
        String reason = "";
        if(itemData.get("opitem_reason") != null) {
            reason = itemData.get("opitem_reason").toString();
        }
        String dPosted = "";
        if(itemData.get("opitem_date_posted") != null) {
            dPosted = itemData.get("opitem_date_posted").toString();
        }
        String dDone = "";
        if(itemData.get("opitem_date_done") != null) {
            dDone = itemData.get("opitem_date_done").toString();
        }
        // Kept in a static field so the message action can pass it to the chat screen.
        operationName = nameOperation;
        // Always added, even when the id is absent, in which case the string concatenation shows
        // "null".
        r.add(" رقم العملية: " + itemData.get("opitem_id") + " ");
        
        if(!nameOperation.equals("") && nameOperation!= null) {
            r.add("نوع العملية: " + nameOperation + " ");
            ((Activity)context).setTitle(nameOperation);
        }
        if(!typeOp.equals("")) r.add("النوع: " + typeOp + " ");
        if(!name.equals("") && name!= null) r.add("الزبون: " + name + " ");
        if(!regNumber.equals("") && regNumber!= null) r.add(" رقم البطاقة: " + regNumber + " ");
        if(!simNumber.equals("") && simNumber!= null) r.add(" رقم الشريحة: " + simNumber + " ");
        // The all-zero date form is treated as "no date" and skipped.
        if(!dateIssue.equals("") && dateIssue!= null && !dateIssue.equals("0000-00-00") ) r.add(" تأريخ الاصدار: " + dateIssue + " ");
        if(!dateBd.equals("") && dateBd!= null && !dateBd.equals("0000-00-00") ) r.add(" تأريخ الميلاد: " + dateBd + " ");
        if(!tel.equals("") && tel!= null) r.add(" رقم التلفون: " + tel + " ");
        if(!opitem_isdone.equals("")) r.add(" الجاهزية: " + opitem_isdone + " ");
        if(!opitem_isseen.equals("")) r.add(" الحالة: " + opitem_isseen + " ");
        if(!typeTarif.equals("") && typeTarif!= null) r.add(" نوع الباقة: " + typeTarif + " ");
        if(!price.equals("") && price!= null) r.add(" السعر: " + price + " ");
        // Status precedence is: done, then cancelled, then running, then queued. For example,
        // isDone "0", isSeen "0" and runningbyuser "5" select the running icon, while isDone "1"
        // selects done whatever the other fields hold.
        if("1".equals(itemData.get("opitem_isDone"))) {
            statusText.setBackgroundResource(R.drawable.ic_true_done);
            eventsText.setText("العملية جاهزة");
        }
        else if("1".equals(itemData.get("opitem_isSeen"))) {
            statusText.setBackgroundResource(R.drawable.ic_true_ban);
            eventsText.setText("العملية ملغية! راجع سبب الالغاء");
        }
        else if(!runningbyuser.equals("0") && "0".equals(itemData.get("opitem_isDone")) && !"1".equals(itemData.get("opitem_isSeen"))) {
            statusText.setBackgroundResource(R.drawable.ic_true_running);
            eventsText.setText("جاري تنفيذ العملية...");
        }
        else {
            statusText.setBackgroundResource(R.drawable.ic_true_que);
            eventsText.setText("");
        }
        if(!sum.equals("") && sum!= null) r.add(" المبلغ الاضافي: " + sum + " ");
        if(!reason.equals("") && reason!= null) r.add(" سبب الغاء العملية: " + reason + " ");
        if(!notes.equals("") && notes!= null) r.add(" ملاحظات: " + notes + " ");
        // Skips the all-zero timestamp form that stands for an unset date.
        if(!dPosted.equals("") && (!dPosted.equals("00:00:00 0000:00:00") && dPosted!= null)) r.add(" تأريخ التقديم: " + dPosted + " ");
        if(!dDone.equals("") && (!dDone.equals("00:00:00 0000:00:00") && dDone!= null)) r.add(" تأريخ التنفيذ: " + dDone + " ");
        if((itemData.get("opitem_sender") != null && !itemData.get("opitem_sender").equals(""))) r.add("  اسم المرسل الرباعي: "+itemData.get("opitem_sender")+" ");
        if((itemData.get("opitem_receiver") != null && !itemData.get("opitem_receiver").equals(""))) r.add("  اسم المستلم الرباعي: "+itemData.get("opitem_receiver")+" ");
        if((itemData.get("opitem_address") != null && !itemData.get("opitem_address").equals(""))) r.add("    العنوان: "+itemData.get("opitem_address")+" ");
        if((itemData.get("opitem_transno") != null && !itemData.get("opitem_transno").equals(""))) r.add("    رقم الحوالة: "+itemData.get("opitem_transno")+" ");
        if((itemData.get("opitem_transname") != null && !itemData.get("opitem_transname").equals(""))) r.add("    اسم شركة الحوالة: "+itemData.get("opitem_transname")+" ");
        // An amount of "0" is treated as no amount.
        if((itemData.get("opitem_amount") != null && !itemData.get("opitem_amount").equals("") && !itemData.get("opitem_amount").equals("0"))) r.add("    المبلغ: "+itemData.get("opitem_amount")+" ");
        String transname = "";
        if((itemData.get("transf_name") != null && !itemData.get("transf_name").isEmpty())) transname = itemData.get("transf_name");
        // The literal text "null" is also treated as no value.
        if(!transname.equals("") && !transname.equals("null")) r.add(" شركة الحوالة: " + transname + " ");
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();


        // Each row inflates a fresh item_detail view with a selectable key and value text.
        for (String txt : r) {
            View v = inflater.inflate(R.layout.item_detail, null);
            TextView k = v.findViewById(R.id.key);
            TextView c = v.findViewById(R.id.content);

            c.setSelected(true);
            k.setSelected(true);
            c.setTextIsSelectable(true);
            k.setTextIsSelectable(true);
            // each line is split into a label and its value at the first colon
            String[] w = txt.split(":", 2);
            String w1 = "";
            // With the limit of 2, colons inside the value survive, so "time: 12:30:00" gives the
            // key "time" and the value " 12:30:00". A row with no colon puts all its text in the
            // key and leaves the value blank.
            if (w.length >= 2) w1 = w[1];
            k.setText(w[0]);
            c.setText(w1);
            detailLayout.addView(v);
        }
        if(!paths.equals("") && paths!= null) {
            String[] pth = paths.split("@");
            for (String path : pth) {
                if(!path.equals("") && path!= null) {
                    String url = AppUtils.baseUrl+path;
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    l.gravity = Gravity.CENTER;
                    ImageView iv = new ImageView(context);
                    imageLoader.displayImage(url, iv);
                    iv.setLayoutParams(l);
                    iv.setAdjustViewBounds(true);
                    detailLayout.addView(iv);
                }
            }
        }
    }

    /**
     * Replaces the current record and renders it into the already bound views.
     */
    public static void showItem(Context context, HashMap<String, String> data) {
        itemData = data;
        showDetails(context);
    }

    /**
     * Posts the client id, item id, API key and the server flag to "android/getData". What happens
     * with the response is left to `RequestTask` under the "loaddetail" tag.
     */
    private void loadDetail() {
        try {
            HashMap<String, String> cur_client = AppUtils.getUserData(this);
            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("client_id", cur_client.get("client_id"));
            postParam.put("opitem_id", itemId);
            postParam.put("key", AppUtils.apiKey);
            postParam.put("loaddetail", "1");
            postParam.put("isserver", fromServer);
            // Reset right after it is copied, so a later retry from the error text asks without
            // the server flag.
            fromServer = "0";

            String[] ps = AppUtils.buildRequest("android/getData", "POST");
            RequestTask task = new RequestTask(DetailActivity.this, postParam,
                    null, null, "loaddetail");
            task.execute(ps);
        }catch (Exception ex) {
            Toast.makeText(this, ""+ex, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies a bottom-slide animation when this screen closes.
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // A user who is not logged in is sent to the login screen, and none of the views below are
        // bound.
        if(!AppUtils.isLoggedIn(this)) {
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
            startActivity(i);
        }
        else {
            clientHelper = new CacheDbHelper(this);
            AppUtils.setupToolbar(this, "التفاصيل", "detail");

            actionsLayout = (LinearLayout) findViewById(R.id.linactionsd);
            imageLoader = new ImageLoader(DetailActivity.this);
            detailLayout = (LinearLayout) findViewById(R.id.detailLay);
            runBackText = (TextView) findViewById(R.id.txtrunbackDetail);
            errorText = (TextView) findViewById(R.id.txt_detail_error);
            // Tapping the error text retries the detail request.
            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetail();
                }
            });

            deleteImage = (ImageView) findViewById(R.id.imgdeleteItemd);
            editImage = (ImageView) findViewById(R.id.imgeditItemd);
            printImage = (ImageView) findViewById(R.id.imgprintItemd);
            msgImage = (ImageView) findViewById(R.id.imgmsgItemd);
            // All three icons share one listener that dispatches on the view's tag.
            deleteImage.setOnClickListener(actionListener);
            editImage.setOnClickListener(actionListener);
            msgImage.setOnClickListener(actionListener);
            eventsText = (TextView) findViewById(R.id.txtevents);
            statusText = (TextView) findViewById(R.id.txteventimg);

            // If there are no extras, nothing is loaded or shown.
            Bundle data = getIntent().getExtras();
            if(data != null) {
                if(data.containsKey("opitem_id")) itemId = (String) data.get("opitem_id");
                // A map passed in the intent is rendered directly and the action icons are made
                // visible. Otherwise the record is requested by id, and the actions stay in
                // whatever state the layout gives them.
                if(data.containsKey("listData")) {
                    itemData = (HashMap<String, String>) data.get("listData");
                    showDetails(this);
                    actionsLayout.setVisibility(View.VISIBLE);
                }
                else loadDetail();
            }
        }
    }

    /**
     * Splits the clicked icon's tag into an action and an item id, then confirms a delete, opens
     * the edit screen, or opens the chat screen.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // tags have the form "<action>_<opitem_id>"
            String tag = String.valueOf(v.getTag());
            String data[] = tag.split("_");
            String act = data[0]; final String opitem_id = data[1];
            // Deletion runs only after the user confirms in the dialog; the delete request is
            // tagged "deleteitem" for `RequestTask`.
            if(act.equals("del")) {
                new AlertDialog.Builder(DetailActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("حذف العملية")
                        .setMessage("هل أنت متأكد أنك ترغب في حذف العملية؟")
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> cur_client = AppUtils.getUserData(DetailActivity.this);
                                HashMap<String, String> postParam = new HashMap<>();
                                postParam.put("client_id", cur_client.get("client_id"));
                                postParam.put("key", AppUtils.apiKey);
                                postParam.put("opitem_id", opitem_id);
                                String[] ps = AppUtils.buildRequest("android/delete", "POST");
                                RequestTask task = new RequestTask(DetailActivity.this, postParam,
                                        null, null, "deleteitem");
                                task.execute(ps);
                            }

                        })
                        .setNegativeButton("الغاء", null)
                        .show();
            }
            // Opens `OperationActivity` for this item.
            if(act.equals("edit")) {
                Intent i = new Intent();
                i.setClass(DetailActivity.this, OperationActivity.class);
                i.putExtra("opitem_id", opitem_id);
                startActivity(i);
            }
            // Opens `ChatActivity` with the item id and the operation name saved by the last
            // `showDetails` call.
            if(act.equals("msg")) {
                Intent i = new Intent();
                i.setClass(DetailActivity.this, ChatActivity.class);
                i.putExtra("opitem_id", opitem_id);
                i.putExtra("operation_name", operationName);
                startActivity(i);
            }
        }
    };

    /**
     * Marks the next detail request as a server request and sends it.
     */
    public void refreshMyData() {
        fromServer = "1";
        loadDetail();
    }
}
