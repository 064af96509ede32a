// Stand-in for Flutter's FlutterActivity (not served here): an Activity that creates its engine and lets
// the subclass configure it when it is created.
package V1;

import android.app.Activity;
import android.os.Bundle;

public class d_2 extends Activity {
    public final c_2 engine = new c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(c_2 flutterEngine) {
    }
}
