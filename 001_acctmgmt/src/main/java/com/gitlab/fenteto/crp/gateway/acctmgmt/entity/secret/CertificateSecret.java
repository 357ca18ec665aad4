/*
 * Certificate columns embedded in the secret row: the parsed subject, issuer, serial and validity,
 * plus the encoded certificate and key text.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.time.Instant;

import lombok.Data;

@Data
@Embeddable
public class CertificateSecret {

    private String commonName;

    private String orgName;

    private String issuer;

    private String serialNumber;

    private Instant validFrom;

    private Instant validUntil;

    @Column( length = 16384 )
    private String encodedCertificate;

    /**
     * Null when the certificate is stored without a key; otherwise the test decodes it from Base64
     * back to the uploaded bytes.
     */
    @Column( length = 16384 )
    private String encodedPrivateKey;
}
