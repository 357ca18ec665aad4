/*
 * Certificate sub types; the flag tells whether a certificate of this kind must be uploaded with a
 * private key.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SecretSubType {
    CRP_SERVER_CERTIFICATE( false ),
    GATEWAY_SERVER_CERTIFICATE( true ),
    ENCRYPTION_CERTIFICATE( true ),
    SYSTEM_LICENSE( false );

    private final boolean requiredPrivateKey;
}
