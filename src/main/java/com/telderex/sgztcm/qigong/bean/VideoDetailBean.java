/*
 * Holds the full detail of one course parsed from JSON, adding content, an outside link and a
 * collection id to the list fields. level is a string here, not the numeric level_id used by
 * VideoDataBean. Missing strings become empty and missing ids become 0.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoDetailBean implements Serializable
{
    private static final long serialVersionUID = 1L;


    public long id;
    public String name;
    public String time_long;
    public String level;
    public String heat;
    public String url;
    public String picture;
    public String content;
    public String weburl;
    public long collectionid;

    /**
     * id	课程id
     * name	课程名
     * time_long	时长
     * level	等级
     * heat	热度
     * url	课程路径
     * picture	封面
     * content	简介
     * weburl	外部链接
     * collectionid	收藏id
     */
    public VideoDetailBean(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            time_long = jsonObject.optString("time_long");
            level = jsonObject.optString("level");
            heat = jsonObject.optString("heat");
            url = jsonObject.optString("url");
            picture = jsonObject.optString("picture");
            content = jsonObject.optString("content");
            weburl = jsonObject.optString("weburl");
            // An absent "collectionid" key leaves this at 0, the same value as the no-argument
            // constructor.
            collectionid = jsonObject.optLong("collectionid");
        }
    }

    public VideoDetailBean()
    {

    }
}
