// Stands in for the anti-theft chain SDK's parameters; the UPS client sends their ckey.
package com.youku.antitheftchain.interfaces;

import android.content.Context;

public class AntiTheftParams {
    public String utid, ccode, clientIp, clientTs, ckey;
    public int serverEnv;
    public Context context;
    public AntiTheftChainClientType clientType;

    public void setUtid(String v) { utid = v; }
    public void setServerEnv(int v) { serverEnv = v; }
    public void setContext(Context v) { context = v; }
    public void setCcode(String v) { ccode = v; }
    public void setClientType(AntiTheftChainClientType v) { clientType = v; }
    public void setClientIp(String v) { clientIp = v; }
    public void setClientTs(String v) { clientTs = v; }
    public void setCkey(String v) { ckey = v; }
}
