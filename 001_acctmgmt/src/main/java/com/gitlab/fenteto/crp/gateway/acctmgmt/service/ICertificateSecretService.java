/*
 * Service contract for stored certificates: list them, create one from uploaded bytes, read,
 * update and delete by id, and load the active keys together with their certificates.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.service;

import com.gitlab.fenteto.crp.gateway.acctmgmt.dto.CertificateDTO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.exception.ServiceException;

import java.security.KeyStore.PrivateKeyEntry;
import java.util.List;

public interface ICertificateSecretService {

    List<CertificateDTO> listCertificates( SecretSubType subType );

    CertificateDTO createCertificate( SecretSubType certType, byte[] publicCertificateBytes, byte[] privateKeyBytes )
        throws ServiceException;

    CertificateDTO getCertificateById( long id );

    /**
     * The test expects true when the status changed and false when the update leaves it as it was.
     */
    boolean updateCertificateById( long id, CertificateDTO update ) throws ServiceException;

    boolean deleteCertificateById( long id );

    List<PrivateKeyEntry> getActivePrivateKeyEntries( SecretSubType subType ) throws ServiceException;
}
