package telvovan.yemoney;

/** The home screen's plain screen titled "تحديث التطبيق". */
public class UpdateActivity extends TitledActivity {
    public UpdateActivity() {
        super("تحديث التطبيق");
    }
}
