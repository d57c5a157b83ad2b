/*
 * Holds one message read from JSON; every field matches its key except name, which is filled from
 * "title". Missing keys give empty strings and a zero id, and a null object leaves everything null
 * or zero.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MineMessageBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String content;
    public String picture;
    public String create_time;

    public MineMessageBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("title");
            content = jsonObject.optString("content");
            picture = jsonObject.optString("picture");
            create_time = jsonObject.optString("create_time");
        }
    }

    public MineMessageBean()
    {

    }
}
