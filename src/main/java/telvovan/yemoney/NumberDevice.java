package telvovan.yemoney;

/** The home screen's plain screen titled "توثيق الجهاز". */
public class NumberDevice extends TitledActivity {
    public NumberDevice() {
        super("توثيق الجهاز");
    }
}
