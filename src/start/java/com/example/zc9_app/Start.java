package com.example.zc9_app;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import device.ServiceFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start. Android creates MainActivity under Robolectric, which configures its engine; then one
 * call goes out on the app's channel, as the Dart side sends it, and the answer and every line that
 * the printer put on paper are printed.
 *
 * <pre>mvn -q process-test-classes exec:java -Dexec.args="METHOD [ARGS.json | LATITUDE LONGITUDE]"</pre>
 *
 * The JSON file's object becomes the call's argument map; a latitude and longitude become the last
 * known GPS fix of Android's location service. The exit status is 1 when the call threw.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String CHANNEL = "zc9_app.com/channel";

    public static void main(String[] args) {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: METHOD [ARGS.json | LATITUDE LONGITUDE]");
            System.exit(2);
        }
        // The sandbox loads this class anew, so the arguments cross over as a system property.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        Object arguments = null;
        if (args.length == 3) {
            LocationManager locationManager =
                    RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                    fix(Double.parseDouble(args[1]), Double.parseDouble(args[2])));
        } else if (args.length == 2) {
            arguments = readArguments(args[1]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            System.out.println("answer: " + send(activity, args[0], arguments));
        } catch (RuntimeException e) {
            System.out.println("threw: " + e);
            throw e;
        } finally {
            for (String line : ServiceFactory.getInstance().getPrinter().getPaper()) {
                System.out.println(line);
            }
        }
    }

    /** Sends one call on the app's channel through the activity's engine, as the Dart side does. */
    static Answer send(FlutterActivity activity, String method, Object arguments) {
        Answer answer = new Answer();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send(CHANNEL, new MethodCall(method, arguments), answer);
        return answer;
    }

    /** A position fix such as the location service keeps as its last known one. */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The argument map that the Dart side would send for the JSON object in the file. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> readArguments(String path) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return (Map<String, Object>) plain(new JSONObject(json));
    }

    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** What the handler answered, in the words the start prints. */
    static class Answer implements MethodChannel.Result {
        private String text = "no answer";

        @Override
        public void success(Object result) {
            text = result instanceof double[] ? Arrays.toString((double[]) result) : String.valueOf(result);
        }

        @Override
        public void notImplemented() {
            text = "not implemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
