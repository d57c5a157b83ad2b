// Stands in for the anti-theft chain SDK (a security service): the ckey is a plain encoding of the
// request's identity, made only once the SDK has a context.
package com.youku.antitheftchain.interfaces;

import android.util.Base64;

import com.youku.antitheftchain.exception.AntiTheftChainException;

public class AntiTheftChain {
    private static final AntiTheftChain instance = new AntiTheftChain();

    public static AntiTheftChain getInstance() {
        return instance;
    }

    public String getCkey(AntiTheftChainParam p) throws AntiTheftChainException {
        if (p.context == null) {
            throw new AntiTheftChainException("no context");
        }
        String text = p.type + "|" + p.clientType + "|" + p.vid + "|" + p.ccode + "|" + p.clientIp + "|" + p.clientTs + "|" + p.utid;
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
