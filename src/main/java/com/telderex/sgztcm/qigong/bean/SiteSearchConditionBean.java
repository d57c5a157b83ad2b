/*
 * Carries site search criteria: a district, a search key, or the current position, each filled by
 * its own constructor or by direct assignment and otherwise left at defaults.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

public class SiteSearchConditionBean implements Serializable
{
    /**
     * Stay null unless the coordinate constructor is used, so null here means no position was
     * supplied that way.
     */
    public Double curLongitude = null;
    public Double curLatitude = null;

    private static final long serialVersionUID = 1L;
    public long districtId;
    public String districtName;

    public String searchKey;

    public SiteSearchConditionBean()
    {

    }

    public SiteSearchConditionBean(long districtId, String districtName)
    {
        this.districtId = districtId;
        this.districtName = districtName;
    }

    public SiteSearchConditionBean(Double curLongitude, Double curLatitude)
    {
        this.curLongitude = curLongitude;
        this.curLatitude = curLatitude;
    }
}
