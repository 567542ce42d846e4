// Stand-in for the phone the app runs on. It boots the app from its manifest under Robolectric,
// launches the launcher activity and reads commands, one a line, from standard input or from the
// file given with --script FILE. It plays the host's part and no more: it starts the activities
// the app starts, returns a finished activity's result to the one that asked, answers permission
// requests as a user tapping "allow", prints the outside intents the app fires instead of opening
// them, and presents a connected, stock, unrooted phone to the app's checks (the getprop and mount
// of stubs/device/bin answer for it, put first on the PATH by stubs/start, which runs the device).
// The phone has one front camera: `camera FILE` puts a picture in front of it, and while time
// passes (`wait`) the camera's open preview gets that picture as frames, ten a second.
// The commands are listed in `commands`.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.facecapture.CameraPreviewFragment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import stubs.camera.CameraFeed;
import stubs.camera.ShadowYuvImage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Device.PhoneActivityShadow.class,
        PdfRendererShadow.class, PdfRendererShadow.PageShadow.class, InterpolatorShadow.class,
        ShadowYuvImage.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--script") && i + 1 < args.length) {
                System.setProperty("device.script", args[++i]);
            } else {
                System.err.println("usage: stubs.device.Device [--script FILE]");
                System.exit(2);
            }
        }
        // native graphics (real pixels for `shot`) where Robolectric ships its native runtime, else legacy
        boolean nativeRuntime = !(System.getProperty("os.name").startsWith("Linux")
                && !System.getProperty("os.arch").matches("amd64|x86_64"));
        if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", nativeRuntime ? "NATIVE" : "LEGACY");
        }
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("device stopped: " + failure.getException());
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A command of the device: its words after the command name, as typed. */
    public interface Command {
        void run(String args) throws Exception;
    }

    /** The commands by usage; a usage's first word is the command's name. Add a command here. */
    public final Map<String, Command> commands = new LinkedHashMap<>();

    {
        commands.put("screen", a -> screen());
        commands.put("tap ID [N]", this::tap);
        commands.put("link ID TEXT", this::link);
        commands.put("type ID TEXT", this::type);
        commands.put("back", a -> back());
        commands.put("wait MS", a -> waitFor(Long.parseLong(a.trim())));
        commands.put("shot FILE.png", this::shot);
        commands.put("location LAT LNG", this::location);
        commands.put("url URL", this::url);
        commands.put("launch", a -> launch());
        commands.put("start ACTIVITY", this::start);
        commands.put("camera FILE", this::camera);
        commands.put("quit", a -> quit = true);
    }

    /** An activity on the back stack, with the intent that started it and who asked for it. */
    static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent request;
        int requestCode;
        Activity caller;
        boolean resumed;
    }

    final List<Entry> stack = new ArrayList<>();
    /** What happened during a command, printed after it. */
    final List<String> events = new ArrayList<>();
    /** Snackbars and outside intents since the last {@code screen}. */
    final List<String> recent = new ArrayList<>();
    /** The intents the app fired that no activity of its own takes (a browser's, ...), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    final Set<View> seenSnackbars = Collections.newSetFromMap(new WeakHashMap<>());
    Application app;
    /** What the front camera sees, as one NV21 frame (null: no picture, no frames). */
    byte[] cameraFrame;
    /** Capture screens whose preview surface has been reported ready. */
    final Set<Fragment> previewsShown = Collections.newSetFromMap(new WeakHashMap<>());
    long sinceFrame;
    int toastsSeen;
    boolean quit;

    /** The device's run: boots the app, then performs each command line until quit or the end. */
    @Test
    public void run() throws Exception {
        boot();
        String script = System.getProperty("device.script");
        boolean echo = script != null || System.console() == null;
        try (BufferedReader in = new BufferedReader(
                script != null ? new FileReader(script) : new InputStreamReader(System.in))) {
            String line;
            while (!quit && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (echo) {
                    System.out.println("> " + line);
                }
                perform(line);
                System.out.flush();
            }
        }
    }

    /** Presents the phone and launches the app's launcher activity (under Robolectric). */
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        presentPhone();
        launch();
    }

    /** Taps the app's icon: the launcher activity starts when the app has no activity left. */
    void launch() throws Exception {
        if (!stack.isEmpty()) {
            return;
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launch, -1, null);
        settle();
        printEvents();
    }

    /** The activity on top of the back stack (null when the app has none left). */
    public Activity topActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** Performs one command line as typed; what it shows goes to standard output. */
    public void perform(String line) {
        String[] words = line.trim().split("\\s+", 2);
        Command command = null;
        for (Map.Entry<String, Command> c : commands.entrySet()) {
            if (c.getKey().split(" ")[0].equals(words[0])) {
                command = c.getValue();
            }
        }
        if (command == null) {
            System.out.println("unknown command; commands: "
                    + String.join(", ", commands.keySet()));
            return;
        }
        if (stack.isEmpty() && !words[0].matches("launch|quit")) {
            System.out.println("the app is not running: launch starts it");
            return;
        }
        boolean running = !stack.isEmpty();
        try {
            command.run(words.length > 1 ? words[1] : "");
            settle();
        } catch (Throwable t) {
            System.out.println("error: " + t);
            t.printStackTrace();
        }
        printEvents();
        if (running && stack.isEmpty()) {
            System.out.println("the app has no activity left (launch starts it again)");
        }
    }

    // ---- the phone itself -------------------------------------------------------------------

    /** What the app's environment checks read: a connected, stock, unrooted phone. */
    void presentPhone() {
        ShadowBuild.setTags("release-keys");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // one front camera, its sensor turned as on most phones (a picture can be turned only
        // under native graphics); each activity has its own display context, as on a phone
        boolean nativeGraphics = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        CameraFeed.install(app, nativeGraphics ? 270 : 0);
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** Records finishAffinity(), which finishes the activities below too. */
    @Implements(Activity.class)
    public static class PhoneActivityShadow extends ShadowActivity {
        boolean affinityFinished;

        @Implementation
        @Override
        protected void finishAffinity() {
            affinityFinished = true;
            super.finishAffinity();
        }
    }

    /** Runs what is due on the main looper, then does the host's part until nothing is left. */
    void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            watchSnackbars();
            showPreview();
            if (!startRequested() && !returnFinished()) {
                if (!stack.isEmpty() && !top().resumed) {
                    show(top());
                    continue;
                }
                return;
            }
        }
    }

    /** Starts the activities the app asked for, in the order it asked. */
    boolean startRequested() throws Exception {
        List<IntentForResult> started = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(app).clearNextStartedActivities();
        Activity caller = stack.isEmpty() ? null : top().activity;
        for (IntentForResult s : started) {
            Intent intent = s.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(intent, caller);
                continue;
            }
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                events.add("outside intent: " + describe(intent));
                recent.add("intent " + describe(intent));
                outsideIntents.add(intent);
                continue;
            }
            open(intent, s.requestCode, caller);
        }
        return !started.isEmpty();
    }

    /** Grants the requested permissions and answers as the system's dialog does on "allow". */
    void allow(Intent request, Activity caller) {
        String[] names =
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        shadowOf(app).grantPermissions(names);
        events.add("permissions allowed: " + String.join(", ", names));
        Intent answer = new Intent();
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Creates and resumes the activity for an intent of this app, pausing the one below. */
    void open(Intent request, int requestCode, Activity caller) throws Exception {
        ActivityInfo ai = app.getPackageManager().resolveActivity(request, 0).activityInfo;
        int flags = request.getFlags();
        Entry existing = null;
        for (Entry e : stack) {
            if (e.activity.getClass().getName().equals(ai.name)) {
                existing = e;
            }
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(top());
            }
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (top() != existing) {
                close(top());
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                existing.controller.newIntent(request);
                show(existing);
                events.add("brought to front: " + ai.name);
                return;
            }
            close(existing);
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            Entry was = top();
            if (was != existing) {
                was.controller.pause();
                stack.remove(existing);
                stack.add(existing);
                existing.controller.newIntent(request);
                show(existing);
                was.controller.stop();
                was.resumed = false;
            }
            events.add("brought to front: " + ai.name);
            return;
        }
        Entry below = stack.isEmpty() || !top().resumed ? null : top();
        if (below != null) {
            below.controller.pause();
        }
        Intent intent =
                new Intent(request).setComponent(new ComponentName(ai.packageName, ai.name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(ai.name, true, app.getClassLoader());
        Entry e = new Entry();
        e.request = request;
        e.requestCode = requestCode;
        e.caller = caller;
        e.controller = Robolectric.buildActivity(type, intent);
        e.activity = e.controller.get();
        stack.add(e);
        events.add("started: " + ai.name + extras(intent));
        e.controller.setup();
        e.resumed = true;
        appear(e.activity);
        if (below != null) {
            below.controller.stop();
            below.resumed = false;
        }
    }

    /** Removes finished activities; each one's result goes back to the one that asked. */
    boolean returnFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            ShadowActivity shadow = Shadow.extract(e.activity);
            if (shadow instanceof PhoneActivityShadow
                    && ((PhoneActivityShadow) shadow).affinityFinished) {
                for (int j = i; j >= 0; j--) {
                    close(stack.get(j));
                }
                return true;
            }
            if (!e.activity.isFinishing()) {
                continue;
            }
            any = true;
            if (e != top()) {
                close(e);
                returnResult(e, shadow);
                continue;
            }
            e.controller.pause();
            stack.remove(e);
            returnResult(e, shadow);
            if (!stack.isEmpty()) {
                show(top());
                events.add("back to: " + top().activity.getClass().getName());
            }
            e.controller.stop().destroy();
        }
        return any;
    }

    /** Hands a finished activity's result to the activity that asked for it. */
    static void returnResult(Entry e, ShadowActivity shadow) {
        if (e.requestCode >= 0 && e.caller != null) {
            shadowOf(e.caller)
                    .receiveResult(e.request, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Brings a stopped activity back to the front. */
    void show(Entry e) {
        if (!e.resumed) {
            e.controller.restart().resume();
            e.resumed = true;
            appear(e.activity);
        }
    }

    /** The window manager shows a resumed activity's window (Robolectric's legacy graphics leave it hidden). */
    static void appear(Activity activity) {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            root.dispatchAppVisibility(true);
        }
    }

    /** Destroys an activity; only a resumed one is paused and stopped first. */
    void close(Entry e) {
        if (e.resumed) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
        stack.remove(e);
    }

    Entry top() {
        return stack.get(stack.size() - 1);
    }

    /** Material snackbars on screen now, remembered so that {@code screen} can list them once. */
    void watchSnackbars() {
        for (View root : windows()) {
            findAll(root, v -> isA(v, "BaseTransientBottomBar$SnackbarBaseLayout"), v -> {
                if (seenSnackbars.add(v)) {
                    events.add("snackbar: " + texts(v));
                    recent.add("snackbar " + texts(v));
                }
            });
        }
    }

    void printEvents() {
        for (String event : events) {
            System.out.println("  " + event);
        }
        events.clear();
    }

    // ---- commands ---------------------------------------------------------------------------

    void screen() {
        Activity activity = top().activity;
        System.out.println("activity " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), 1);
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), 1);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastsSeen, toasts.size()), toasts.size())) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("toast "
                    + (text != null ? quote(text.toString()) : texts(toast.getView())));
        }
        toastsSeen = toasts.size();
        for (String seen : recent) {
            System.out.println(seen);
        }
        recent.clear();
    }

    void tap(String args) throws Exception {
        String[] words = args.trim().split("\\s+");
        View view = find(words[0], words.length > 1 ? Integer.parseInt(words[1]) : 1);
        if (!view.isEnabled()) {
            System.out.println("#" + words[0] + " is disabled: nothing happens");
            return;
        }
        view.performClick();
    }

    /** Taps the link over TEXT in view ID's text: the link's span, then the view, get the tap. */
    void link(String args) throws Exception {
        String[] words = args.trim().split("\\s+", 2);
        TextView view = (TextView) find(words[0], 1);
        String text = words.length > 1 ? words[1] : "";
        int at = view.getText().toString().indexOf(text);
        ClickableSpan link = null;
        if (at >= 0 && view.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) view.getText();
            for (ClickableSpan span : spanned.getSpans(at, at + text.length(), ClickableSpan.class)) {
                if (link == null && spanned.getSpanStart(span) <= at
                        && spanned.getSpanEnd(span) >= at + text.length()) {
                    link = span;
                }
            }
        }
        if (link == null) {
            throw new IllegalArgumentException("no link over \"" + text + "\" in #" + words[0]);
        }
        if (!view.isEnabled()) {
            System.out.println("#" + words[0] + " is disabled: nothing happens");
            return;
        }
        link.onClick(view);
        if (view.isClickable()) {
            view.performClick();
        }
    }

    void type(String args) throws Exception {
        String[] words = args.trim().split("\\s+", 2);
        View view = find(words[0], 1);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("#" + words[0] + " is not a text field");
        }
        EditText field = (EditText) view;
        field.requestFocus();
        // an edit of the field's text, as a keyboard makes it (which also takes down a shown error)
        field.getText().replace(0, field.getText().length(), words.length > 1 ? words[1] : "");
        field.setSelection(field.getText().length());
    }

    void back() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).onBackPressed();
        } else {
            top().activity.onBackPressed();
        }
    }

    /** Lets MS of clock time pass, in small steps of real time for the app's background work. */
    void waitFor(long ms) throws Exception {
        for (long passed = 0; passed < ms && !stack.isEmpty(); passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - passed)));
            sinceFrame += Math.min(10, ms - passed);
            if (sinceFrame >= 100) {
                sinceFrame = 0;
                sendFrame();
            }
            settle();
        }
    }

    /** Draws the current window, and any dialog over it, into a PNG file. */
    void shot(String args) throws Exception {
        View decor = top().activity.getWindow().getDecorView();
        Bitmap bitmap =
                Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f,
                    (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(args.trim())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        events.add("saved " + args.trim()
                + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Puts the phone at LAT LNG, for both the GPS and the network provider. */
    void location(String args) {
        String[] words = args.trim().split("\\s+");
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        for (String provider :
                new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(words[0]));
            location.setLongitude(Double.parseDouble(words[1]));
            location.setAccuracy(5f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm.simulateLocation(location);
        }
    }

    /** Starts an activity of the app by its class name (".ui.X": in the app's package), as the shell's am start does. */
    void start(String args) {
        String name = args.trim().startsWith(".") ? app.getPackageName() + args.trim() : args.trim();
        app.startActivity(new Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Puts the picture in FILE in front of the phone's camera (it stays there until the next). */
    void camera(String args) throws Exception {
        File file = new File(args.trim());
        cameraFrame = CameraFeed.toNv21(file);
        events.add("the camera sees " + file);
    }

    /** The camera screen on top, if it has opened the camera. */
    CameraPreviewFragment openCamera() {
        Activity top = topActivity();
        if (!(top instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraPreviewFragment && ((CameraPreviewFragment) f).camera != null) {
                return (CameraPreviewFragment) f;
            }
        }
        return null;
    }

    /** The host's part: the preview surface of a camera screen that opened the camera is ready. */
    void showPreview() {
        CameraPreviewFragment screen = openCamera();
        if (screen != null && screen.textureView.getSurfaceTextureListener() != null
                && previewsShown.add(screen)) {
            CameraFeed.surfaceReady((FragmentActivity) screen.getActivity());
        }
    }

    /** One preview frame of what the camera sees, to the camera screen's running preview. */
    void sendFrame() {
        CameraPreviewFragment screen = openCamera();
        if (cameraFrame != null && screen != null && screen.previewRunning) {
            shadowOf(screen.camera).invokePreviewCallback(cameraFrame.clone());
        }
    }

    /** Follows a link in the current WebView as a tap on it would. */
    void url(String args) {
        String url = args.trim();
        List<View> webViews = new ArrayList<>();
        for (View root : windows()) {
            findAll(root, v -> v instanceof WebView && v.isShown(), webViews::add);
        }
        if (webViews.isEmpty()) {
            throw new IllegalStateException("no WebView on screen");
        }
        WebView web = (WebView) webViews.get(webViews.size() - 1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, new Link(url))) {
            web.loadUrl(url);
        }
    }

    /** A main-frame GET that a user's tap started. */
    static final class Link implements WebResourceRequest {
        final Uri uri;

        Link(String url) {
            uri = Uri.parse(url);
        }

        @Override public Uri getUrl() { return uri; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    // ---- views ------------------------------------------------------------------------------

    /** The showing dialogs of the top activity, bottom first. */
    List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Activity owner = activityOf(dialog.getContext());
            // a dialog shown again after a dismiss is listed once per show
            if (dialog.isShowing() && (owner == null || owner == top().activity) && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The top activity's window, then its dialogs' windows. */
    List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) {
            roots.add(top().activity.getWindow().getDecorView());
            for (Dialog dialog : dialogs()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The Nth shown view with this id name, dialogs first. */
    View find(String idName, int nth) {
        List<View> found = new ArrayList<>();
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            findAll(root, v -> v.isShown() && idName.equals(idName(v)), found::add);
        }
        if (found.size() < nth) {
            throw new IllegalArgumentException(
                    "no view #" + idName + (nth > 1 ? " number " + nth : "") + " on screen");
        }
        return found.get(nth - 1);
    }

    static void findAll(View view, Predicate<View> test, Consumer<View> action) {
        if (test.test(view)) {
            action.accept(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), test, action);
            }
        }
    }

    void print(View view, int depth) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line =
                new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(' ').append(quote(text.getText().toString()));
            if (view instanceof EditText && text.length() == 0 && text.getHint() != null) {
                line.append(" hint=").append(quote(text.getHint().toString()));
            }
            if (text.getError() != null) {
                line.append(" error=").append(quote(text.getError().toString()));
            }
        } else if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view.getContentDescription() != null) {
            line.append(" desc=").append(quote(view.getContentDescription().toString()));
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        } else if (view instanceof CompoundButton) {
            line.append(" [unchecked]");
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    static String texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view != null) {
            findAll(view, v -> v instanceof TextView && v.isShown(),
                    v -> texts.add(((TextView) v).getText().toString()));
        }
        return quote(String.join(" | ", texts));
    }

    static String quote(String s) {
        return '"' + s.replace("\n", "\\n") + '"';
    }

    static boolean isA(View view, String classSuffix) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().endsWith(classSuffix)) {
                return true;
            }
        }
        return false;
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            s.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        return s.append(extras(intent)).toString();
    }

    static String extras(Intent intent) {
        if (intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return "";
        }
        List<String> pairs = new ArrayList<>();
        for (String key : intent.getExtras().keySet()) {
            pairs.add(key + "=" + intent.getExtras().get(key));
        }
        return " " + pairs;
    }
}
