// Stand-in of the kd.bos platform: open-API codes.
package kd.bos.openapi.common.util;

import java.util.UUID;

public class EncryptUtil {
    public static String generatePwCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
