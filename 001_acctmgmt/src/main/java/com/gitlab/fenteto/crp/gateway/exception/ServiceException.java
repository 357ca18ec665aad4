/*
 * Checked exception that carries an API response code, so callers can tell failures apart by code
 * rather than by message.
 */
package com.gitlab.fenteto.crp.gateway.exception;

import com.gitlab.fenteto.crp.gateway.constant.IApiResponseCode;

import lombok.Getter;

/**
 * A failure of a service call, with the API response code that tells it. The message is the
 * code's default message unless one is given.
 */
@Getter
public class ServiceException extends Exception {

    private final IApiResponseCode responseCode;

    public ServiceException( IApiResponseCode responseCode ) {
        // The code must not be null here, because its default message is read before the other
        // constructor runs.
        this( responseCode, responseCode.getMessage() );
    }

    public ServiceException( IApiResponseCode responseCode, String message ) {
        this( responseCode, message, null );
    }

    public ServiceException( IApiResponseCode responseCode, String message, Throwable cause ) {
        super( message, cause );
        this.responseCode = responseCode;
    }
}
