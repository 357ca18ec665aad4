/*
 * Converts stored certificate secrets into DTOs, DTOs into API certificate details and records,
 * and a certificate update request into a DTO that carries only a status. Entity fields are read
 * through private helpers that walk from the secret content to its certificate, returning null at
 * any missing level. Each public method returns null for null input. The list methods map elements
 * one by one in input order, so a null element becomes a null entry rather than being dropped.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.mapstruct;

import com.gitlab.fenteto.crp.gateway.acctmgmt.dto.CertificateDTO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.CRPSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret.CertificateSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret.SecretContent;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateDetail;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateRecord;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.UpdateCertificateDetail;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class CertificateSecretMapperImpl implements CertificateSecretMapper {

    @Override
    public CertificateDTO toDTO( CRPSecret entity ) {
        if ( entity == null ) {
            return null;
        }

        CertificateDTO certificateDTO = new CertificateDTO();

        certificateDTO.setId( entity.getId() );
        certificateDTO.setStatus( entity.getStatus() );
        certificateDTO.setCertType( entity.getSubType() );
        certificateDTO.setCommonName( entitySecretCertificateCommonName( entity ) );
        certificateDTO.setOrgName( entitySecretCertificateOrgName( entity ) );
        certificateDTO.setIssuer( entitySecretCertificateIssuer( entity ) );
        certificateDTO.setSerialNumber( entitySecretCertificateSerialNumber( entity ) );
        certificateDTO.setValidFrom( entitySecretCertificateValidFrom( entity ) );
        certificateDTO.setValidUntil( entitySecretCertificateValidUntil( entity ) );

        return certificateDTO;
    }

    @Override
    public List<CertificateDTO> toDTOs( List<CRPSecret> entities ) {
        if ( entities == null ) {
            return null;
        }

        List<CertificateDTO> list = new ArrayList<CertificateDTO>( entities.size() );
        for ( CRPSecret cRPSecret : entities ) {
            list.add( toDTO( cRPSecret ) );
        }

        return list;
    }

    @Override
    public CertificateDTO toDTO( UpdateCertificateDetail updateDetails ) {
        if ( updateDetails == null ) {
            return null;
        }

        CertificateDTO certificateDTO = new CertificateDTO();

        certificateDTO.setStatus( toSecretStatus( updateDetails.getStatus() ) );

        return certificateDTO;
    }

    @Override
    public CertificateDetail toCertificateDetail( CertificateDTO certificate ) {
        if ( certificate == null ) {
            return null;
        }

        CertificateDetail certificateDetail = new CertificateDetail();

        certificateDetail.setId( certificate.getId() );
        certificateDetail.setStatus( certificateStatusCode( certificate ) );
        certificateDetail.setCommonName( certificate.getCommonName() );
        certificateDetail.setOrgName( certificate.getOrgName() );
        certificateDetail.setIssuer( certificate.getIssuer() );
        certificateDetail.setSerialNumber( certificate.getSerialNumber() );
        certificateDetail.setValidFrom( certificate.getValidFrom() );
        certificateDetail.setValidUntil( certificate.getValidUntil() );
        certificateDetail.setCertType( secretSubTypeToCertificateType( certificate.getCertType() ) );

        return certificateDetail;
    }

    @Override
    public CertificateRecord toCertificateRecord( List<CertificateDTO> certificates ) {
        if ( certificates == null ) {
            return null;
        }

        CertificateRecord certificateRecord = new CertificateRecord();

        for ( CertificateDTO certificateDTO : certificates ) {
            certificateRecord.add( toCertificateDetail( certificateDTO ) );
        }

        return certificateRecord;
    }

    /**
     * This helper and the five below it share one pattern: a null content or a null certificate
     * returns null. For example, an entity whose content has no certificate yields null here and
     * in each sibling.
     */
    private String entitySecretCertificateCommonName( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getCommonName();
    }

    private String entitySecretCertificateOrgName( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getOrgName();
    }

    private String entitySecretCertificateIssuer( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getIssuer();
    }

    private String entitySecretCertificateSerialNumber( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getSerialNumber();
    }

    private Instant entitySecretCertificateValidFrom( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getValidFrom();
    }

    private Instant entitySecretCertificateValidUntil( CRPSecret cRPSecret ) {
        SecretContent secret = cRPSecret.getSecret();
        if ( secret == null ) {
            return null;
        }
        CertificateSecret certificate = secret.getCertificate();
        if ( certificate == null ) {
            return null;
        }
        return certificate.getValidUntil();
    }

    /**
     * Returns the status's numeric code, or null when the DTO has no status, so the detail's
     * status is left unset instead of throwing.
     */
    private Integer certificateStatusCode(CertificateDTO certificateDTO) {
        SecretStatus status = certificateDTO.getStatus();
        if ( status == null ) {
            return null;
        }
        return status.getCode();
    }

    /**
     * Maps each of the four handled sub types to the certificate type constant of the same name,
     * and null maps to null. Any other SecretSubType constant reaches the default branch and
     * throws IllegalArgumentException, so a new sub type needs a case here before such
     * certificates can be converted.
     */
    protected CertificateType secretSubTypeToCertificateType(SecretSubType secretSubType) {
        if ( secretSubType == null ) {
            return null;
        }

        CertificateType certificateType;

        switch ( secretSubType ) {
            case CRP_SERVER_CERTIFICATE: certificateType = CertificateType.CRP_SERVER_CERTIFICATE;
            break;
            case GATEWAY_SERVER_CERTIFICATE: certificateType = CertificateType.GATEWAY_SERVER_CERTIFICATE;
            break;
            case ENCRYPTION_CERTIFICATE: certificateType = CertificateType.ENCRYPTION_CERTIFICATE;
            break;
            case SYSTEM_LICENSE: certificateType = CertificateType.SYSTEM_LICENSE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + secretSubType );
        }

        return certificateType;
    }
}
