// Stand-in of the kd.bos platform: the commons-lang3 StringUtils.
package kd.bos.login.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
