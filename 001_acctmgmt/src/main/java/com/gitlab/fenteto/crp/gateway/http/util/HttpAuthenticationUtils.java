/*
 * Static helper that reads the user bound to the current thread's Spring Security context.
 */
package com.gitlab.fenteto.crp.gateway.http.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class HttpAuthenticationUtils {

    private HttpAuthenticationUtils() {
    }

    /**
     * @return the name of the current Spring Security user, or null when none is set
     */
    public static String getAuthorizedUsername() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // With no authentication the result is null, so callers must allow for an unknown user.
        return authentication != null ? authentication.getName() : null;
    }
}
