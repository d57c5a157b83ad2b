/*
 * Walks the login screen, opened from the mine tab, through its checks and outcomes against the
 * replacement server. It covers mobile and SMS-code login with the resend count-down, user-name
 * and password login, and registration of a new mobile. Each check taps a button through
 * MineScreens.tap, which returns the latest toast, and the SMS code is read back from the server.
 * A successful login or registration finishes the login screen, and resuming the paused mine tab
 * then shows the signed-in user.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import host.Device;

/** Login (by user name and password, by mobile and SMS code) and registration, from the mine tab. */
public class LoginRegisterActivityTest extends MineScreens {

    /** The mine tab, tapped while no one is signed in: it opens the login screen. */
    private LoginRegisterActivity loginFromMineTab(ActivityController<MineIndexActivity> mine) throws Exception {
        assertEquals("登录", text(mine.get(), R.id.iv_ulable));
        // Tapping the avatar while signed out shows this toast and starts the login screen. The
        // mine tab is paused because the new screen covers it, and idling the main looper runs the
        // work the login screen posts during setup.
        assertEquals("您还没有登录，请先登录！", tap(mine.get(), R.id.iv_userinfo));
        mine.pause();
        LoginRegisterActivity login = opened(LoginRegisterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void loginByMobileAndSmsCodeWithItsCountDown() throws Exception {
        ActivityController<MineIndexActivity> mine = mineTab();
        LoginRegisterActivity login = loginFromMineTab(mine);

        // Empty fields are reported one at a time, mobile first, before any request is made.
        assertEquals("手机号不能为空", tap(login, R.id.btn_login));
        type(login, R.id.et_user_mobile, "1390013900");
        // A ten-digit mobile is refused when a code is requested.
        assertEquals("请填写正确的手机号", tap(login, R.id.btn_get_verification_code));
        type(login, R.id.et_user_mobile, "13900139000");
        assertEquals("验证码不能为空", tap(login, R.id.btn_login));

        login.findViewById(R.id.btn_get_verification_code).performClick();
        // The button disables once the code request succeeds, and its count-down starts from 60.
        // One second of main-looper time lowers the label to 59.
        Device.until(() -> !login.findViewById(R.id.btn_get_verification_code).isEnabled());
        assertEquals("60秒后重新获取", text(login, R.id.btn_get_verification_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", text(login, R.id.btn_get_verification_code));

        String code = smsCode("13900139000");
        // Types a six-digit code that cannot match the real one: if the server's code happens to
        // equal the first candidate, the other candidate is used.
        type(login, R.id.et_verification_code, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", tap(login, R.id.btn_login));
        type(login, R.id.et_verification_code, code);
        // tap also returns when the screen finishes, so success is checked through isFinishing
        // rather than a toast.
        tap(login, R.id.btn_login);
        assertTrue(login.isFinishing());

        mine.resume();
        // The mobile belongs to the lisi account, so that name is shown.
        assertEquals("lisi", text(mine.get(), R.id.iv_ulable));
        // The one second already idled plus these 59 completes the 60-second count-down. That
        // re-enables the button and restores its label, even on the finishing screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(login.findViewById(R.id.btn_get_verification_code).isEnabled());
        assertEquals("获取验证码", text(login, R.id.btn_get_verification_code));
    }

    @Test
    public void loginByUserNameAndPassword() throws Exception {
        ActivityController<MineIndexActivity> mine = mineTab();
        LoginRegisterActivity login = loginFromMineTab(mine);
        login.findViewById(R.id.tv_login_type_username).performClick();

        assertEquals("用户名不能为空", tap(login, R.id.btn_login));
        type(login, R.id.et_userid, "zhangsan");
        assertEquals("密码不能为空", tap(login, R.id.btn_login));
        type(login, R.id.et_passwd, "654321");
        assertEquals("用户名或密码错误", tap(login, R.id.btn_login));
        type(login, R.id.et_passwd, "123456");
        tap(login, R.id.btn_login);
        assertTrue(login.isFinishing());

        mine.resume();
        assertEquals("zha*gsan", text(mine.get(), R.id.iv_ulable));
        // The user-name login also stores the leader flag, which is 1 for this account.
        assertEquals(1, SharedManager.userConfig.getInt("user_isleader", 0));
    }

    @Test
    public void registerSignsTheNewMobileIn() throws Exception {
        ActivityController<MineIndexActivity> mine = mineTab();
        LoginRegisterActivity login = loginFromMineTab(mine);
        login.findViewById(R.id.tv_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("密码不能为空", tap(login, R.id.btn_submit));
        type(login, R.id.et_password, "abcd");
        type(login, R.id.et_mobile, "13800138000");
        // A mobile that is already registered is refused before any code is checked, and the
        // screen stays open.
        assertEquals("该手机号已注册", tap(login, R.id.btn_submit));
        assertFalse(login.isFinishing());

        type(login, R.id.et_mobile, "15000000001");
        login.findViewById(R.id.btn_get_verification_code).performClick();
        Device.until(() -> !login.findViewById(R.id.btn_get_verification_code).isEnabled());
        // With no code typed, the submit fails with the code error.
        assertEquals("验证码错误", tap(login, R.id.btn_submit));
        type(login, R.id.et_verification_code, smsCode("15000000001"));
        assertEquals("注册成功", tap(login, R.id.btn_submit));
        assertTrue(login.isFinishing());
        mine.resume();
        // A new account shows its mobile with the middle four digits masked.
        assertEquals("150****0001", text(mine.get(), R.id.iv_ulable));
        // The new password also works through the same login path the app uses.
        assertTrue(signIn("15000000001", "abcd"));
    }
}
