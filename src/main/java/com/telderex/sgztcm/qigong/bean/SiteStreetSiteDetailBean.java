/*
 * Holds one detail entry for a site, a note and photo tied to a site id, parsed from JSON keys of
 * the same names. siteid is kept as a string, not a number; missing keys give empty strings and a
 * 0 id.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteStreetSiteDetailBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String note;
    public String photo;
    public String siteid;
    public String create_time;
    public String create_ip;

    public SiteStreetSiteDetailBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            note = jsonObject.optString("note");
            photo = jsonObject.optString("photo");
            siteid = jsonObject.optString("siteid");
            create_time = jsonObject.optString("create_time");
            create_ip = jsonObject.optString("create_ip");
        }
    }

    public SiteStreetSiteDetailBean()
    {

    }
}
