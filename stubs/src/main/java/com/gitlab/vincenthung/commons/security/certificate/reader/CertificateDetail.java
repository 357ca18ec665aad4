/*
 * Stand-in for the commons-security library, which no registry serves: reads an X.509
 * certificate with the JDK's CertificateFactory.
 */
package com.gitlab.vincenthung.commons.security.certificate.reader;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CertificateDetail {

    private final X509Certificate certificate;
    private String commonName;
    private String orgName;

    /**
     * @param certificateBytes a PEM or DER encoded X.509 certificate
     */
    public CertificateDetail( byte[] certificateBytes ) throws CertificateReaderException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance( "X.509" )
                .generateCertificate( new ByteArrayInputStream( certificateBytes ) );
            for ( Rdn rdn : new LdapName( certificate.getSubjectX500Principal().getName() ).getRdns() ) {
                if ( "CN".equalsIgnoreCase( rdn.getType() ) ) {
                    commonName = String.valueOf( rdn.getValue() );
                } else if ( "O".equalsIgnoreCase( rdn.getType() ) ) {
                    orgName = String.valueOf( rdn.getValue() );
                }
            }
        } catch ( CertificateException | ClassCastException | InvalidNameException e ) {
            throw new CertificateReaderException( "Failed to read the X.509 certificate", e );
        }
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getSerialNumber() {
        return certificate.getSerialNumber().toString( 16 );
    }

    public Date getValidFrom() {
        return certificate.getNotBefore();
    }

    public Date getValidUntil() {
        return certificate.getNotAfter();
    }
}
