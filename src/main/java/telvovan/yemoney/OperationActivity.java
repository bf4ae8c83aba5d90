package telvovan.yemoney;

/** The operation's edit icon opens this plain screen titled "تعديل العملية". */
public class OperationActivity extends TitledActivity {
    public OperationActivity() {
        super("تعديل العملية");
    }
}
