/*
 * MapStruct mapper between the entity, the service DTO and the API models. MapStruct generates the
 * implementation, matches properties by name and calls the mapper's own methods for nested and
 * list types.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.mapstruct;

import com.gitlab.fenteto.crp.gateway.acctmgmt.dto.CertificateDTO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.CRPSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateDetail;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateRecord;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.UpdateCertificateDetail;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CertificateSecretMapper {

    /**
     * Shared instance of the generated implementation, for callers outside Spring injection.
     */
    CertificateSecretMapper MAPPER = Mappers.getMapper( CertificateSecretMapper.class );

    CertificateDTO toDTO( CRPSecret entity );

    List<CertificateDTO> toDTOs( List<CRPSecret> entities );

    CertificateDTO toDTO( UpdateCertificateDetail updateDetails );

    CertificateDetail toCertificateDetail( CertificateDTO certificate );

    /**
     * MapStruct fills a new CertificateRecord by passing each DTO through toCertificateDetail.
     */
    CertificateRecord toCertificateRecord( List<CertificateDTO> certificates );

    /**
     * The status with the given code; null for null or an unknown code.
     */
    default SecretStatus toSecretStatus( Integer code ) {
        if ( code != null ) {
            for ( SecretStatus status : SecretStatus.values() ) {
                // The null check above makes unboxing here harmless; code 1 returns ACTIVE, while
                // code 5 matches nothing and falls through to null.
                if ( status.getCode() == code ) {
                    return status;
                }
            }
        }
        return null;
    }
}
