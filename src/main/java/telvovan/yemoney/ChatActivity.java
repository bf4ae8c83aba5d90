/*
 * Shows and sends the messages of one operation item. onCreate loads the list from
 * android/getMsgs. sendMessage adds the typed text at once and posts it to android/sendMsg.
 * onResponse either replaces the whole list or fills the pending message with the server's copy.
 * Both requests go through sendRequest, which adds the api key and the opitem_id taken from the
 * intent, so each message request is scoped to that item.
 */
package telvovan.yemoney;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.MessageAdapter;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class ChatActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Backs the adapter directly, so changes here show only after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private EditText messageField;
    private String opitemId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Read before any request; sendRequest sends it with each call, and a missing extra leaves
        // it null.
        opitemId = getIntent().getStringExtra("opitem_id");
        setTitle("الرسائل: " + getIntent().getStringExtra("operation_name"));
        messageField = (EditText) findViewById(R.id.txtmsgchat);
        adapter = new MessageAdapter(this, R.layout.item_message, messages);
        ((ListView) findViewById(R.id.listmsgs)).setAdapter(adapter);
        sendRequest("android/getMsgs", new HashMap<String, String>(), "getmsgs");
    }

    /**
     * The tag picks the branch in onResponse: "getmsgs" replaces the list, and any other tag fills
     * a pending message.
     */
    private void sendRequest(String path, HashMap<String, String> params, String tag) {
        params.put("key", AppUtils.apiKey);
        params.put("opitem_id", opitemId);
        RequestTask task = new RequestTask(this, params, null, null, tag);
        task.listener = this;
        task.execute(AppUtils.buildRequest(path, "POST"));
    }

    public void sendMessage(View v) {
        String text = messageField.getText().toString().trim();
        // Empty or whitespace-only text sends nothing and keeps the field as it is.
        if (text.equals("")) return;
        // shown at once with no msg_id (the pending mark) until the server answers
        String clientId = AppUtils.getUserData(this).get("client_id");
        HashMap<String, String> message = new HashMap<>();
        message.put("msg_id", "");
        message.put("msg_text", text);
        message.put("msg_date_posted", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.put("msg_from", clientId);
        message.put("type", "c_" + clientId);
        message.put("isseen", "0");
        messages.add(message);
        adapter.notifyDataSetChanged();
        messageField.setText("");
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_text", text);
        sendRequest("android/sendMsg", params, "sendmsg");
    }

    @Override
    public void onResponse(String response, String tag, String... args) {
        JSONObject json = AppUtils.readAnswer(this, response);
        if (json == null) return;
        ArrayList<HashMap<String, String>> list = AppUtils.parseData(json);
        if (tag.equals("getmsgs")) {
            messages.clear();
            messages.addAll(list);
        } else {
            // the sent message gets the id the server gave it
            for (HashMap<String, String> m : messages) {
                // The answer's first row is taken as the sent message, and matching by text picks
                // the first pending one with that text; e.g. with two pending "hi" rows, the older
                // one is filled first.
                if (m.get("msg_id").equals("") && m.get("msg_text").equals(list.get(0).get("msg_text"))) {
                    m.putAll(list.get(0));
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
