package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import replacement.ReplacementServer;

/**
 * The start command's driver (README, "Start"): the host's part and nothing else. It starts the
 * replacement server, gives the device its storage (kept in target/device between starts) and its
 * location, launches the manifest's launcher activity under the manifest's application, runs the
 * main looper while the app works, starts the activities the app asks for (the one below pauses
 * and stops, and restarts and resumes when the top one finishes), relays the user's steps (-Dtaps,
 * in order: a tap, typing, a list row, the back key, a picture that another app hands back, a push
 * message that the push service delivers, a tap on the last notification), prints each toast,
 * SMS and notification that the phone gets and writes a PNG of each window that shows to
 * target/screens/. The user has allowed the permissions that the manifest asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    private static final Path DEVICE = Paths.get("target/device");
    private static final Path SCREENS = Paths.get("target/screens");
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int step;
    private int toasts;
    /** The intents handed to other apps, the last on top, with the activity that asked. */
    private final Deque<Intent> handedOut = new ArrayDeque<>();
    private final Deque<Activity> askedBy = new ArrayDeque<>();
    /** The codes that the SMS gateway has sent (the server's AccountApi.CODES), and the last one that the phone got. */
    private Map<String, String> codesSent = new HashMap<>();
    private String sms = "";
    /** The notifications that the phone has shown, and the last one. */
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
    private Notification posted;

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.telderex.sgztcm.qigong-dataDir");
        copy(DEVICE, data);
        Application app = RuntimeEnvironment.getApplication();
        Device.locate(39.8700, 116.3650);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        copy(SCREENS, null);
        Files.createDirectories(SCREENS);

        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens("start");
        settle();
        screens("started");
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.equals("back")) {
                back();
            } else if (step.startsWith("picture=")) {
                picture(new File(step.substring("picture=".length())));
            } else if (step.startsWith("push=")) {
                push(new File(step.substring("push=".length())));
            } else if (step.equals("notification")) {
                openNotification();
            } else if (step.contains("=")) {
                type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (step.contains("@")) {
                row(step.substring(0, step.indexOf('@')), Integer.parseInt(step.substring(step.indexOf('@') + 1)));
            } else if (!step.isEmpty()) {
                tap(step);
            } else {
                continue;
            }
            settle();
            screens(step.replaceAll("[^\\p{L}\\p{N}@.=-]", "_"));
        }
        QueuedWork.waitToFinish();
        copy(data, DEVICE);
    }

    /** Starts an activity over the top one, which pauses, then stops once the new one shows. */
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = running.isEmpty() ? null : running.get(running.size() - 1);
        if (below != null) {
            below.pause();
        }
        running.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
            below.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        System.out.println("started " + type.getSimpleName());
        printPages(running.get(running.size() - 1).get().getWindow().getDecorView());
    }

    /** The page that each web view in the window loaded (Robolectric's web view shows none). */
    private static void printPages(View view) {
        if (view instanceof WebView) {
            System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The resumed activity that the user sees: the top one, or the tab shown in a tab shell. */
    private Activity foreground() {
        Activity top = running.get(running.size() - 1).get();
        return top instanceof ActivityGroup ? ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity() : top;
    }

    /** Runs the main looper for 3 s of device time, starting what the app asks for and closing what it finishes. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int tick = 0; tick < 60; tick++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    launch(next);
                } else {
                    handedOut.push(next);
                    askedBy.push(foreground());
                    System.out.println("handed to another app: " + next);
                }
            }
            for (int i = running.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = running.get(i);
                if (controller.get().isFinishing()) {
                    running.remove(i);
                    if (i == running.size()) {
                        controller.pause();
                        if (i > 0) {
                            running.get(i - 1).get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                            running.get(i - 1).restart().resume();
                        }
                        controller.stop();
                    }
                    controller.destroy();
                }
            }
            // a toast shown again within the same 50 ms shows only its last text
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (shown.add(notification)) {
                    posted = notification;
                    System.out.println("notification: " + notification.tickerText);
                }
            }
        }
        receiveSms();
    }

    /** The phone gets each code that the SMS gateway has sent since it last looked. */
    private void receiveSms() throws ReflectiveOperationException {
        Field field = Class.forName("replacement.AccountApi").getDeclaredField("CODES");
        field.setAccessible(true);
        Map<?, ?> codes = (Map<?, ?>) field.get(null);
        Map<String, String> sent = new HashMap<>();
        synchronized (codes) {
            codes.forEach((mobile, code) -> sent.put((String) mobile, (String) code));
        }
        sent.forEach((mobile, code) -> {
            if (!code.equals(codesSent.get(mobile))) {
                sms = code;
                System.out.println("sms to " + mobile + ": " + code);
            }
        });
        codesSent = sent;
    }

    /** The topmost shown view with that id name, or else with that text. */
    private View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = windows.length - 1; i >= 0; i--) {
            View view = find(WindowManagerGlobal.getInstance().getRootView(windows[i]), id, name);
            if (view != null) {
                return view;
            }
        }
        System.out.println("no " + name + " on the screen");
        return null;
    }

    /** Looks through the whole window, into the windows of a tab shell's tabs too (findViewById stops at them). */
    private static View find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user's tap on a view (by id name or by its text): it reaches the row or clickable view around it. */
    private void tap(String name) {
        for (View view = find(name); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                System.out.println("tap " + name + " (row " + position + ")");
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.isClickable()) {
                System.out.println("tap " + name);
                view.performClick();
                return;
            }
        }
    }

    /** The user types text into the field with that id name, in place of what it held ("#sms": the code in the last SMS). */
    private void type(String name, String text) {
        View field = find(name);
        text = text.equals("#sms") ? sms : text;
        if (field instanceof TextView) {
            System.out.println("type " + name + ": " + text);
            field.requestFocus();
            ((TextView) field).setText(text);
        }
    }

    /** The user's tap on row N (as the list counts its rows, headers included) of the list with that id name. */
    private void row(String name, int position) {
        View view = find(name);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("tap " + name + " row " + position);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
    }

    /** The back key, pressed and released on the topmost window. */
    private void back() {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = windows.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(windows[i]);
            if (root.isShown()) {
                System.out.println("back");
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
        }
    }

    /**
     * The other app that was last handed an intent answers it with a picture, as a camera (written
     * to the file it was asked to write), a crop screen (the bitmap in "data", at the size asked
     * for) or a gallery or file chooser (the picture's file address) would.
     */
    private void picture(File picture) throws IOException {
        if (handedOut.isEmpty()) {
            System.out.println("no other app was asked for a picture");
            return;
        }
        Intent asked = handedOut.pop();
        Activity asker = askedBy.pop();
        Intent answer = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Files.copy(picture.toPath(), Paths.get(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
        } else if ("com.android.camera.action.CROP".equals(asked.getAction())) {
            byte[] png = Files.readAllBytes(picture.toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            answer.putExtra("data", Bitmap.createScaledBitmap(bitmap, asked.getIntExtra("outputX", bitmap.getWidth()), asked.getIntExtra("outputY", bitmap.getHeight()), true));
        } else {
            answer.setData(Uri.fromFile(picture.getAbsoluteFile()));
        }
        System.out.println("picture " + picture + " for " + asked.getAction());
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /** The push service delivers a pass-through message (the file's JSON) to the app, as its broadcast does. */
    private void push(File message) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("push " + message);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION + "MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_string", new String(Files.readAllBytes(message.toPath()), StandardCharsets.UTF_8)));
    }

    /** The user taps the last notification that the phone showed: its content intent is sent. */
    private void openNotification() throws PendingIntent.CanceledException {
        if (posted == null) {
            System.out.println("no notification was shown");
            return;
        }
        System.out.println("tap notification " + posted.tickerText);
        posted.contentIntent.send();
    }

    private void screens(String name) throws IOException {
        step++;
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = 0; i < windows.length; i++) {
            View root = WindowManagerGlobal.getInstance().getRootView(windows[i]);
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = SCREENS.resolve(String.format("%02d-%s-%d.png", step, name, i)).toFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen " + file);
            }
        }
    }

    /** Copies a folder's files into another (a null target deletes them). */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                if (to == null) {
                    Files.delete(file);
                } else if (Files.isRegularFile(file)) {
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
