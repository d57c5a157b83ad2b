/*
 * Holds a street code and name from JSON; id is read from the "code" key, not "id", and is 0 when
 * that key is missing.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteStreetBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;

    public SiteStreetBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("code");
            name = jsonObject.optString("name");
        }
    }

    public SiteStreetBean()
    {

    }
}
