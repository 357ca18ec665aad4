/*
 * Manages certificate secrets stored through CRPSecretDAO: listing, creating, reading, changing
 * status, deleting, and loading active certificates and private key entries. Creation validates
 * the inputs and parses the certificate. When the sub type needs a private key, it loads that key
 * into a keystore built for the call and proves the key matches by signing test data, then stores
 * both values as Base64 and maps the saved entity through the mapper. The active lookups reverse
 * this, decoding the stored Base64 back into X509Certificate and PrivateKeyEntry objects. The
 * class-level read-only transaction applies unless a writing method declares its own.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.service.impl;

import com.gitlab.fenteto.crp.gateway.acctmgmt.constant.AccountManagementApiResponseCode;
import com.gitlab.fenteto.crp.gateway.acctmgmt.dao.CRPSecretDAO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.dto.CertificateDTO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.CRPSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret.CertificateSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.secret.SecretContent;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.mapstruct.CertificateSecretMapper;
import com.gitlab.fenteto.crp.gateway.acctmgmt.service.ICertificateSecretService;
import com.gitlab.fenteto.crp.gateway.constant.ApiResponseCode;
import com.gitlab.fenteto.crp.gateway.exception.ServiceException;
import com.gitlab.fenteto.crp.gateway.http.util.HttpAuthenticationUtils;
import com.gitlab.vincenthung.commons.security.certificate.reader.CertificateDetail;
import com.gitlab.vincenthung.commons.security.certificate.reader.CertificateReaderException;
import com.gitlab.vincenthung.commons.security.keystore.factory.KeyStoreFactory;
import com.gitlab.vincenthung.commons.security.keystore.factory.KeyStoreFactoryException;
import com.gitlab.vincenthung.commons.security.util.PrivateKeyUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@Transactional( readOnly = true )
public class CertificateSecretServiceImpl implements ICertificateSecretService {

    @Autowired
    private CRPSecretDAO crpSecretDAO;

    /**
     * Used in every DAO query here and in the type checks of getCertificateById and
     * deleteCertificateById.
     */
    private static final SecretType SECRET_TYPE = SecretType.CERTIFICATE;
    private static final String ERROR_MSG_CERTIFICATE_INCORRECT_FORMAT = "The format of the certificate is incorrect";
    /**
     * Key algorithm name passed both to the keystore factory when creating and to PrivateKeyUtils
     * when loading stored keys.
     */
    private static final String PRIVATE_KEY_TYPE = "RSA";

    @Override
    public List<CertificateDTO> listCertificates( SecretSubType subType ) {
        List<CRPSecret> secrets;
        if ( subType != null ) {
            secrets = crpSecretDAO.findBySecretTypeAndSubType( SECRET_TYPE, subType );
        } else {
            secrets = crpSecretDAO.findBySecretType( SECRET_TYPE );
        }
        return CertificateSecretMapper.MAPPER.toDTOs( secrets );
    }

    @Override
    @Transactional( readOnly = false, propagation = Propagation.SUPPORTS, rollbackFor = Throwable.class )
    public CertificateDTO createCertificate( SecretSubType certType, byte[] publicCertificateBytes, byte[] privateKeyBytes )
        throws ServiceException {

        if ( publicCertificateBytes == null ) {
            throw new ServiceException( ApiResponseCode.PARAMETER_IMPERFECT, "publicCertificateIS cannot be null" );
        }
        if ( certType == null ) {
            throw new ServiceException( ApiResponseCode.PARAMETER_IMPERFECT, "certType cannot be null" );
        }
        if ( certType.isRequiredPrivateKey() && privateKeyBytes == null ) {
            throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_MISSING,
                "privateKey is required for this certType but null is found" );
        }

        CRPSecret secret = new CRPSecret();
        secret.setSecretType( SECRET_TYPE );
        secret.setSubType( certType );
        // New certificates start INACTIVE, so the active lookups ignore them until
        // updateCertificateById changes their status.
        secret.setStatus( SecretStatus.INACTIVE );

        SecretContent secretContent = new SecretContent();

        CertificateSecret certificateSecret = new CertificateSecret();
        CertificateDetail certDetail;

        // An unreadable certificate aborts with CERTIFICATE_FORMAT_INCORRECT before anything is
        // persisted.
        try {
            certDetail = new CertificateDetail( publicCertificateBytes );
        } catch ( CertificateReaderException e ) {
            log.error( "Failed to read the publicCertificate during createCertificate", e );
            throw new ServiceException( AccountManagementApiResponseCode.CERTIFICATE_FORMAT_INCORRECT,
                ERROR_MSG_CERTIFICATE_INCORRECT_FORMAT, e );
        }
        certificateSecret.setCommonName( certDetail.getCommonName() );
        certificateSecret.setOrgName( certDetail.getOrgName() );
        certificateSecret.setIssuer( certDetail.getIssuer() );
        certificateSecret.setSerialNumber( certDetail.getSerialNumber() );
        certificateSecret.setValidFrom( certDetail.getValidFrom().toInstant() );
        certificateSecret.setValidUntil( certDetail.getValidUntil().toInstant() );
        // The uploaded bytes are stored Base64-encoded exactly as received. The read paths decode
        // this text and pass the bytes back through CertificateDetail.
        certificateSecret.setEncodedCertificate( Base64.getEncoder().encodeToString( publicCertificateBytes ) );

        if ( certType.isRequiredPrivateKey() ) {

            // The alias and password only name and protect the entry in the keystore built within
            // this block. Neither value is persisted.
            final String alias = "crp-gateway";
            final char[] dummyKeyPass = "dummy".toCharArray();

            try {
                KeyStoreFactory factory = KeyStoreFactory.init( null, null, null );

                ByteArrayInputStream privateKeyIS = new ByteArrayInputStream( privateKeyBytes );
                ByteArrayInputStream publicCertificateIS = new ByteArrayInputStream( publicCertificateBytes );

                // Fresh streams are created from the byte arrays for this call. A
                // KeyStoreFactoryException raised here is reported as PRIVATE_KEY_FORMAT_INCORRECT
                // by the outer catch.
                factory.addPrivateKeyWithCertificate( privateKeyIS, publicCertificateIS, PRIVATE_KEY_TYPE, alias, dummyKeyPass,
                    false );

                // Verify the private key matches the certificate
                try {
                    // Any exception from fetching the entry or from the signature check, including
                    // the ServiceException thrown by validateCertificateKeyPair, is rethrown as
                    // PRIVATE_KEY_CERTIFICATE_MISMATCH.
                    PrivateKeyEntry privateKeyEntry = factory.getPrivateKeyEntry( alias, dummyKeyPass );
                    validateCertificateKeyPair( certDetail.getCertificate(), privateKeyEntry.getPrivateKey() );
                } catch ( Exception e ) {
                    log.error( "Failed to validate certificate-key pair", e );
                    throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_CERTIFICATE_MISMATCH,
                        "The private key does not match the public certificate", e );
                }

                // The private key is stored only after the match check succeeds. For sub types
                // that need no key, this field stays unset even if key bytes were supplied.
                certificateSecret.setEncodedPrivateKey( Base64.getEncoder().encodeToString( privateKeyBytes ) );
            } catch ( KeyStoreFactoryException e ) {
                log.error( "Failed to load the privateKey", e );
                throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_FORMAT_INCORRECT,
                    "The format of the private key is incorrect, required PKCS#8", e );
            }
        }

        secretContent.setCertificate( certificateSecret );
        secret.setSecret( secretContent );

        // The creator is the user authorised on the current request, and the creation time is the
        // moment of saving.
        secret.setCreatedBy( HttpAuthenticationUtils.getAuthorizedUsername() );
        secret.setCreatedTime( Instant.now() );

        // The entity returned by save is the one mapped, so the DTO carries the persisted id.
        secret = crpSecretDAO.save( secret );
        return CertificateSecretMapper.MAPPER.toDTO( secret );
    }

    @Override
    public CertificateDTO getCertificateById( long id ) {
        Optional<CRPSecret> result = crpSecretDAO.findById( id );
        if ( result.isPresent() && SECRET_TYPE.equals( result.get().getSecretType() ) ) {
            return CertificateSecretMapper.MAPPER.toDTO( result.get() );
        }
        return null;
    }

    @Override
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class )
    public boolean updateCertificateById( long id, CertificateDTO update ) throws ServiceException {
        Optional<CRPSecret> result = crpSecretDAO.findById( id );
        if ( !result.isPresent() ) {
            throw new ServiceException( AccountManagementApiResponseCode.CERTIFICATE_NOT_FOUND );
        }

        CRPSecret secret = result.get();
        boolean hasChanges = false;

        // Prevent the ID is modified
        if ( update.getId() != null && !update.getId().equals( id ) ) {
            throw new ServiceException( AccountManagementApiResponseCode.ID_MISMATCH_ON_UPDATE_CERTIFICATE );
        }

        // A null status, or the same status as now, leaves hasChanges false, so nothing is saved.
        if ( update.getStatus() != null && !update.getStatus().equals( secret.getStatus() ) ) {
            // When a gateway server certificate changes status, the currently ACTIVE ones of the same type become INACTIVE.
            if ( SecretSubType.GATEWAY_SERVER_CERTIFICATE.equals( secret.getSubType() ) ) {
                List<CRPSecret> actives = crpSecretDAO.findBySecretTypeAndSubTypeAndStatus( SECRET_TYPE, secret.getSubType(),
                    SecretStatus.ACTIVE );
                if ( actives != null && !actives.isEmpty() ) {
                    for ( CRPSecret active : actives ) {
                        active.setStatus( SecretStatus.INACTIVE );
                        crpSecretDAO.save( active );
                    }
                }
            }

            // Applied after the loop, so this secret ends with the requested status even if the
            // loop had just set it INACTIVE.
            secret.setStatus( update.getStatus() );
            hasChanges = true;
        }

        // Save the records
        if ( hasChanges ) {
            crpSecretDAO.save( secret );
        }

        return hasChanges;
    }

    @Override
    @Transactional( readOnly = false, propagation = Propagation.SUPPORTS, rollbackFor = Throwable.class )
    public boolean deleteCertificateById( long id ) {
        Optional<CRPSecret> result = crpSecretDAO.findById( id );
        if ( !result.isPresent() ) {
            return false;
        }

        CRPSecret secret = result.get();
        if ( !SECRET_TYPE.equals( result.get().getSecretType() ) ) {
            return false;
        }

        // Delete the certificate
        crpSecretDAO.delete( secret );
        return true;
    }

    /**
     * Retrieves the active certificates for the given secret sub type.
     *
     * @param subType the secret sub type
     * @return a list of X509Certificate objects representing the active certificates, or null if there is none
     */
    public List<X509Certificate> getActiveCertificates( SecretSubType subType ) throws ServiceException {
        // Returns null when no active row exists, but an empty list when rows exist and all are
        // skipped.
        List<CRPSecret> secrets = crpSecretDAO.findBySecretTypeAndSubTypeAndStatus( SECRET_TYPE, subType, SecretStatus.ACTIVE );
        if ( secrets != null && !secrets.isEmpty() ) {
            List<X509Certificate> certificates = new ArrayList<>();
            for ( CRPSecret secret : secrets ) {
                // Rows without content, without a certificate, or with blank encoded text are
                // skipped silently.
                if ( secret == null || secret.getSecret() == null || secret.getSecret().getCertificate() == null ) {
                    continue;
                }
                String encodedCertificate = secret.getSecret().getCertificate().getEncodedCertificate();
                if ( !StringUtils.hasText( encodedCertificate ) ) {
                    continue;
                }

                // Parse the encoded certificate to X509Certificate
                CertificateDetail certDetail;
                try {
                    // One stored certificate that fails to parse aborts the whole call with
                    // CERTIFICATE_FORMAT_INCORRECT instead of skipping that row.
                    certDetail = new CertificateDetail( Base64.getDecoder().decode( encodedCertificate ) );
                } catch ( CertificateReaderException e ) {
                    log.error( "Failed to read the publicCertificate during getActiveCertificates", e );
                    throw new ServiceException( AccountManagementApiResponseCode.CERTIFICATE_FORMAT_INCORRECT,
                        ERROR_MSG_CERTIFICATE_INCORRECT_FORMAT, e );
                }
                certificates.add( certDetail.getCertificate() );
            }
            return certificates;
        }
        return null;
    }

    @Override
    public List<PrivateKeyEntry> getActivePrivateKeyEntries( SecretSubType subType ) throws ServiceException {
        // The sub type must require a private key. Otherwise SUB_TYPE_NOT_SUPPORTED_PRIVATE_KEY is
        // thrown before any query runs.
        if ( !subType.isRequiredPrivateKey() ) {
            throw new ServiceException( AccountManagementApiResponseCode.SUB_TYPE_NOT_SUPPORTED_PRIVATE_KEY,
                MessageFormat.format( "The SecretSubType [{0}] is not supported for getting PrivateKeyEntry", subType.name() ) );
        }

        // Unlike getActiveCertificates, this method returns an empty list from List.of() when
        // nothing is active. Rows whose conversion yields null are left out.
        List<CRPSecret> secrets = crpSecretDAO.findBySecretTypeAndSubTypeAndStatus( SECRET_TYPE, subType, SecretStatus.ACTIVE );
        if ( secrets != null && !secrets.isEmpty() ) {
            List<PrivateKeyEntry> privateKeyEntries = new ArrayList<>();
            for ( CRPSecret secret : secrets ) {
                if ( secret == null || secret.getSecret() == null ) {
                    continue;
                }

                PrivateKeyEntry entry = toPrivateKeyEntry( secret.getSecret().getCertificate() );
                if ( entry != null ) {
                    privateKeyEntries.add( entry );
                }
            }
            return privateKeyEntries;
        }
        return List.of();
    }

    /**
     * Returns null when there is no certificate or when either encoded field is blank, which lets
     * the caller skip that row. It decodes and parses the certificate first, then loads the key as
     * RSA, and each failure is reported with its own response code.
     */
    private PrivateKeyEntry toPrivateKeyEntry( CertificateSecret secret ) throws ServiceException {
        if ( secret == null ) {
            return null;
        }

        String encodedCertificate = secret.getEncodedCertificate();
        String encodedPrivateKey = secret.getEncodedPrivateKey();
        if ( !StringUtils.hasText( encodedCertificate ) || !StringUtils.hasText( encodedPrivateKey ) ) {
            return null;
        }

        CertificateDetail certDetail;
        try {
            certDetail = new CertificateDetail( Base64.getDecoder().decode( encodedCertificate ) );
        } catch ( CertificateReaderException e ) {
            log.error( "Failed to read the publicCertificate during toPrivateKeyEntry", e );
            throw new ServiceException( AccountManagementApiResponseCode.CERTIFICATE_FORMAT_INCORRECT,
                ERROR_MSG_CERTIFICATE_INCORRECT_FORMAT, e );
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( Base64.getDecoder().decode( encodedPrivateKey ) );
        PrivateKey privateKey;
        try {
            // Any exception from loading, not only format errors, is reported as
            // PRIVATE_KEY_FORMAT_INCORRECT.
            privateKey = PrivateKeyUtils.loadPrivateKey( bais, PRIVATE_KEY_TYPE );
        } catch ( Exception e ) {
            log.error( "Failed to read the privateKey", e );
            throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_FORMAT_INCORRECT,
                "The format of the private key is incorrect", e );
        }
        // The entry's chain holds only the single stored certificate.
        return new PrivateKeyEntry( privateKey, new Certificate[] { certDetail.getCertificate() } );
    }

    /**
     * Validates that the private key matches the public certificate.
     * This is done by creating a test signature and verifying it.
     */
    private void validateCertificateKeyPair( X509Certificate cert, PrivateKey privateKey ) throws ServiceException {
        try {
            // Create a test signature with the private key
            byte[] testData = "CRP_GATEWAY_CERTIFICATE_VALIDATION_TEST".getBytes();
            // SHA256withRSA means a key that cannot initialise this algorithm fails in initSign.
            // That failure lands in the catch below and is reported as a mismatch.
            java.security.Signature signature = java.security.Signature.getInstance( "SHA256withRSA" );
            signature.initSign( privateKey );
            signature.update( testData );
            byte[] signatureBytes = signature.sign();

            // Verify the signature with the public key from the certificate
            signature.initVerify( cert.getPublicKey() );
            signature.update( testData );
            // The mismatch thrown here is caught by the enclosing catch and rethrown wrapped with
            // the same code and message, so callers see one result for every failure.
            if ( !signature.verify( signatureBytes ) ) {
                throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_CERTIFICATE_MISMATCH,
                    "The private key does not match the public certificate" );
            }

            log.debug( "Certificate-key pair validation successful for certificate with serial number: {}",
                cert.getSerialNumber() );
        } catch ( Exception e ) {
            log.error( "Failed to validate certificate-key pair", e );
            throw new ServiceException( AccountManagementApiResponseCode.PRIVATE_KEY_CERTIFICATE_MISMATCH,
                "The private key does not match the public certificate", e );
        }
    }
}
