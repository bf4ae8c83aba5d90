package telvovan.yemoney;

/** The home screen's plain screen titled "اليومية". */
public class DailyActivity extends TitledActivity {
    public DailyActivity() {
        super("اليومية");
    }
}
