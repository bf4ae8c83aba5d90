package telvovan.yemoney;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that only opens under its title (the label its caller shows); the screens of this
 * kind extend it and name their title.
 */
public class TitledActivity extends AppCompatActivity {
    protected String title;

    protected TitledActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
    }
}
