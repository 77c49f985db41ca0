// Stand-in of the kd.bos platform: helpers of the business event centre.
package kd.bos.bec.util;

public class PluginUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
