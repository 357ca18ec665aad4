/*
 * Secret state, each with the integer code that the API carries in place of the name.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SecretStatus {
    INACTIVE( 0 ),
    ACTIVE( 1 );

    private final int code;
}
