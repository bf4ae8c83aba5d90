package telvovan.yemoney;

/** The home screen's plain screen titled "معلومات البنوك". */
public class InfoBank extends TitledActivity {
    public InfoBank() {
        super("معلومات البنوك");
    }
}
