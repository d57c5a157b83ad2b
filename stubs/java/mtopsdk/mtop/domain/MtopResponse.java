/*
 * Stands in for the mtop gateway client's (mtopsdk) response: the HTTP status (-1 when the
 * network failed, 0 when the request could not be made), the body and the code of its "ret".
 */
package mtopsdk.mtop.domain;

public class MtopResponse {
    int responseCode;
    String retCode;
    byte[] bytedata;

    public MtopResponse(int responseCode, String retCode, byte[] bytedata) {
        this.responseCode = responseCode;
        this.retCode = retCode;
        this.bytedata = bytedata;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public boolean isApiSuccess() {
        return responseCode == 200 && "SUCCESS".equals(retCode);
    }

    public boolean isSessionInvalid() {
        return responseCode == 401;
    }

    public boolean isSystemError() {
        return responseCode >= 500;
    }

    public boolean isNetworkError() {
        return responseCode == -1;
    }

    public boolean isExpiredRequest() {
        return responseCode == 408;
    }

    public boolean is41XResult() {
        return responseCode >= 410 && responseCode < 420;
    }

    public boolean isApiLockedResult() {
        return responseCode == 423;
    }

    public boolean isMtopSdkError() {
        return responseCode == 0;
    }
}
