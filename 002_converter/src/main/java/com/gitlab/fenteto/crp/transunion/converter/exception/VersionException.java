/*
 * Checked exception for a file version that cannot be handled.
 */
package com.gitlab.fenteto.crp.transunion.converter.exception;

public class VersionException extends Exception {

    public VersionException(String message) {
        super(message);
    }

    public VersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
