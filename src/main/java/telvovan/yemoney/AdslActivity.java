package telvovan.yemoney;

/** The home screen's plain screen titled "إنترنت ADSL". */
public class AdslActivity extends TitledActivity {
    public AdslActivity() {
        super("إنترنت ADSL");
    }
}
