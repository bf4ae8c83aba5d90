package telvovan.yemoney;

/** The home screen's plain screen titled "سداد". */
public class SadadActivity extends TitledActivity {
    public SadadActivity() {
        super("سداد");
    }
}
