package telvovan.yemoney;

/** The home screen's plain screen titled "عمولاتي". */
public class MyPrcntsActivity extends TitledActivity {
    public MyPrcntsActivity() {
        super("عمولاتي");
    }
}
