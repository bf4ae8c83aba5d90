/*
 * Renders operation records inside an OpsActivity. Each row gets a title, a details line assembled
 * from whichever fields are present, a status icon and an alternating background. Icons and text
 * open detail, chat, edit and print screens. Delete and edit share one listener that reads the
 * action and ids back from the view's tag. A local database lookup on the operation id hides two
 * buttons once the operation is already recorded there. Otherwise those buttons, after a confirm
 * dialog, open FormOpsActivity prefilled with the summed amount, notes, date and matching local
 * client.
 */
package telvovan.yemoney.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import telvovan.yemoney.ChatActivity;
import telvovan.yemoney.DetailActivity;
import telvovan.yemoney.OperationActivity;
import telvovan.yemoney.OpsActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.WebActivity1;
import telvovan.yemoney.hisabati.FormOpsActivity;
import telvovan.yemoney.hisabati.data.DbHelper;

public class OperationAdapter extends ArrayAdapter<HashMap<String, String>> {
    ArrayList<HashMap<String, String>> items = null;
    private Context context;
    private int layoutResId;
    /**
     * The constructor casts the context to OpsActivity, so building this adapter from any other
     * context throws ClassCastException; the cast activity's txtDate is written on each bind.
     */
    private OpsActivity opsActivity;
    /**
     * Queried on every getView call to check whether an operation is already stored locally.
     */
    public DbHelper dbHelper;
    public OperationAdapter(Context context, int layoutResourceId,
                            ArrayList<HashMap<String, String>> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
        opsActivity = (OpsActivity) context;
        dbHelper=new DbHelper(context);
    }
    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        OperationViewHolder holder = null;
        // Final so that all the click listeners created below capture this row's map.
        final HashMap<String, String> item = items.get(position);
        if (row == null) {
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
            }
            //for speed: cache child views in a holder
            holder = new OperationViewHolder();
            holder.title = (TextView) row.findViewById(R.id.item_title);
            holder.spans = (TextView) row.findViewById(R.id.item_spans);
            holder.actions = (LinearLayout) row.findViewById(R.id.linactions);
            holder.deleteImage = (ImageView) row.findViewById(R.id.imgdeleteItem);
            holder.editImage = (ImageView) row.findViewById(R.id.imgeditItem);
            holder.msgImage = (ImageView) row.findViewById(R.id.imgmsgItem);
            holder.printImage = (ImageView) row.findViewById(R.id.imgprintItem);
            holder.statusView = (TextView) row.findViewById(R.id.txteventimgm);
            holder.toYouButton = (Button) row.findViewById(R.id.btnaddtomohsbi);
            holder.mustYouButton = (Button) row.findViewById(R.id.btnaddmohasbi);
            holder.checkStatusButton = (Button) row.findViewById(R.id.btncheckstatus);
            row.setTag(holder);
        } else {
            holder = (OperationViewHolder) row.getTag();
        }
        //show values;
        //1- title
        String title="";
        // A non-empty operation_name wins; otherwise a non-null opitem_name_op is used, and with
        // neither the title stays empty.
        if(item.containsKey("operation_name") && item.get("operation_name")!=null && !item.get("operation_name").equals("")){
            if(!item.get("operation_name").toString().equals("") && item.get("operation_name").toString()!=null) {
                title= item.get("operation_name").toString();
            }
        }else if(item.containsKey("opitem_name_op") && item.get("opitem_name_op")!=null){
            title=  item.get("opitem_name_op").toString();
        }
        holder.title.setText(title);
        final String operationName=title;
        String details = "";
        //2-details text
        String typeOp="";
        if(item.get("opitem_typeoperation")!=null)
            typeOp= item.get("opitem_typeoperation").toString(); //1 shariha, 2 Bramja
        String operation_id="";
        if(item.get("opitem_id")!=null)
            operation_id= item.get("opitem_id").toString();
        // opitem_id must be numeric; if it is absent the empty string makes parseInt throw
        // NumberFormatException.
        final int op_link=Integer.parseInt(operation_id);
        String typeName="";
        // Only the codes "1" and "2" get a type label; any other value leaves typeName empty, and
        // the type part of the details is skipped.
        if(typeOp.equals("1")) {
            typeName = "شريحة";
        }else if(typeOp.equals("2")) {
            typeName = "برمجة";
        }
        String customerName="";
        if(item.get("opitem_name")!=null)
            customerName= item.get("opitem_name").toString();
        String simNumber="";
        if(item.get("opitem_number_sim")!=null)
            simNumber= item.get("opitem_number_sim").toString();
        String regNumber="";
        if(item.get("opitem_number_reg")!=null)
            regNumber= item.get("opitem_number_reg").toString();
        String dateIssue="";
        if(item.get("opitem_date_issue")!=null)
            dateIssue= item.get("opitem_date_issue").toString();
        String opitem_tel="";
        if(item.get("opitem_tel")!=null)
            opitem_tel= item.get("opitem_tel").toString();
        String opitem_isDone="";
        // "1" maps to one readiness label and every other non-null value maps to the other; an
        // absent key leaves the string empty, so the readiness part is omitted.
        if(item.get("opitem_isDone")!=null) {
            opitem_isDone = item.get("opitem_isDone").toString();
            if (opitem_isDone.equals("1"))
                opitem_isDone = "جاهز";
            else
                opitem_isDone = "غير جاهز";
        }
        String opitem_price="";
        if(item.get("opitem_price")!=null){
            opitem_price= item.get("opitem_price").toString();
        }
        String opitem_anothersum="";
        if(item.get("opitem_anothersum")!=null){
            opitem_anothersum= item.get("opitem_anothersum").toString();
        }
        String runningByUser="";
        if(item.get("opitem_runningbyuser")!=null){
            runningByUser= item.get("opitem_runningbyuser").toString();
        }        
        details="";
        //back of row to difrentiat colors
        int colorPos = position % 2;
        row.setBackgroundColor(Color.parseColor(colorPos == 1 ? "#dbe6d4" : "#ffffff"));
        //cerat Text Message
        if (!opitem_price.equals("") && opitem_price!=null)
            details = details + " السعر: " + opitem_price + " ";
        if (!opitem_anothersum.equals("") && opitem_anothersum!=null && !opitem_anothersum.equals("0"))
            details = details + " سلفة: " + opitem_anothersum + " ";
        if (!typeName.equals(""))
            details = details + "النوع: " + typeName + " ";
        if (!customerName.equals("") && customerName!=null)
            details = details + " الزبون: " + customerName + " ";        
        if (!opitem_tel.equals("") && opitem_tel!=null)
            details = details + "  التلفون: "+opitem_tel+" ";
        if (!regNumber.equals("") && regNumber!=null)
            details = details + " رقم البطاقة: " + regNumber + " ";
        if (!simNumber.equals("") && simNumber!=null)
            details = details + " رقم الشريحة: " + simNumber + " ";
        if (!dateIssue.equals("") && dateIssue!=null && !dateIssue.equals("0000-00-00"))
            details = details + " تأريخ الاصدار: " + dateIssue + " ";   
        if (!opitem_isDone.equals(""))
            details = details + " الجاهزية: " + opitem_isDone + " ";
        holder.spans.setText(details);
        //3-keep row position on the delete icon;
        holder.deleteImage.setId(position);
        //4- set tag for icons
        final String opLink = operation_id;
        holder.deleteImage.setTag("del_"+opLink);
        // Tag format is "edit_<opitem_id>_<opitem_operation_id>", so "edit_15_3" later splits into
        // edit, 15 and 3; a missing opitem_operation_id throws here.
        holder.editImage.setTag("edit_"+opLink+"_"+item.get("opitem_operation_id").toString());
        holder.msgImage.setTag("msg_"+opLink);
        holder.printImage.setTag("print_"+opLink);
        //5-set onclick listener for them
        holder.deleteImage.setOnClickListener(actionClickListener);
        holder.editImage.setOnClickListener(actionClickListener);
        //7-for check operation status;
        holder.checkStatusButton.setTag(op_link);
        //7-set date create name
        String dateCreate=new SimpleDateFormat("E\u066c MMM dd").format(AppUtils.parseDate(item.get("opitem_date_posted")));
        opsActivity.txtDate.setText(dateCreate);
        //6- status icon
        holder.checkStatusButton.setVisibility(View.GONE);
        // Done wins first, then seen, then queued versus running. Example: isDone "0", isSeen "0"
        // and runningbyuser "5" gives the running icon. isDone absent or any value other than "0",
        // or runningbyuser "0", gives the queued icon.
        if("1".equals(item.get("opitem_isDone"))){
            holder.statusView.setBackgroundResource(R.drawable.ic_true_done);//finush
        }else{
            if("1".equals(item.get("opitem_isSeen"))){
                holder.statusView.setBackgroundResource(R.drawable.ic_true_ban);//finush and cancel
                holder.checkStatusButton.setVisibility(View.VISIBLE);
            }else{
                if(runningByUser.equals("0") ||  !"0".equals(item.get("opitem_isDone")) ||  "1".equals(item.get("opitem_isSeen"))) {
                    holder.statusView.setBackgroundResource(R.drawable.ic_true_que);
                }else{
                    holder.statusView.setBackgroundResource(R.drawable.ic_true_running);
                }
            }
        }
        //8- open details and chat
        holder.printImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The whole map travels as a Serializable extra alongside its id.
                intent.putExtra("listData", item);
                intent.putExtra("opitem_id", item.get("opitem_id").toString());
                intent.setClass(context, DetailActivity.class);
                context.startActivity(intent);
            }
        });
        holder.msgImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("opitem_id", item.get("opitem_id").toString());
                // The chat screen receives the title computed above as operation_name.
                intent.putExtra("operation_name",operationName);
                intent.setClass(context, ChatActivity.class);
                context.startActivity(intent);
            }
        });
        holder.spans.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("listData", item);
                intent.putExtra("opitem_id", item.get("opitem_id").toString());
                intent.setClass(context, DetailActivity.class);
                context.startActivity(intent);
            }
        });
        // Unlike the details text, the title passes only opitem_id and no listData map.
        holder.title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("opitem_id", item.get("opitem_id").toString());
                intent.setClass(context, DetailActivity.class);
                context.startActivity(intent);
            }
        });
        //17- show or hide to mohasbi or tomohasbe button
        String sql="select id from "+dbHelper.tableOperations+" where op_link="+opLink;
        int vOp=(dbHelper.countRows(sql)>0? View.GONE:View.VISIBLE);
        holder.toYouButton.setVisibility(vOp);
        holder.mustYouButton.setVisibility(vOp);
        // The sum is price plus advance, with an empty field counting as "0"; for example "1500"
        // and "200.5" give "1700.5". A non-numeric value throws NumberFormatException.
        final String totalSum=new BigDecimal(opitem_price.equals("")?"0":opitem_price).add(new BigDecimal(opitem_anothersum.equals("")?"0":opitem_anothersum)).toPlainString();
        String msgAlert="هل ترغب في اضافة المبلغ التالي الى دفتر حسابك: "+ totalSum +" ريال يمني ";
        // The notes combine the service title, the phone number when present and opitem_notes when
        // present. The confirm text is the prompt, then the total, then these notes.
        String notes="البيان:مقابل خدمة "+operationName;
        if(!opitem_tel.equals(""))
            notes=notes+" رقم الهاتف: "+opitem_tel;
        if(item.get("opitem_notes")!=null && !item.get("opitem_notes").equals(""))
            notes=notes+" ملاحظات: "+item.get("opitem_notes");
        final String itemNotes=notes;
        final String confirmMessage=msgAlert+notes;
        holder.toYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Callable's call simply forwards to sendResult, which builds and starts the
                // FormOpsActivity intent; showConfirm decides when that happens.
                AppUtils.showConfirm(context, confirmMessage, new Callable() {
                    public Void sendResult() {
                        Intent intent = new Intent();
                        intent.putExtra("add", "ok");
                        intent.putExtra("oplink", opLink);
                        intent.putExtra("optoyou", totalSum);
                        intent.putExtra("oppayan", "لكم، " + itemNotes);
                        // Keeps the first 10 characters of the posted timestamp, the date part in
                        // yyyy-MM-dd form; a shorter or missing value throws.
                        intent.putExtra("opdate", item.get("opitem_date_posted").substring(0, 10));
                        String client_link = item.get("opitem_client_id");
                        // Index 0 is the local client id, and indexes 1 and 2 are joined into the
                        // display name. An empty id leaves the client extras out, so the form
                        // opens without a client.
                        String[] resultClient = dbHelper.getClientByLink(client_link);
                        if (!resultClient[0].equals("")) {
                            intent.putExtra("opclientid", resultClient[0]);
                            intent.putExtra("opclientname", resultClient[1] + " / " + resultClient[2]);
                        }
                        intent.setClass(context, FormOpsActivity.class);
                        context.startActivity(intent);
                        return null;
                    }
                    @Override
                    public Object call() {
                        return sendResult();
                    }
                }, null);
            }
        });
        holder.mustYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showConfirm(context, confirmMessage, new Callable() {
                    public Void sendResult() {
                        Intent intent = new Intent();
                        intent.putExtra("add", "ok");
                        intent.putExtra("oplink", opLink);
                        // Differs from the other button only in using the opmustyou key and a
                        // different prefix on the notes.
                        intent.putExtra("opmustyou", totalSum);
                        intent.putExtra("oppayan", "عليكم، " + itemNotes);
                        intent.putExtra("opdate", item.get("opitem_date_posted").substring(0, 10));
                        String client_link = item.get("opitem_client_id");
                        String[] resultClient = dbHelper.getClientByLink(client_link);
                        if (!resultClient[0].equals("")) {
                            intent.putExtra("opclientid", resultClient[0]);
                            intent.putExtra("opclientname", resultClient[1] + " / " + resultClient[2]);
                        }
                        intent.setClass(context, FormOpsActivity.class);
                        context.startActivity(intent);
                        return null;
                    }
                    @Override
                    public Object call() {
                        return sendResult();
                    }
                }, null);
            }
        });
        //17- print button;
        holder.printImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String client_id= AppUtils.getUserData(context).get("client_id");
                String token= AppUtils.getUserData(context).get("token");
                // The URL carries a fresh random 8-character key plus a hash of key, stored token
                // and opitem_id, so the stored token itself never appears in the query string.
                String key=AppUtils.randomString(8);
                String keyword=AppUtils.hash(key+token+item.get("opitem_id"));
                String urls=AppUtils.baseUrl+"App/printsends?cid="+client_id+"&token="+keyword+"&key="+key+"&id="+item.get("opitem_id");
                Intent intent = new Intent();
                intent.setClass(context, WebActivity1.class);
                intent.putExtra("url", urls);
                context.startActivity(intent);
            }
        });
        //set Id for row;
        row.setId(op_link);
        return row;
    }

    private View.OnClickListener toYouClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String key = v.getTag().toString();
            if (key.equals("toyou")) {

            } else if (key.equals("myou")) {

            }
        }
    };
    /**
     * Shared by the delete and edit icons. Splitting the tag on "_" yields the action, then the
     * opitem_id, and for edit a third operation id.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String tag = String.valueOf(v.getTag());
            String[] ps = tag.split("_");
            final String action = ps[0];//action type
            final String operation_id = ps[1];//item id
            if (action.equals("del")) {
                // The row position that getView stored as the delete icon's id.
                final int position = v.getId();
                new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("حذف العملية")
                        .setMessage("هل أنت متأكد أنك ترغب في حذف العملية؟" )
                        .setPositiveButton("موافق",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        //1- deletern from server
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        // POSTs client_id, key, opitem_id and position_del to
                                        // android/delete under the "deleteitem" tag; this listener
                                        // doesn't change items itself.
                                        values.put("client_id", AppUtils.getUserData(context).get("client_id"));
                                        values.put("key", AppUtils.apiKey);
                                        values.put("opitem_id", operation_id);
                                        values.put("position_del", String.valueOf(position));
                                        String[] opurl = AppUtils.buildRequest("android/delete", "POST");
                                        RequestTask requestTask = new RequestTask(context, values, null,
                                                null, "deleteitem");
                                        requestTask.execute(opurl);
                                    }
                                })
                        .setNegativeButton("الغاء", null).show();
            }
            if (action.equals("edit")) {
                // The operation id taken from the third part of the edit tag.
                String op_id= ps[2];
                Intent intent;
                intent = new Intent();
                intent.setClass(context, OperationActivity.class);
                intent.putExtra("opitem_id", operation_id);
                intent.putExtra("op_id", op_id);
                context.startActivity(intent);
            }
        }
    };
    private static class OperationViewHolder {
        public TextView title;
        public TextView spans;
        public LinearLayout actions;
        public ImageView deleteImage;
        public ImageView editImage;
        public ImageView msgImage;
        public ImageView printImage;

        public TextView statusView;
        public Button checkStatusButton;
        public Button toYouButton;
        public Button mustYouButton;
    }
}
