/*
 * Holds one site as listed under a street: the SiteDataBean fields plus record number, distance,
 * amount and training time, all parsed from JSON keys of the same names. Missing strings become
 * empty, a missing id becomes 0, and a null object leaves all fields at their defaults.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteStreetSiteBean implements Serializable
{
    /**
     * Set by neither constructor; every new instance starts false and only other code changes it.
     */
    public boolean joinSiteFlag = false;
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String areacode;
    public String leader;
    public String record_number;
    public String phone;
    public String address;
    /**
     * Boxed doubles: null after the no-argument constructor, but NaN after JSON parsing when the
     * key is missing or not numeric.
     */
    public Double map_x;
    public Double map_y;
    public String picture;
    public String brief;
    public String create_time;
    public String create_ip;
    public String distance;
    public String amount;
    public String train_time;


    public SiteStreetSiteBean()
    {

    }

    public SiteStreetSiteBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            areacode = jsonObject.optString("areacode");
            leader = jsonObject.optString("leader");
            record_number = jsonObject.optString("record_number");
            phone = jsonObject.optString("phone");
            address = jsonObject.optString("address");
            map_x = jsonObject.optDouble("map_x");
            map_y = jsonObject.optDouble("map_y");
            picture = jsonObject.optString("picture");
            brief = jsonObject.optString("brief");
            create_time = jsonObject.optString("create_time");
            create_ip = jsonObject.optString("create_ip");
            distance = jsonObject.optString("distance");
            amount = jsonObject.optString("amount");
            train_time = jsonObject.optString("train_time");
        }
    }


}
