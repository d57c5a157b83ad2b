// Stands in for the UPS client's full request parameters (the device and client fields besides the
// request identity); every field that is set goes into the query, customInfo being the password.
package com.youku.upsplayer.request;

public class UpsParams extends UpsRequestInfo {
    public String customInfo, apiFlag, requestFlag, clientId, mode, mac, network, deviceId, systemInfo,
            carrierInfo;
}
