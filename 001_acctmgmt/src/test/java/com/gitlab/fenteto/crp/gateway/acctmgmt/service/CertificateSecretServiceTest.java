/*
 * Integration tests of the certificate service against a real Spring context and repository, using
 * PEM files from the test classpath. Each test starts from an empty secret table and a cleared
 * security context, creates certificates through the service, and checks the results both through
 * the service and directly in the repository.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gitlab.fenteto.crp.gateway.acctmgmt.constant.AccountManagementApiResponseCode;
import com.gitlab.fenteto.crp.gateway.acctmgmt.dao.CRPSecretDAO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.dto.CertificateDTO;
import com.gitlab.fenteto.crp.gateway.acctmgmt.entity.CRPSecret;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretStatus;
import com.gitlab.fenteto.crp.gateway.acctmgmt.enum_type.SecretSubType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.mapstruct.CertificateSecretMapper;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateRecord;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.CertificateType;
import com.gitlab.fenteto.crp.gateway.acctmgmt.model.UpdateCertificateDetail;
import com.gitlab.fenteto.crp.gateway.acctmgmt.service.impl.CertificateSecretServiceImpl;
import com.gitlab.fenteto.crp.gateway.constant.ApiResponseCode;
import com.gitlab.fenteto.crp.gateway.constant.IApiResponseCode;
import com.gitlab.fenteto.crp.gateway.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

@SpringBootTest
class CertificateSecretServiceTest {

    /**
     * Short names for the two sub types in use: GATEWAY needs a private key and CRP takes none.
     */
    private static final SecretSubType GATEWAY = SecretSubType.GATEWAY_SERVER_CERTIFICATE;
    private static final SecretSubType CRP = SecretSubType.CRP_SERVER_CERTIFICATE;

    @Autowired
    private ICertificateSecretService service;

    /**
     * The implementation bean, injected to reach getActiveCertificates, which the interface does
     * not declare.
     */
    @Autowired
    private CertificateSecretServiceImpl serviceImpl;

    @Autowired
    private CRPSecretDAO dao;

    private byte[] certificate;
    private byte[] key;

    @BeforeEach
    void setUp() throws IOException {
        // The context and its database outlive each test, so rows are removed first; otherwise
        // counts and lookups would see earlier tests' data.
        dao.deleteAll();
        certificate = resource( "certificate.pem" );
        key = resource( "key.pem" );
    }

    @AfterEach
    void clearUser() {
        // The security context is bound to the thread, so a user set by one test would otherwise
        // leak into the next.
        SecurityContextHolder.clearContext();
    }

    private static byte[] resource( String name ) throws IOException {
        // Reads a resource at the classpath root in full; a missing file gives a null stream and
        // fails the test with a NullPointerException.
        try ( InputStream in = CertificateSecretServiceTest.class.getResourceAsStream( "/" + name ) ) {
            return in.readAllBytes();
        }
    }

    private static void assertCode( IApiResponseCode code, Executable call ) {
        // Passes only when the call throws a ServiceException carrying exactly this response code.
        assertEquals( code, assertThrows( ServiceException.class, call ).getResponseCode() );
    }

    /**
     * Builds an update that changes only the status and leaves the id null.
     */
    private static CertificateDTO status( SecretStatus status ) {
        CertificateDTO update = new CertificateDTO();
        update.setStatus( status );
        return update;
    }

    @Test
    void createsWithoutKeyAndListsBySubType() throws ServiceException {
        // A sub type without requiredPrivateKey accepts a null key; new certificates start
        // INACTIVE and store no key.
        CertificateDTO created = service.createCertificate( CRP, certificate, null );
        service.createCertificate( GATEWAY, certificate, key );

        assertEquals( "gateway.example", created.getCommonName() );
        assertEquals( "Example Org", created.getOrgName() );
        assertEquals( SecretStatus.INACTIVE, created.getStatus() );
        assertNull( dao.findById( created.getId() ).get().getSecret().getCertificate().getEncodedPrivateKey() );
        // A null sub type lists every certificate, while a given sub type filters, so only the
        // first id comes back.
        assertEquals( 2, service.listCertificates( null ).size() );
        List<CertificateDTO> crp = service.listCertificates( CRP );
        assertEquals( List.of( created.getId() ), crp.stream().map( CertificateDTO::getId ).toList() );
    }

    @Test
    void createsWithKeyStoredAndCreatedByTheUser() throws ServiceException {
        // Sets a test user so the service can record it as the creator.
        SecurityContextHolder.getContext().setAuthentication( new TestingAuthenticationToken( "alice", null ) );

        CertificateDTO created = service.createCertificate( GATEWAY, certificate, key );

        CRPSecret stored = dao.findById( created.getId() ).get();
        assertEquals( "alice", stored.getCreatedBy() );
        // The key is kept as the Base64 of the exact uploaded bytes.
        assertArrayEquals( key, Base64.getDecoder().decode( stored.getSecret().getCertificate().getEncodedPrivateKey() ) );
    }

    @Test
    void createRefusesImperfectInput() throws IOException {
        // Null certificate bytes or a null sub type are generic parameter errors; the remaining
        // cases each get a certificate-specific code.
        assertCode( ApiResponseCode.PARAMETER_IMPERFECT, () -> service.createCertificate( CRP, null, null ) );
        assertCode( ApiResponseCode.PARAMETER_IMPERFECT, () -> service.createCertificate( null, certificate, null ) );
        assertCode( AccountManagementApiResponseCode.PRIVATE_KEY_MISSING,
            () -> service.createCertificate( GATEWAY, certificate, null ) );
        assertCode( AccountManagementApiResponseCode.CERTIFICATE_FORMAT_INCORRECT,
            () -> service.createCertificate( CRP, "no certificate".getBytes(), null ) );
        assertCode( AccountManagementApiResponseCode.PRIVATE_KEY_FORMAT_INCORRECT,
            () -> service.createCertificate( GATEWAY, certificate, "no key".getBytes() ) );
        byte[] otherKey = resource( "other-key.pem" );
        // This key parses as a key but does not belong to the certificate.
        assertCode( AccountManagementApiResponseCode.PRIVATE_KEY_CERTIFICATE_MISMATCH,
            () -> service.createCertificate( GATEWAY, certificate, otherKey ) );
        // No failing call leaves a row behind.
        assertTrue( dao.findAll().isEmpty() );
    }

    @Test
    void getsAndDeletesById() throws ServiceException {
        long id = service.createCertificate( CRP, certificate, null ).getId();

        assertEquals( "gateway.example", service.getCertificateById( id ).getCommonName() );
        // Delete reports true only while the row exists; after it, lookup gives null and a second
        // delete gives false.
        assertTrue( service.deleteCertificateById( id ) );
        assertNull( service.getCertificateById( id ) );
        assertFalse( service.deleteCertificateById( id ) );
    }

    @Test
    void updatesStatus() throws ServiceException {
        long id = service.createCertificate( CRP, certificate, null ).getId();

        // An update with a null id is accepted, and repeating the same status returns false.
        assertTrue( service.updateCertificateById( id, status( SecretStatus.ACTIVE ) ) );
        assertEquals( SecretStatus.ACTIVE, service.getCertificateById( id ).getStatus() );
        assertFalse( service.updateCertificateById( id, status( SecretStatus.ACTIVE ) ) );

        // An unknown id gives CERTIFICATE_NOT_FOUND; an id in the update that differs from the
        // argument gives a mismatch.
        assertCode( AccountManagementApiResponseCode.CERTIFICATE_NOT_FOUND,
            () -> service.updateCertificateById( id + 100, status( SecretStatus.INACTIVE ) ) );
        CertificateDTO otherId = status( SecretStatus.INACTIVE );
        otherId.setId( id + 1 );
        assertCode( AccountManagementApiResponseCode.ID_MISMATCH_ON_UPDATE_CERTIFICATE,
            () -> service.updateCertificateById( id, otherId ) );
    }

    @Test
    void activatingAGatewayCertificateDeactivatesThePreviousOne() throws ServiceException {
        long first = service.createCertificate( GATEWAY, certificate, key ).getId();
        long second = service.createCertificate( GATEWAY, certificate, key ).getId();

        // Activating the second gateway certificate turns the first back to INACTIVE, so only one
        // gateway certificate is active.
        service.updateCertificateById( first, status( SecretStatus.ACTIVE ) );
        service.updateCertificateById( second, status( SecretStatus.ACTIVE ) );

        assertEquals( SecretStatus.INACTIVE, service.getCertificateById( first ).getStatus() );
        assertEquals( SecretStatus.ACTIVE, service.getCertificateById( second ).getStatus() );
    }

    @Test
    void activeCertificatesAreParsedFromStorage() throws ServiceException {
        // With nothing active the method returns null, not an empty list.
        assertNull( serviceImpl.getActiveCertificates( CRP ) );
        long id = service.createCertificate( CRP, certificate, null ).getId();
        service.updateCertificateById( id, status( SecretStatus.ACTIVE ) );

        // The stored certificate is parsed again from its encoded form, and its subject is
        // compared in the default string form of getName.
        assertEquals( "O=Example Org,CN=gateway.example",
            serviceImpl.getActiveCertificates( CRP ).get( 0 ).getSubjectX500Principal().getName() );
    }

    @Test
    void activePrivateKeyEntriesSignAndVerify() throws Exception {
        // With no active gateway certificate the result is an empty list, but a sub type without
        // private keys throws even then.
        assertTrue( service.getActivePrivateKeyEntries( GATEWAY ).isEmpty() );
        assertCode( AccountManagementApiResponseCode.SUB_TYPE_NOT_SUPPORTED_PRIVATE_KEY,
            () -> service.getActivePrivateKeyEntries( CRP ) );
        long id = service.createCertificate( GATEWAY, certificate, key ).getId();
        service.updateCertificateById( id, status( SecretStatus.ACTIVE ) );

        List<PrivateKeyEntry> entries = service.getActivePrivateKeyEntries( GATEWAY );

        assertEquals( 1, entries.size() );
        // Signing with the returned key and verifying with its certificate proves that the entry
        // pairs a matching key and certificate.
        Signature signature = Signature.getInstance( "SHA256withRSA" );
        signature.initSign( entries.get( 0 ).getPrivateKey() );
        signature.update( "data".getBytes() );
        byte[] signed = signature.sign();
        signature.initVerify( entries.get( 0 ).getCertificate() );
        signature.update( "data".getBytes() );
        assertTrue( signature.verify( signed ) );
    }

    @Test
    void mapperConvertsForTheApi() throws ServiceException {
        service.createCertificate( GATEWAY, certificate, key );
        CertificateRecord record = CertificateSecretMapper.MAPPER.toCertificateRecord( service.listCertificates( null ) );

        assertEquals( 1, record.size() );
        // INACTIVE maps to integer status 0, and the sub type maps by name to CertificateType.
        assertEquals( 0, record.get( 0 ).getStatus() );
        assertEquals( CertificateType.GATEWAY_SERVER_CERTIFICATE, record.get( 0 ).getCertType() );

        UpdateCertificateDetail update = new UpdateCertificateDetail();
        update.setStatus( 1 );
        // Integer status 1 goes through toSecretStatus and becomes ACTIVE.
        assertEquals( SecretStatus.ACTIVE, CertificateSecretMapper.MAPPER.toDTO( update ).getStatus() );
    }
}
