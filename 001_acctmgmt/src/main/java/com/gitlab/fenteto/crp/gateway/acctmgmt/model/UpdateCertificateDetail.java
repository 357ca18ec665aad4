/*
 * API body of a certificate update, carrying only the integer status code.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.model;

import lombok.Data;

@Data
public class UpdateCertificateDetail {

    private Integer status;
}
