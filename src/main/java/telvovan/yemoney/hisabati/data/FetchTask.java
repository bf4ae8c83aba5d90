/*
 * Runs a tagged action on an AsyncTask. The background step passes the action string to the
 * listener's onResult, and the UI-thread completion passes the stored result and the action to
 * onResultWithTag. The public listener field must be set before execute, because both steps call
 * it without a null check.
 */
package telvovan.yemoney.hisabati.data;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class FetchTask extends AsyncTask {
    private Context context;
    private HashMap<String, String> params;
    private DbHelper store;
    private String result = "";
    public ResultListener listener = null;
    private String action = "";

    public FetchTask(Context context, HashMap<String, String> params, String action) {
        this.context = context;
        this.params = params;
        this.store = new DbHelper(this.context);
        this.action = action;

    }

    protected String requestInBackground(String... actions) {
        //execute in Background
        listener.onResult(this.action);

        // Nothing in the class assigns result, so this returns its initial empty string.
        return this.result;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);

        // Passes the field rather than the parameter, so listeners receive the field's value.
        this.listener.onResultWithTag(this.result,this.action);

    }

    @Override
    protected Object doInBackground(Object[] args) {
        return requestInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }



}
