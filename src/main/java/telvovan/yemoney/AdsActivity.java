package telvovan.yemoney;

/** The home screen's plain screen titled "العروض والإعلانات". */
public class AdsActivity extends TitledActivity {
    public AdsActivity() {
        super("العروض والإعلانات");
    }
}
