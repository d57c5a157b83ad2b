package com.taobao.tao.log;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The recording config (switch, level, per-module levels, end time), kept in the default
 * SharedPreferences by the recording command, and the cipher of the log records: AES/CBC/PKCS5
 * keyed with the first 16 bytes of the SHA-256 of the app's log secret, a fresh 16-byte IV
 * heading each record's ciphertext.
 */
public class LogEncryptor {
    private volatile boolean destroy = false;
    private volatile boolean enabled;
    private volatile LogLevel level;
    private volatile Map<String, LogLevel> modules;
    private volatile long endTime;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    LogEncryptor(String secret, SharedPreferences prefs) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(Charset.forName("UTF-8")));
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Until a recording command says otherwise, INFO and above are recorded with no end.
        enabled = prefs.getBoolean("tlog_switch", true);
        level = LogFileUtils.parseLogLevel(prefs.getString("tlog_level", "INFO"));
        modules = LogFileUtils.parseLevelConfig(prefs.getString("tlog_module", ""));
        endTime = prefs.getLong("tlog_endtime", -1);
    }

    /**
     * A module's own level, when the tag names one, stands before the general level. Nothing
     * passes once the end time is over.
     */
    public boolean shouldLog(LogLevel recordLevel, String tag) {
        if (destroy || !enabled || (endTime > 0 && System.currentTimeMillis() > endTime)) {
            return false;
        }
        Map<String, LogLevel> moduleLevels = modules;
        LogLevel limit = moduleLevels != null && tag != null && moduleLevels.containsKey(tag.toLowerCase())
                ? moduleLevels.get(tag.toLowerCase()) : level;
        return recordLevel.getIndex() <= limit.getIndex();
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    public void setSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(String level) {
        this.level = LogFileUtils.parseLogLevel(level);
    }

    public void setModules(Map<String, LogLevel> modules) {
        this.modules = modules;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Object getModulesJson(Object fallback) {
        return modules == null ? fallback : JSON.toJSON(modules);
    }

    /**
     * The IV followed by the ciphertext, or null if the cipher fails.
     */
    public byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] record = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, record, iv.length, body.length);
            return record;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
