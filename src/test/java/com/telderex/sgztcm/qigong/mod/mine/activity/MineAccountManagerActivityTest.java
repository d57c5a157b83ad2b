/*
 * Exercises the account screens reached by tapping the signed-in avatar on the mine tab. It covers
 * profile display and editing, a profile request whose reply carries no data, a password change
 * followed by a fresh sign-in at the next start, and an avatar picked from the album, cropped,
 * uploaded and shown. Each test signs in first through MineScreens.signIn, opens screens through
 * the intents the app started, and reads server-side results from ReplacementServer.data.
 * MineScreens restores the lisi record after each test, so edits made here do not reach the next
 * test.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.MainTabsActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Device;

/** The account screens that the mine tab's avatar opens: profile, password and the avatar itself. */
public class MineAccountManagerActivityTest extends MineScreens {

    /**
     * Tapping the avatar while signed in opens the account manager instead of the login screen.
     * opened checks the started intent's class and builds that screen from it.
     */
    private MineAccountManagerActivity accountManager(ActivityController<MineIndexActivity> mine) throws Exception {
        mine.get().findViewById(R.id.iv_userinfo).performClick();
        return opened(MineAccountManagerActivity.class);
    }

    /**
     * A non-empty birthday is the sign that the profile has loaded from the server.
     */
    private MineUserInfoActivity profile(Activity accountManager) throws Exception {
        accountManager.findViewById(R.id.rl_change_userinfo).performClick();
        MineUserInfoActivity profile = opened(MineUserInfoActivity.class);
        Device.until(() -> text(profile, R.id.tv_birthday).length() > 0);
        return profile;
    }

    @Test
    public void profileIsShownEditedAndShownAgain() throws Exception {
        signIn("lisi", "123456");
        MineAccountManagerActivity accountManager = accountManager(mineTab());
        MineUserInfoActivity profile = profile(accountManager);
        assertEquals("李四", text(profile, R.id.et_real_name));
        assertEquals("lisi", text(profile, R.id.et_user_name));
        // The second radio button is the one checked for this record's gender.
        assertEquals(R.id.radiobt2, ((RadioGroup) profile.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals("1958-11-3", text(profile, R.id.tv_birthday));
        assertEquals("lisi@example.com", text(profile, R.id.et_email));
        assertEquals("13900139000", text(profile, R.id.et_mobile));
        assertEquals("10002", text(profile, R.id.et_qq));

        type(profile, R.id.et_real_name, "李思");
        ((RadioGroup) profile.findViewById(R.id.rg_gender)).check(R.id.radiobt1);
        profile.findViewById(R.id.tv_birthday).performClick();
        // The birthday tap shows a date picker whose month is zero-based: month 0 shows as month
        // 1, without zero padding.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1959, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1959-1-2", text(profile, R.id.tv_birthday));
        type(profile, R.id.et_email, "lisi@qigong.example");
        type(profile, R.id.et_qq, "20002");
        // Submitting saves the edits and finishes the screen.
        assertEquals("更新成功！", tap(profile, R.id.btn_submit));
        assertTrue(profile.isFinishing());

        // Reopening the profile loads it from the server again, so the new values prove the update
        // was stored. The untouched mobile stays as it was.
        MineUserInfoActivity again = profile(accountManager);
        assertEquals("李思", text(again, R.id.et_real_name));
        assertEquals(R.id.radiobt1, ((RadioGroup) again.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals("1959-1-2", text(again, R.id.tv_birthday));
        assertEquals("lisi@qigong.example", text(again, R.id.et_email));
        assertEquals("20002", text(again, R.id.et_qq));
        assertEquals("13900139000", text(again, R.id.et_mobile));
    }

    @Test
    public void profileWithoutABirthdayIsShownAndHandsItsMobileOn() throws Exception {
        // Blanks the birthday on the server record. The @After in MineScreens puts the lisi record
        // back afterwards.
        user("lisi").put("birthday", "");
        signIn("lisi", "123456");
        MineUserInfoActivity profile = profile(accountManager(mineTab()));
        assertEquals("李四", text(profile, R.id.et_real_name));
        profile.findViewById(R.id.tv_password).performClick();
        // Opening the password screen from the profile passes the loaded mobile as the phone
        // extra.
        assertEquals("13900139000", shadowOf(app).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void profileReplyWithoutDataSaysSo() throws Exception {
        signIn("lisi", "123456");
        MineAccountManagerActivity accountManager = accountManager(mineTab());
        // BASE_URL is a shared static. Rewriting it sends the profile request to site.getMySite
        // with this token, and the finally block restores it so later requests use the normal API.
        String api = BaseNetApi.BASE_URL;
        // site.getMySite answers lisi, who has no site, with a success and no data
        BaseNetApi.BASE_URL = api + "site.getMySite?token=" + SharedManager.userConfig.getString("user_token", "") + "&x=";
        try {
            ShadowToast.reset();
            accountManager.findViewById(R.id.rl_change_userinfo).performClick();
            // The profile screen is opened with its started intent, and its load ends in this
            // toast rather than filled fields.
            opened(MineUserInfoActivity.class);
            Device.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("用户信息获取失败", ShadowToast.getTextOfLatestToast());
        } finally {
            BaseNetApi.BASE_URL = api;
        }
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        signIn("lisi", "123456");
        MineAccountManagerActivity accountManager = accountManager(mineTab());
        accountManager.findViewById(R.id.rl_change_pwd).performClick();
        ChangePasswordActivity change = opened(ChangePasswordActivity.class);

        // A disabled code button means the code request went out, so the server now holds a code
        // for the account's mobile.
        change.findViewById(R.id.btn_get_verification_code).performClick();
        Device.until(() -> !change.findViewById(R.id.btn_get_verification_code).isEnabled());
        type(change, R.id.et_new_password, "654321");
        type(change, R.id.et_new_password_confirm, "65432");
        // A mismatched confirmation is refused before the code is checked.
        assertEquals("新密码与确定密码不一致！", tap(change, R.id.btn_submit));
        type(change, R.id.et_new_password_confirm, "654321");
        type(change, R.id.et_verification_code, "x");
        assertEquals("验证码错误", tap(change, R.id.btn_submit));
        type(change, R.id.et_verification_code, smsCode("13900139000"));
        assertEquals("密码更新成功！", tap(change, R.id.btn_submit));
        assertTrue(change.isFinishing());

        // the next start signs the user in again with what was saved
        String token = SharedManager.userConfig.getString("user_token", "");
        // Starting the shell signs in again with the stored credentials. The poll waits for a
        // token different from the one saved before, and an absent key counts as unchanged.
        Robolectric.buildActivity(MainTabsActivity.class).setup();
        Device.until(() -> !token.equals(SharedManager.userConfig.getString("user_token", token)));
        assertNotEquals("", SharedManager.userConfig.getString("user_token", ""));
        // signIn reports false when the login leaves no token stored. So the old password no
        // longer works and the new one does.
        assertFalse(signIn("lisi", "123456"));
        assertTrue(signIn("lisi", "654321"));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShownOnTheMineTab() throws Exception {
        signIn("lisi", "123456");
        ActivityController<MineIndexActivity> mine = mineTab();
        MineAccountManagerActivity accountManager = accountManager(mine);
        // Pausing the mine tab lets its later resume reread the stored thumbnail.
        mine.pause();
        accountManager.findViewById(R.id.rl_avatar).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second item of the source dialog chooses the album.
        shadowOf(source).clickOnItem(1);

        ShadowActivity screen = shadowOf(accountManager);
        Intent album = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The pick result hands back a media URI. The screen passes that URI on to a crop request
        // with a 120-pixel output width.
        screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        assertEquals(120, crop.intent.getIntExtra("outputX", 0));
        // The crop result is delivered twice: first with only return-data set, then with a 120 by
        // 120 bitmap under data, matching the requested output size.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("return-data", true));
        screen.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        // The upload sets the picture on the server record and, once the reply is handled, the
        // stored thumbnail URL. The two must be the same address.
        Device.until(() -> !user("lisi").getString("picture").isEmpty());
        Device.until(() -> SharedManager.userConfig.getString("user_thumb", "").startsWith("http"));
        String picture = user("lisi").getString("picture");
        assertEquals(picture, SharedManager.userConfig.getString("user_thumb", ""));

        mine.resume();
        ImageView avatar = (ImageView) mine.get().findViewById(R.id.iv_userinfo);
        // ImageLoader decodes in the background. Once its memory cache holds the picture, idling
        // the main looper lets the display step set it on the avatar, which must then show that
        // same cached bitmap.
        Device.until(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        List<Bitmap> shown = MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache());
        assertEquals(shown.get(0), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }
}
