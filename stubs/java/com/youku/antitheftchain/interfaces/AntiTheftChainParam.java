// Stands in for the anti-theft chain SDK's parameters of a ckey: the video and kind besides the
// request's identity.
package com.youku.antitheftchain.interfaces;

public class AntiTheftChainParam extends AntiTheftParams {
    public int type;
    public String vid;

    public void setType(int v) { type = v; }
    public void setVid(String v) { vid = v; }
}
