// Stand-in of the kd.bos platform: the commons-lang3 ObjectUtils.
package kd.bos.dataentity.utils;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
