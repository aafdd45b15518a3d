// Stand-in for the camera cloud SDK (see EzvizAPI): a failed cloud call.
package com.videogo.exception;

public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }
}
