/*
 * Checked exception for a failed conversion, with an optional cause.
 */
package com.gitlab.fenteto.crp.transunion.converter.exception;

public class ConvertException extends Exception {

    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
