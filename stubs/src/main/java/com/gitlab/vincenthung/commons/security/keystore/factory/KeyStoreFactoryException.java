/*
 * Stand-in for the commons-security library, which no registry serves.
 */
package com.gitlab.vincenthung.commons.security.keystore.factory;

public class KeyStoreFactoryException extends Exception {

    public KeyStoreFactoryException( String message, Throwable cause ) {
        super( message, cause );
    }
}
