package telvovan.yemoney;

/** The home screen's plain screen titled "المدفوعات". */
public class PaidsActivity extends TitledActivity {
    public PaidsActivity() {
        super("المدفوعات");
    }
}
