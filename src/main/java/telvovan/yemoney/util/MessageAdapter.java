/*
 * Binds chat messages, each a map of string fields, to list rows and lets the user delete a
 * message from a dialog. Each row caches its child views in a holder stored in the row's tag, so
 * recycled rows skip the lookups. A message's "type" is compared with "c_" plus its sender or the
 * current user's client id to pick the bubble side and to decide whether a seen tick appears.
 * Tapping a bubble opens a dialog kept in a field shared by every row. Confirming sends a delete
 * request and removes the entry from the list the adapter displays.
 */
package telvovan.yemoney.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;

public class MessageAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * Reassigned on every bubble tap, so the dialog's buttons always dismiss the dialog opened
     * most recently.
     */
    public Dialog dialog;
    Context context;
    int layoutResId;
    ArrayList<HashMap<String, String>> items = null;

    /**
     * The same list reference goes to ArrayAdapter and to this field, so removing from items
     * changes what the adapter displays.
     */
    public MessageAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutResId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View row = convertView;
        MessageViewHolder holder = null;
        HashMap<String, String> item = items.get(position);
        if (row == null) {

            if (row == null) {
                // The context must be an Activity; any other Context makes this cast throw
                // ClassCastException.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
            }
            holder = new MessageViewHolder();
            //set view by id
            holder.messageText = (TextView) row.findViewById(R.id.singlmsgchat);
            holder.dateText = (TextView) row.findViewById(R.id.singldmsgchat);
            holder.sentStatus = (TextView) row.findViewById(R.id.singlerrormsg);

            holder.content = (LinearLayout) row.findViewById(R.id.contentWithBackground);
            holder.seenStatus = (TextView) row.findViewById(R.id.singlerrormsgd);

            row.setTag(holder);

        } else {
            holder = (MessageViewHolder) row.getTag();
        }
        //--------------------------------------------------------------------------------------------
        final String txtText = item.get("msg_text").toString();
        holder.messageText.setText(txtText);
        final String txtdDate = item.get("msg_date_posted").toString();
        holder.dateText.setText(txtdDate);
        final String client_link = item.get("type").toString();
        String c_from = item.get("msg_from").toString();
        // A missing or empty msg_id becomes "0", which marks the message as not yet sent; a
        // non-numeric id makes the parseInt below throw.
        final String msg_id = ((item.get("msg_id") == null || item.get("msg_id").equals("")) ? "0" : item.get("msg_id").toString());
        String isseen = item.get("isseen").toString();
        final int msgIdInt = Integer.parseInt(msg_id);
        // The id "0" shows the pending icon and any other id shows the sent icon.
        if (msg_id.equals("0"))
            holder.sentStatus.setBackgroundResource(R.drawable.ic_send_pinding);
        else
            holder.sentStatus.setBackgroundResource(R.drawable.ic_true);
        // The tick appears only on the current user's own seen messages: with client_id 42, type
        // must be "c_42" and isseen "1". Resource 0 clears the background so a recycled row loses
        // an old tick.
        if (client_link.equals("c_" + AppUtils.getUserData(context).get("client_id").toString()) && isseen.equals("1"))
            holder.seenStatus.setBackgroundResource(R.drawable.ic_true);
        else
            holder.seenStatus.setBackgroundResource(0);
        //replace data
        LinearLayout.LayoutParams params;
        // Example: type "c_7" with msg_from "7" aligns the bubble right on the incoming
        // background; any mismatch aligns it left on the outgoing one.
        if (client_link.equals("c_" + c_from)) {
            holder.content.setBackgroundResource(R.drawable.in_message_bg);
            holder.content.setGravity(Gravity.RIGHT);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
        } else {
            holder.content.setBackgroundResource(R.drawable.out_message_bg);
            holder.content.setGravity(Gravity.LEFT);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
        }
        holder.content.setLayoutParams(params);
        // Set again on every bind, so the listener captures this row's msg_id and position rather
        // than a recycled row's.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.item_dialog_chat);
                TextView deleteChat = (TextView) dialog.findViewById(R.id.delmsgchat);
                TextView cancelChat = (TextView) dialog.findViewById(R.id.cancelmsgchat);
                cancelChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                deleteChat.setId(msgIdInt);
                deleteChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //1- deletern from server
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("client_id", AppUtils.getUserData(context).get("client_id"));
                        values.put("key", AppUtils.apiKey);
                        values.put("msg_id", msg_id);
                        // POSTs client_id, key and msg_id to android/delMsg under the "delmsg"
                        // tag. The entry is removed from items right after execute is called,
                        // without checking the request's outcome in this method.
                        String[] opurl = AppUtils.buildRequest("android/delMsg", "POST");
                        RequestTask requestTask = new RequestTask(context, values, null, null, "delmsg");
                        requestTask.execute(opurl);
                        // Removes by the index captured when the row was bound, then asks the list
                        // to redraw.
                        items.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return row;
    }

    /**
     * Child views looked up once per inflated row and reused on later binds.
     */
    private static class MessageViewHolder {
        public TextView messageText;
        public TextView dateText;
        public TextView sentStatus;
        public LinearLayout content;
        public TextView seenStatus;
    }
}
