package telvovan.yemoney.nagrat;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "شات آب". */
public class NagratActivity extends TitledActivity {
    public NagratActivity() {
        super("شات آب");
    }
}
