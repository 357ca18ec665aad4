/*
 * API copy of the certificate sub types; the constant names match SecretSubType, so mapping works
 * by name.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.model;

public enum CertificateType {
    CRP_SERVER_CERTIFICATE,
    GATEWAY_SERVER_CERTIFICATE,
    ENCRYPTION_CERTIFICATE,
    SYSTEM_LICENSE
}
