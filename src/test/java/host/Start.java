package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import replacement.ReplacementServer;

/**
 * The start command's driver (README, "Start"): the host's part and nothing else. It starts the
 * replacement server, gives the device its storage (kept in target/device between starts) and its
 * location, launches the manifest's launcher activity under the manifest's application, runs the
 * main looper while the app works, starts the activities the app asks for, relays the user's taps
 * (-Dtaps, view id names, in order) and writes a PNG of each window that shows to target/screens/.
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
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.telderex.sgztcm.qigong-dataDir");
        copy(DEVICE, data);
        Application app = RuntimeEnvironment.getApplication();
        Device.locate(39.8700, 116.3650);
        copy(SCREENS, null);
        Files.createDirectories(SCREENS);

        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens("start");
        settle();
        screens("started");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                tap(app.getResources().getIdentifier(tap.trim(), "id", app.getPackageName()), tap.trim());
                settle();
                screens(tap.trim());
            }
        }
        QueuedWork.waitToFinish();
        copy(data, DEVICE);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        running.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("started " + type.getSimpleName());
    }

    /** Runs the main looper for 3 s of device time, starting what the app asks for and closing what it finishes. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    launch(next);
                } else {
                    System.out.println("handed to another app: " + next);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    running.remove(controller);
                }
            }
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** The user's tap on the topmost shown view with that id. */
    private void tap(int id, String name) {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = windows.length - 1; i >= 0; i--) {
            View view = WindowManagerGlobal.getInstance().getRootView(windows[i]).findViewById(id);
            if (id != 0 && view != null && view.isShown()) {
                System.out.println("tap " + name);
                view.performClick();
                return;
            }
        }
        System.out.println("no " + name + " on the screen");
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
