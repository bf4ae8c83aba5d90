package telvovan.yemoney.util;

/** Gets a server answer from RequestTask: args[0] is "0" for an answer from the server, "1" when the request failed. */
public interface ResponseListener {
    void onResponse(String response, String tag, String... args);
}
