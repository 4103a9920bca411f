// Stand-in for Flutter's FlutterActivity (host: the Flutter engine and its Dart side are not served
// here). Like Flutter's, it creates its engine when Android creates the activity and hands it to
// configureFlutterEngine; no Dart code runs, and calls reach the engine's messenger from the start
// or a test instead.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
