/*
 * Holds one street-level entry with distance, leader and contact fields parsed from JSON keys of
 * the same names; missing keys give empty strings and zero ids.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteDistrictStreetBean implements Serializable
{
    /**
     * The constructors leave this false; it is never read from JSON and changes only when other
     * code sets it.
     */
    public boolean isDistrictInfoFlag = false;
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String distance;
    public long leaderid;
    public String leader;
    public String phone;
    public String address;
    public String brief;
    public String amount;

    public SiteDistrictStreetBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            distance = jsonObject.optString("distance");
            leaderid = jsonObject.optLong("leaderid");
            leader = jsonObject.optString("leader");
            phone = jsonObject.optString("phone");
            address = jsonObject.optString("address");
            brief = jsonObject.optString("brief");
            amount = jsonObject.optString("amount");
        }
    }

    public SiteDistrictStreetBean()
    {

    }
}
