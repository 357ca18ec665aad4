/*
 * Stand-in for the commons-security library, which no registry serves: a JDK KeyStore that holds
 * private keys with their certificates.
 */
package com.gitlab.vincenthung.commons.security.keystore.factory;

import com.gitlab.vincenthung.commons.security.util.PrivateKeyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KeyStoreFactory {

    private final KeyStore keyStore;

    private KeyStoreFactory( KeyStore keyStore ) {
        this.keyStore = keyStore;
    }

    /**
     * Loads a key store from the stream, or creates an empty in-memory one when the stream is null.
     * A null store type is the JDK's default type.
     */
    public static KeyStoreFactory init( InputStream keyStoreIS, String storeType, char[] storePass )
        throws KeyStoreFactoryException {
        try {
            KeyStore keyStore = KeyStore.getInstance( storeType != null ? storeType : KeyStore.getDefaultType() );
            keyStore.load( keyStoreIS, storePass );
            return new KeyStoreFactory( keyStore );
        } catch ( GeneralSecurityException | IOException e ) {
            throw new KeyStoreFactoryException( "Failed to initialize the key store", e );
        }
    }

    /**
     * Stores a PKCS#8 private key (PEM or DER) under the alias, with the certificate as its chain.
     * An existing alias is only replaced when overwrite is set.
     */
    public void addPrivateKeyWithCertificate( InputStream privateKeyIS, InputStream certificateIS, String keyType,
        String alias, char[] keyPass, boolean overwrite ) throws KeyStoreFactoryException {
        try {
            if ( !overwrite && keyStore.containsAlias( alias ) ) {
                throw new KeyStoreFactoryException( "The alias already exists: " + alias, null );
            }
            PrivateKey privateKey = PrivateKeyUtils.loadPrivateKey( privateKeyIS, keyType );
            Certificate certificate = CertificateFactory.getInstance( "X.509" ).generateCertificate( certificateIS );
            keyStore.setKeyEntry( alias, privateKey, keyPass, new Certificate[] { certificate } );
        } catch ( GeneralSecurityException | IOException e ) {
            throw new KeyStoreFactoryException( "Failed to add the private key with its certificate", e );
        }
    }

    public PrivateKeyEntry getPrivateKeyEntry( String alias, char[] keyPass ) throws KeyStoreFactoryException {
        try {
            return (PrivateKeyEntry) keyStore.getEntry( alias, new PasswordProtection( keyPass ) );
        } catch ( GeneralSecurityException e ) {
            throw new KeyStoreFactoryException( "Failed to read the private key entry " + alias, e );
        }
    }
}
