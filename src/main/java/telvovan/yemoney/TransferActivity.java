package telvovan.yemoney;

/** The home screen's plain screen titled "تحويلات". */
public class TransferActivity extends TitledActivity {
    public TransferActivity() {
        super("تحويلات");
    }
}
