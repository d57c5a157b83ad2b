// Stands in for the native player's error message: its "key=value;..." text read into the fields
// the statistics use (the CDN's IP as a packed int, the URL, via, the connection list and times).
package com.youku.uplayer;

public class PlayerErrorMsg {
    public String IP;
    public String URL;
    public String via;
    public String connList;
    public String KTime;
    public String CDNTime;

    public static PlayerErrorMsg creat(String text) {
        PlayerErrorMsg msg = new PlayerErrorMsg();
        for (String pair : text.split(";")) {
            String[] kv = pair.split("=", 2);
            String v = kv.length == 2 ? kv[1] : null;
            switch (kv[0]) {
                case "IP": msg.IP = v; break;
                case "URL": msg.URL = v; break;
                case "via": msg.via = v; break;
                case "connList": msg.connList = v; break;
                case "KTime": msg.KTime = v; break;
                case "CDNTime": msg.CDNTime = v; break;
            }
        }
        return msg;
    }
}
