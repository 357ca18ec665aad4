/*
 * Response codes shared across the gateway rather than tied to one module.
 */
package com.gitlab.fenteto.crp.gateway.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ApiResponseCode implements IApiResponseCode {
    PARAMETER_IMPERFECT( "GW0001", "The parameters are imperfect" );

    private final String code;
    private final String message;
}
