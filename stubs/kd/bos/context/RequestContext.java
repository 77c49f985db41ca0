// Stand-in of the kd.bos platform: the one current request context.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        // Fixed here; the platform returns the signed-in user's id.
        return "1";
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public String getAccountId() {
        return "1900000000000000001";
    }

    public String getTenantId() {
        return "rpactenant";
    }

    public String getClientFullContextPath() {
        return "http://localhost:8080/ierp/";
    }
}
