package telvovan.yemoney;

/** The home screen's plain screen titled "الخزنة". */
public class KhaznaActivity extends TitledActivity {
    public KhaznaActivity() {
        super("الخزنة");
    }
}
