/*
 * Robolectric test for UpdateCertificateActivity. For each of the four button and image pairs, it
 * picks a source in the dialog and answers the started activity with a generated picture. It then
 * waits until the upload stores an address in SharedManager.userConfig under user_picture1 through
 * user_picture4. Pictures 1 and 2 come from the album, and pictures 3 and 4 from the camera.
 * Afterwards, each stored address is fetched from the server and compared byte for byte with the
 * file the activity wrote to the cache before sending.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.FileUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.Device;
import replacement.ReplacementServer;

/** Talent certificates: four pictures from the album or the camera, uploaded and kept. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCertificateActivityTest {

    /**
     * The two arrays pair by index. The loop counts from 1 to 4, so both are read at i - 1.
     */
    private static final int[] BUTTONS = {R.id.button, R.id.button2, R.id.button3, R.id.button4};
    private static final int[] IMAGES = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4};

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /** A picture the user took or picked, written where the picker puts it. */
    private static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void fourCertificatesUploadAndTheirAddressesAreKept() throws Exception {
        Users.leader();
        UpdateCertificateActivity screen = Robolectric.buildActivity(UpdateCertificateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateCertificateActivity.class)).setup().get();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 1; i <= 4; i++) {
            screen.findViewById(BUTTONS[i - 1]).performClick();
            // Pictures 1 and 2 take the album branch, and pictures 3 and 4 take the camera branch.
            boolean camera = i > 2;
            // Dialog item 0 leads to the capture action and item 1 to the pick action, as the
            // assertions on the started intent confirm.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            Intent result = null;
            if (camera) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
                // For the camera, the picture is written to the EXTRA_OUTPUT path the activity
                // chose, and the result carries no data.
                picture(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), colors[i - 1]);
            } else {
                assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
                File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + i + ".png"), colors[i - 1]);
                // For the album, the result's data is the Uri of the picked file.
                result = new Intent().setData(Uri.fromFile(picked));
            }
            // The result is delivered with the same request intent the activity started.
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
            String key = "user_picture" + i;
            // The stored address marks the end of the upload, after which the success toast and
            // the bitmap in the image view are checked.
            Device.until(() -> SharedManager.userConfig.contains(key));
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
            assertTrue(((ImageView) screen.findViewById(IMAGES[i - 1])).getDrawable() instanceof BitmapDrawable);
        }

        for (int i = 1; i <= 4; i++) {
            String address = SharedManager.userConfig.getString("user_picture" + i, "");
            // The address is passed as the failure message, so a wrong address shows up in the
            // report.
            assertTrue(address, address.startsWith("http://store.example/ren/1/"));
            try (InputStream stored = new URL(address).openStream()) {
                // The sitecertificatephoto file numbered i in the cache is what the activity sent.
                // Equal bytes show that the server kept the upload whole.
                byte[] sent = Files.readAllBytes(new File(FileUtil.getCachePath() + "sitecertificatephoto" + i + ".jpg").toPath());
                assertArrayEquals(sent, readAll(stored));
            }
        }
    }

    /**
     * Reads until read returns -1 at the end of the stream. The condition is > 0, so the loop also
     * stops on -1.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
