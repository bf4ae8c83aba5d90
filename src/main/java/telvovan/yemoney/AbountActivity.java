package telvovan.yemoney;

/** The home screen's plain screen titled "حول التطبيق". */
public class AbountActivity extends TitledActivity {
    public AbountActivity() {
        super("حول التطبيق");
    }
}
