package io.dcloud.H57C6F73B.exception;

/**
 * 数据解析异常
 */
public class DataParseException extends Exception {
    public DataParseException(String message) {
        super(message);
    }

    public DataParseException(Throwable cause) {
        super(cause);
    }
}
