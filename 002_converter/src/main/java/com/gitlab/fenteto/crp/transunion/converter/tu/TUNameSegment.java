/*
 * TLV segment of one name, opened by the PN tag, holding the surname and given name.
 */
package com.gitlab.fenteto.crp.transunion.converter.tu;

import com.gitlab.fenteto.crp.transunion.converter.formatter.annotation.TransUnionField;

import lombok.Data;

@Data
public class TUNameSegment {

    @TransUnionField(tag = "PN")
    private String segmentTag;

    @TransUnionField(tag = "01")
    private String surname;

    @TransUnionField(tag = "02")
    private String givenName;
}
