package telvovan.yemoney;

/** The home screen's plain screen titled "الملاحظات". */
public class NotesActivity extends TitledActivity {
    public NotesActivity() {
        super("الملاحظات");
    }
}
