// Stand-in of the kd.bos platform: the organisation tree.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return 100000L;
    }
}
