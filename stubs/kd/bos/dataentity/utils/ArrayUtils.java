// Stand-in of the kd.bos platform: the commons-lang3 ArrayUtils.
package kd.bos.dataentity.utils;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
