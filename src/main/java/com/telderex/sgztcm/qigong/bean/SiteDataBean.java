/*
 * Holds one site record parsed from JSON, with contact details and map coordinates read from keys
 * of the same names. Missing string keys become empty strings and a missing id becomes 0.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteDataBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String areacode;
    public String leader;
    public String phone;
    public String address;
    /**
     * Boxed doubles are null only after the no-argument constructor or a null JSON object;
     * optDouble yields NaN for a missing or non-numeric key, so a parsed site without coordinates
     * holds NaN, not null.
     */
    public Double map_x;
    public Double map_y;
    public String picture;
    public String brief;
    public String create_time;
    public String create_ip;

    public SiteDataBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            areacode = jsonObject.optString("areacode");
            leader = jsonObject.optString("leader");
            phone = jsonObject.optString("phone");
            address = jsonObject.optString("address");
            map_x = jsonObject.optDouble("map_x");
            map_y = jsonObject.optDouble("map_y");
            picture = jsonObject.optString("picture");
            brief = jsonObject.optString("brief");
            create_time = jsonObject.optString("create_time");
            create_ip = jsonObject.optString("create_ip");
        }
    }

    public SiteDataBean()
    {

    }
}
