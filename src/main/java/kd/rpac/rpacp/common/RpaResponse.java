/*
 * Plain holder for an RPA service reply: an integer code, a message and an untyped result, read
 * and set through accessors that do no checks.
 */
package kd.rpac.rpacp.common;

/**
 * RPA服务返回结果
 */
public class RpaResponse {
    private int code;
    private String msg;
    /**
     * Untyped, so callers must cast it to whatever shape the service returned.
     */
    private Object result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
