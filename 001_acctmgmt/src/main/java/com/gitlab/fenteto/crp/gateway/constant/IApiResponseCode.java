/*
 * Contract that lets the enums of different modules serve as ServiceException codes.
 */
package com.gitlab.fenteto.crp.gateway.constant;

/**
 * A response code of the gateway's API with its default message.
 */
public interface IApiResponseCode {

    String getCode();

    String getMessage();
}
