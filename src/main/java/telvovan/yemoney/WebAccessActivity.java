package telvovan.yemoney;

/** The home screen's plain screen titled "الدخول من الويب". */
public class WebAccessActivity extends TitledActivity {
    public WebAccessActivity() {
        super("الدخول من الويب");
    }
}
