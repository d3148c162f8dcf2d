/*
 * Exception carrying a cause text, plus an optional message code and parameters that callers can
 * test with isMessageCode. getMessage always puts a fixed failure line first and the cause text
 * after it. A constructor that is given no cause text leaves the cause null, so string
 * concatenation prints "Reason: null".
 */
package com.drararix.dv.util;

public class DataValidatorException extends Exception
{
    private String exceptionCause;
    private String messageCode;
    private Object[] messageParams;

    public DataValidatorException(Exception e) {
        this(e, null, null);
    }
    public DataValidatorException(Exception e, String messageCode, Object[] messageParams) {
        super(e);
        // A null exception leaves the cause text null instead of throwing.
        this.exceptionCause = e != null ? e.getMessage() : null;
        this.messageCode = messageCode;
        this.messageParams = messageParams;
    }

    public DataValidatorException(String message) {
        this(message, null, null);
    }
    /**
     * The cause text is kept only in exceptionCause, which the overridden getMessage reads.
     */
    public DataValidatorException(String message, String messageCode, Object[] messageParams) {
        this.exceptionCause = message;
        this.messageCode = messageCode;
        this.messageParams = messageParams;
    }

    public DataValidatorException(String messageCode, Object[] messageParams) {
        this.messageCode = messageCode;
        this.messageParams = messageParams;
    }

    public void setMessageCode(String messageCode) { this.messageCode = messageCode; }
    public void setMessageCode(String messageCode, Object[] messageParams) {
        this.messageCode = messageCode;
        this.messageParams = messageParams;
        }
    public boolean isMessageCode(String messageCode) {
        // The stored code is compared with equals, so the result is false when no code is stored,
        // even if the argument is also null.
        return (this.messageCode != null && this.messageCode.equals(messageCode)) ? true : false;
    }

    /**
     * For example, cause "timeout" yields the fixed line, a newline, then "Reason: timeout".
     */
    public String getMessage() {
        return "DataValiator failed validating the source and target databases. \n"
                +"Reason: " + exceptionCause;
    }
}
