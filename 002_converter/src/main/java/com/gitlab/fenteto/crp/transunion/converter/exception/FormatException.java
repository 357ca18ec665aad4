/*
 * Checked exception for data that does not fit the expected header or TLV layout.
 */
package com.gitlab.fenteto.crp.transunion.converter.exception;

public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
