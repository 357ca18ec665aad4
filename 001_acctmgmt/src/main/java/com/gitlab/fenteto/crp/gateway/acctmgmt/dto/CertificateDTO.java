/*
 * Service-level view of one stored certificate: the row id, status and sub type plus subject,
 * issuer and validity, without the encoded certificate or key.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.dto;

import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;

import java.time.Instant;

import lombok.Data;

@Data
public class CertificateDTO {

    private Long id;
    private SecretStatus status;
    private SecretSubType certType;
    private String commonName;
    private String orgName;
    private String issuer;
    private String serialNumber;
    private Instant validFrom;
    private Instant validUntil;
}
