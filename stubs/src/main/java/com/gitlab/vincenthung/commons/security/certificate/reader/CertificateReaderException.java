/*
 * Stand-in for the commons-security library, which no registry serves.
 */
package com.gitlab.vincenthung.commons.security.certificate.reader;

public class CertificateReaderException extends Exception {

    public CertificateReaderException( String message, Throwable cause ) {
        super( message, cause );
    }
}
