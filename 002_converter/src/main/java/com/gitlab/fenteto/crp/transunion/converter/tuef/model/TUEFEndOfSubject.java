/*
 * Closing segment with a fixed value identical to the TUDF one, exposed by a getter only.
 */
package com.gitlab.fenteto.crp.transunion.converter.tuef.model;

import lombok.Getter;

/**
 * The end-of-subject segment that closes each TUEF record.
 */
@Getter
public class TUEFEndOfSubject {

    private final String endOfSubject = "ES02**";
}
