package telvovan.yemoney.wifi;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "شبكات الواي فاي". */
public class MyWifiNetsActivity extends TitledActivity {
    public MyWifiNetsActivity() {
        super("شبكات الواي فاي");
    }
}
