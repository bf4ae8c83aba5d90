package telvovan.yemoney;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OperationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("تعديل العملية");
    }
}
