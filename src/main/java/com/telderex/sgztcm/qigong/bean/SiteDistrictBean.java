/*
 * Holds a district id and name, either parsed from JSON keys "id" and "name" (missing keys give 0
 * and an empty string) or passed directly to the two-argument constructor.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteDistrictBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;

    public SiteDistrictBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
        }
    }

    public SiteDistrictBean(long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public SiteDistrictBean()
    {
    }
}
