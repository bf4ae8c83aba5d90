package telvovan.yemoney.yrbso;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "المسابقات". */
public class WinnersActivity extends TitledActivity {
    public WinnersActivity() {
        super("المسابقات");
    }
}
