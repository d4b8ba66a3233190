/*
 * Holds the numeric status codes for API responses as mutable static ints, reached through the
 * shared INSTANCE with getters and setters. Because the fields are static, a setter called through
 * any instance changes the value every later reader sees. The defaults follow standard HTTP
 * meanings, such as 404 for a missing ad and 429 for a reached frequency cap.
 */
package api.status;

public final class ApiStatusCodes {
    /**
     * Shared handle for callers that use the instance methods; the values live on the class, not
     * on this object.
     */
    public static final ApiStatusCodes INSTANCE = new ApiStatusCodes();
    public static int INVALID_REQUEST_BODY = 400;
    public static int AD_NOT_FOUND = 404;
    public static int OK_CODE = 200;
    public static int SUCCESS_CODE = 201;
    public static int NO_AD_AVAILABLE = 204;
    public static int INCORRECT_API = 401;
    public static int FREQUENCY_CAP_REACHED = 429;

    public final int getAD_NOT_FOUND() {
        return AD_NOT_FOUND;
    }

    public final int getFREQUENCY_CAP_REACHED() {
        return FREQUENCY_CAP_REACHED;
    }

    public final int getINCORRECT_API() {
        return INCORRECT_API;
    }

    public final int getINVALID_REQUEST_BODY() {
        return INVALID_REQUEST_BODY;
    }

    public final int getNO_AD_AVAILABLE() {
        return NO_AD_AVAILABLE;
    }

    public final int getOK_CODE() {
        return OK_CODE;
    }

    public final int getSUCCESS_CODE() {
        return SUCCESS_CODE;
    }

    public final void setAD_NOT_FOUND(int i) {
        AD_NOT_FOUND = i;
    }

    public final void setFREQUENCY_CAP_REACHED(int i) {
        FREQUENCY_CAP_REACHED = i;
    }

    public final void setINCORRECT_API(int i) {
        INCORRECT_API = i;
    }

    public final void setINVALID_REQUEST_BODY(int i) {
        INVALID_REQUEST_BODY = i;
    }

    public final void setNO_AD_AVAILABLE(int i) {
        NO_AD_AVAILABLE = i;
    }

    public final void setOK_CODE(int i) {
        OK_CODE = i;
    }

    public final void setSUCCESS_CODE(int i) {
        SUCCESS_CODE = i;
    }
}
