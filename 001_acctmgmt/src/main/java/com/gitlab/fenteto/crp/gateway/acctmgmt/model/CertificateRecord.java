/*
 * API list of certificate details: a plain ArrayList given its own type.
 */
package com.gitlab.fenteto.crp.gateway.acctmgmt.model;

import java.util.ArrayList;

public class CertificateRecord extends ArrayList<CertificateDetail> {
}
