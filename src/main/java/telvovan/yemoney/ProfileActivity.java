package telvovan.yemoney;

/** The home screen's plain screen titled "حسابي". */
public class ProfileActivity extends TitledActivity {
    public ProfileActivity() {
        super("حسابي");
    }
}
