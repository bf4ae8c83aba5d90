package telvovan.yemoney;

/** The home screen's plain screen titled "بنك الكروت". */
public class BankArgamActivity extends TitledActivity {
    public BankArgamActivity() {
        super("بنك الكروت");
    }
}
