/*
 * Holds one collected item with the same fields and JSON keys as VideoDataBean. The JSON
 * constructor copies each key of the same name; missing keys yield empty strings and zero numbers,
 * and a null object leaves every field at its default.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MineCollectionBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public int class_id;
    public int level_id;
    public String level_name;
    public String time_long;
    public String heat;
    public String url;
    public String picture;

    public MineCollectionBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            // optInt also accepts numeric strings, so "3" becomes 3, while an absent or
            // non-numeric value becomes 0.
            class_id = jsonObject.optInt("class_id");
            level_id = jsonObject.optInt("level_id");
            level_name = jsonObject.optString("level_name");
            time_long = jsonObject.optString("time_long");
            heat = jsonObject.optString("heat");
            url = jsonObject.optString("url");
            picture = jsonObject.optString("picture");
        }
    }

    public MineCollectionBean()
    {

    }
}
