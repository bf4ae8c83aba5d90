package telvovan.yemoney;

/** The home screen's plain screen titled "الخريطة". */
public class MapsActivity extends TitledActivity {
    public MapsActivity() {
        super("الخريطة");
    }
}
