/*
 * API model of one certificate; status is the integer code of SecretStatus rather than the enum.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.model;

import java.time.Instant;

import lombok.Data;

@Data
public class CertificateDetail {

    private Long id;
    private Integer status;
    private CertificateType certType;
    private String commonName;
    private String orgName;
    private String issuer;
    private String serialNumber;
    private Instant validFrom;
    private Instant validUntil;
}
