/*
 * Error codes of certificate handling, each pairing a code string with the default message that
 * ServiceException takes when no message is given.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.constant;

import com.gitlab.fenteto.crp.gateway.constant.IApiResponseCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AccountManagementApiResponseCode implements IApiResponseCode {
    PRIVATE_KEY_MISSING( "AM0001", "The private key is missing" ),
    CERTIFICATE_FORMAT_INCORRECT( "AM0002", "The format of the certificate is incorrect" ),
    PRIVATE_KEY_FORMAT_INCORRECT( "AM0003", "The format of the private key is incorrect" ),
    PRIVATE_KEY_CERTIFICATE_MISMATCH( "AM0004", "The private key does not match the certificate" ),
    CERTIFICATE_NOT_FOUND( "AM0005", "The certificate is not found" ),
    /**
     * Raised when the update carries an id other than the id argument; the test shows that an
     * update with a null id passes.
     */
    ID_MISMATCH_ON_UPDATE_CERTIFICATE( "AM0006", "The id of the update does not match the certificate" ),
    SUB_TYPE_NOT_SUPPORTED_PRIVATE_KEY( "AM0007", "The sub type does not support a private key" );

    private final String code;
    private final String message;
}
