/*
 * Stand-in for the commons-security library, which no registry serves: reads a PKCS#8 private key
 * with the JDK's KeyFactory.
 */
package com.gitlab.vincenthung.commons.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class PrivateKeyUtils {

    private static final String PEM_BEGIN = "-----BEGIN PRIVATE KEY-----";
    private static final String PEM_END = "-----END PRIVATE KEY-----";

    private PrivateKeyUtils() {
    }

    /**
     * @param privateKeyIS a PKCS#8 private key, PEM or DER
     * @param keyType      the key algorithm, such as RSA
     */
    public static PrivateKey loadPrivateKey( InputStream privateKeyIS, String keyType )
        throws IOException, GeneralSecurityException {
        byte[] keyBytes = privateKeyIS.readAllBytes();
        String text = new String( keyBytes, StandardCharsets.US_ASCII );
        int begin = text.indexOf( PEM_BEGIN );
        if ( begin >= 0 ) {
            int end = text.indexOf( PEM_END, begin );
            if ( end < 0 ) {
                throw new IOException( "The PEM private key has no end line" );
            }
            try {
                keyBytes = Base64.getMimeDecoder().decode( text.substring( begin + PEM_BEGIN.length(), end ) );
            } catch ( IllegalArgumentException e ) {
                throw new IOException( "The PEM private key is not Base64", e );
            }
        }
        return KeyFactory.getInstance( keyType ).generatePrivate( new PKCS8EncodedKeySpec( keyBytes ) );
    }
}
