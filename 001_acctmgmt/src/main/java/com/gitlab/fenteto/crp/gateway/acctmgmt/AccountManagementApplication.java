/*
 * Starts the Spring Boot application, whose component scan covers this package and every
 * subpackage below it.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AccountManagementApplication {

    public static void main( String[] args ) {
        SpringApplication.run( AccountManagementApplication.class, args );
    }
}
