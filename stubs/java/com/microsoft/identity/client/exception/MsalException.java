/*
 * Stand-in for the Microsoft Authentication Library (MSAL), which is not served here: the
 * exception type of its callbacks.
 */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
