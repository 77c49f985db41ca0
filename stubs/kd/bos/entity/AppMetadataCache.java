// Stand-in of the kd.bos platform: app metadata.
package kd.bos.entity;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String number) {
        return new AppInfo(number);
    }
}
