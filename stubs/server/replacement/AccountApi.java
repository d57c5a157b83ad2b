/*
 * Handles the account methods of the app's server from data.json's users array, registering each
 * handler by name in AppApi.methods. Sign-in tokens live only in a static in-memory map that
 * nothing here ever prunes, so a token lasts until the process stops.
 */
package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Accounts: registration, the two logins, SMS codes, the user's profile, password and avatar. */
class AccountApi {

    /** The last code sent to each mobile, as the SMS gateway would have sent it (read by the phone: lock it to look through it). */
    static final Map<String, String> CODES = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, JSONObject> TOKENS = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONArray users;

    AccountApi(AppApi api) {
        users = api.data.getJSONArray("users");
        api.methods.put("passport.register", this::register);
        api.methods.put("passport.login", this::login);
        api.methods.put("passport.loginx", this::loginByCode);
        api.methods.put("passport.sendIdentifyCode", this::sendCode);
        api.methods.put("user.userInfo", this::userInfo);
        api.methods.put("user.updateUserInfo", this::updateUserInfo);
        api.methods.put("user.updatePassword", this::updatePassword);
        api.methods.put("user.updateUserImage", request -> {
            JSONObject user = user(request);
            byte[] picture = request.files.get("picture");
            if (user == null || picture == null) {
                return AppApi.fail(user == null ? "请先登录" : "没有图片");
            }
            user.put("picture", api.store("avatar/" + user.getString("id"), picture));
            JSONObject data = new JSONObject();
            data.put("picture", user.getString("picture"));
            return AppApi.ok(data);
        });
    }

    /** The user that a request's token belongs to, or null. */
    static JSONObject user(ReplacementServer.Request request) {
        String token = request.param("token");
        return token == null ? null : TOKENS.get(token);
    }

    private JSONObject find(String key, String value) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value != null && !value.isEmpty() && value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject signIn(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user);
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        data.put("username", user.getString("username"));
        data.put("password", user.getString("password"));
        data.put("mobile", user.getString("mobile"));
        data.put("picture", user.getString("picture"));
        data.put("isleader", user.getIntValue("isleader"));
        return AppApi.ok(data);
    }

    private static JSONObject refused(String message) {
        JSONObject reply = AppApi.fail(message);
        JSONObject detail = new JSONObject();
        detail.put("status", 1);
        reply.put("detail", detail);
        return reply;
    }

    private Object register(ReplacementServer.Request request) {
        String mobile = request.param("mobile");
        String password = request.param("password");
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            return AppApi.fail("手机号和密码不能为空");
        }
        if (find("mobile", mobile) != null || find("username", mobile) != null) {
            return AppApi.fail("该手机号已注册");
        }
        String code = request.param("identifyingCode");
        if (code == null || !code.equals(CODES.get(mobile))) {
            return AppApi.fail("验证码错误");
        }
        CODES.remove(mobile);
        JSONObject user = new JSONObject(true);
        user.put("id", users.size() + 1);
        user.put("username", mobile);
        user.put("password", password);
        user.put("mobile", mobile);
        user.put("picture", "");
        user.put("isleader", 0);
        users.add(user);
        return signIn(user);
    }

    private Object login(ReplacementServer.Request request) {
        JSONObject user = find("username", request.param("username"));
        if (user == null || !user.getString("password").equals(request.param("password"))) {
            return refused("用户名或密码错误");
        }
        return signIn(user);
    }

    private Object loginByCode(ReplacementServer.Request request) {
        String mobile = request.param("mobile");
        String code = request.param("identifyingCode");
        JSONObject user = find("mobile", mobile);
        if (user == null || code == null || !code.equals(CODES.get(mobile))) {
            return refused("验证码错误");
        }
        CODES.remove(mobile);
        return signIn(user);
    }

    private Object sendCode(ReplacementServer.Request request) {
        String mobile = request.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return AppApi.fail("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        CODES.put(mobile, code);
        // The code is only printed to standard output and no SMS goes out, so the person running
        // the server has to read it there and enter it on the phone.
        System.out.println("SMS code for " + mobile + ": " + code);
        return AppApi.ok(null);
    }

    private Object userInfo(ReplacementServer.Request request) {
        JSONObject user = user(request);
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        JSONObject data = new JSONObject(true);
        for (String key : new String[] {"username", "picture", "realname", "sex", "email", "mobile", "qq", "birthday"}) {
            data.put(key, user.getString(key) == null ? "" : user.getString(key));
        }
        data.put("isleader", user.getIntValue("isleader"));
        return AppApi.ok(data);
    }

    /** The profile's own fields; user name, mobile and password stay as they are. */
    private Object updateUserInfo(ReplacementServer.Request request) {
        JSONObject user = user(request);
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        user.put("realname", request.param("real_name"));
        for (String key : new String[] {"sex", "birthday", "email", "qq"}) {
            user.put(key, request.param(key));
        }
        return AppApi.ok(new JSONObject());
    }

    /** A new password, with the code sent to the user's mobile; the reply signs the user in again. */
    private Object updatePassword(ReplacementServer.Request request) {
        JSONObject user = user(request);
        String password = request.param("password_new");
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        if (password == null || password.isEmpty() || !password.equals(request.param("password_new2"))) {
            return AppApi.fail("两次输入的密码不一致");
        }
        if (!String.valueOf(request.param("verification_code")).equals(CODES.get(user.getString("mobile")))) {
            return AppApi.fail("验证码错误");
        }
        CODES.remove(user.getString("mobile"));
        user.put("password", password);
        return signIn(user);
    }
}
