package telvovan.yemoney.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 (UTF-8, one line) for values kept in the preferences. */
public class TextEncoder {
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
