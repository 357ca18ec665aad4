/*
 * Fixed-width header of 16 characters: 4 for the tag, 2 for the version and 10 for the member
 * code, read in declaration order.
 */
package com.gitlab.fenteto.crp.transunion.converter.tu;

import com.gitlab.fenteto.crp.transunion.converter.formatter.annotation.TransUnionField;

import lombok.Data;

@Data
public class TUHeader {

    @TransUnionField(fixLength = 4)
    private String segmentTag;

    @TransUnionField(fixLength = 2)
    private String version;

    @TransUnionField(fixLength = 10)
    private String memberCode;
}
