package telvovan.yemoney;

import android.os.Bundle;

/** A group of services, titled by the caller's "name" extra. */
public class ServiceActivity extends TitledActivity {
    public ServiceActivity() {
        super("الخدمات");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("name")) {
            title = getIntent().getStringExtra("name");
        }
        super.onCreate(savedInstanceState);
    }
}
