package telvovan.yemoney;

/** The home screen's plain screen titled "الشرائح". */
public class SimActivity extends TitledActivity {
    public SimActivity() {
        super("الشرائح");
    }
}
