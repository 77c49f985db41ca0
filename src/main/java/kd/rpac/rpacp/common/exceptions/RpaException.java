/*
 * Unchecked exception whose message is the localized text of an error code; the code itself is not
 * stored.
 */
package kd.rpac.rpacp.common.exceptions;

import kd.rpac.rpacp.common.enums.ErrorCodeEnum;

/**
 * RPA控制台业务异常
 */
public class RpaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RpaException(ErrorCodeEnum errorCode) {
        super(errorCode.getMsg());
    }
}
