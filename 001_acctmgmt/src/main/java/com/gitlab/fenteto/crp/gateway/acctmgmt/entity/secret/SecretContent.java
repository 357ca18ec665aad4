/*
 * Embeddable wrapper whose only content is the certificate part, flattened into the owning secret
 * row.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret;

import jakarta.persistence.Embeddable;
import jakarta.persistence.Embedded;

import lombok.Data;

@Data
@Embeddable
public class SecretContent {

    @Embedded
    private CertificateSecret certificate;
}
