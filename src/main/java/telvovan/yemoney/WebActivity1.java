/*
 * Opens the address given in the "url" extra inside a WebView; with no extra, the view stays
 * blank.
 */
package telvovan.yemoney;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity1 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web1);
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webview1);
        // Keeps followed links inside this WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
