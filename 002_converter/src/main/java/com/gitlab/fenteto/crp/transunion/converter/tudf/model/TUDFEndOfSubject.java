/*
 * Closing segment with a fixed value, exposed by a getter only.
 */
package com.gitlab.fenteto.crp.transunion.converter.tudf.model;

import lombok.Getter;

/**
 * The end-of-subject segment that closes each TUDF record.
 */
@Getter
public class TUDFEndOfSubject {

    private final String endOfSubject = "ES02**";
}
