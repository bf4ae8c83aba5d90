package telvovan.yemoney.settings;

import telvovan.yemoney.TitledActivity;

/** The home screen's plain screen titled "الاعدادات". */
public class SettingsActivity extends TitledActivity {
    public SettingsActivity() {
        super("الاعدادات");
    }
}
