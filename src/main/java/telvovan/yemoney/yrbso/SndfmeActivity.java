package telvovan.yemoney.yrbso;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "غذي حسابك بنفسك". */
public class SndfmeActivity extends TitledActivity {
    public SndfmeActivity() {
        super("غذي حسابك بنفسك");
    }
}
