/*
 * Holds one address entry read from a JSON object with keys of the same names. Missing keys give
 * empty strings and a zero id, and a null object leaves every field null or zero.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MineAddressBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String address;
    public String mobile;

    public MineAddressBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            address = jsonObject.optString("address");
            mobile = jsonObject.optString("mobile");
        }
    }

    public MineAddressBean()
    {

    }
}
