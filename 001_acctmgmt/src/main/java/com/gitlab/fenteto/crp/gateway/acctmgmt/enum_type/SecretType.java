/*
 * Kind of secret a row holds; certificate is the only kind.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type;

public enum SecretType {
    CERTIFICATE
}
