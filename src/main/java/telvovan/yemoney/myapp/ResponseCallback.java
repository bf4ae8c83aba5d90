package telvovan.yemoney.myapp;

import java.util.HashMap;

/** Gets the answer of AppUtils.sendRequest; userData holds "network" = "0" when the request failed. */
public interface ResponseCallback {
    void onResponse(String response, String tag, HashMap<String, String> userData);
}
