package telvovan.yemoney;

/** The home screen's plain screen titled "معلومات". */
public class InfoActivity extends TitledActivity {
    public InfoActivity() {
        super("معلومات");
    }
}
