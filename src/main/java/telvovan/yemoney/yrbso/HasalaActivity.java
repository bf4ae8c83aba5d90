package telvovan.yemoney.yrbso;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "الحصالة". */
public class HasalaActivity extends TitledActivity {
    public HasalaActivity() {
        super("الحصالة");
    }
}
