// Stand-in of the kd.bos platform: ticket URLs.
package kd.bos.session;

import java.util.UUID;

public class EncreptSessionUtils {
    public static String generateTicketUrl(String url) {
        return url + "?ticket=" + UUID.randomUUID().toString().replace("-", "");
    }
}
