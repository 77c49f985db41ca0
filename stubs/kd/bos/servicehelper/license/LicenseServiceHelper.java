// Stand-in of the kd.bos platform: the licence; this tenant is always a public-cloud one.
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {
    public static String getPubTenantType() {
        return "true";
    }
}
