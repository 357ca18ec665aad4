/*
 * Spring Data repository of secret rows. Each finder is derived from its name and adds one
 * equality condition on the matching entity property.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.dao;

import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.CRPSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CRPSecretDAO extends JpaRepository<CRPSecret, Long> {

    List<CRPSecret> findBySecretType( SecretType secretType );

    List<CRPSecret> findBySecretTypeAndSubType( SecretType secretType, SecretSubType subType );

    /**
     * Matches all three enums at once, for instance the ACTIVE rows of the CERTIFICATE type for
     * one sub type.
     */
    List<CRPSecret> findBySecretTypeAndSubTypeAndStatus( SecretType secretType, SecretSubType subType, SecretStatus status );
}
