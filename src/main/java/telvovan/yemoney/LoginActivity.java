/*
 * login posts the typed un and up to android/login and disables the button until onResponse runs.
 * On success, the first row of "data" is copied into preferences under the user fields that
 * getUserData lists. The home screen then opens with the same un and up as extras, and this screen
 * finishes. Each failure is shown in errorText instead.
 */
package telvovan.yemoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

/** Signs the user in (android/login), saves the user and opens the home screen. */
public class LoginActivity extends AppCompatActivity implements ResponseListener {
    private EditText userName;
    private EditText password;
    private Button loginButton;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Sets the preferences and base address that buildRequest and getUserData read, so it must
        // run before login.
        AppUtils.init(this);
        userName = (EditText) findViewById(R.id.login_un);
        password = (EditText) findViewById(R.id.login_up);
        loginButton = (Button) findViewById(R.id.login_btn);
        errorText = (TextView) findViewById(R.id.login_error);
    }

    public void login(View v) {
        HashMap<String, String> params = new HashMap<>();
        params.put("un", userName.getText().toString());
        params.put("up", password.getText().toString());
        errorText.setText("");
        loginButton.setEnabled(false);
        RequestTask task = new RequestTask(this, params, null, null, "login");
        task.listener = this;
        task.execute(AppUtils.buildRequest("android/login", "POST"));
    }

    @Override
    public void onResponse(String response, String tag, String... args) {
        loginButton.setEnabled(true);
        // An args[0] of "1" marks a failed request, so the answer body is not parsed.
        if (args[0].equals("1")) {
            errorText.setText("تعذر الاتصال بالخادم");
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing success or any non-empty error counts as failure; e.g.
            // {"success":"1","error":"bad"} shows "bad".
            if (json.optString("success").equals("") || !json.optString("error").equals("")) {
                errorText.setText(json.optString("error"));
                return;
            }
            JSONObject user = json.getJSONArray("data").getJSONObject(0);
            // Only the keys getUserData knows are saved, and a field absent from the row is saved
            // as an empty string.
            for (String field : AppUtils.getUserData(this).keySet()) {
                AppUtils.savePref(this, field, user.optString(field));
            }
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("un", userName.getText().toString());
            intent.putExtra("up", password.getText().toString());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            errorText.setText("خطأ اثناء قراءة البيانات");
        }
    }
}
