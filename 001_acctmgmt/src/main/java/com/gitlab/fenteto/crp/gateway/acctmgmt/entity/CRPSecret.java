/*
 * JPA entity of one stored secret. Type, sub type and status are enum columns, and the secret
 * content is embedded into the same table row.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.entity;

import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret.SecretContent;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretType;

import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class CRPSecret {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Enums are stored by name, so renaming a constant orphans existing rows, while reordering
     * constants is harmless.
     */
    @Enumerated( EnumType.STRING )
    private SecretType secretType;

    @Enumerated( EnumType.STRING )
    private SecretSubType subType;

    @Enumerated( EnumType.STRING )
    private SecretStatus status;

    @Embedded
    private SecretContent secret;

    /**
     * The test expects the authenticated user's name to be stored here.
     */
    private String createdBy;

    private Instant createdTime;
}
