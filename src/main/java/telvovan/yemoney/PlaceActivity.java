package telvovan.yemoney;

/** The home screen's plain screen titled "الأماكن". */
public class PlaceActivity extends TitledActivity {
    public PlaceActivity() {
        super("الأماكن");
    }
}
