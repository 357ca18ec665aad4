/*
 * TLV segment of one identifier, opened by the ID tag. The last field has no annotation, so load
 * never fills it.
 */
package com.gitlab.fenteto.crp.transunion.converter.tu;

import com.gitlab.fenteto.crp.transunion.converter.formatter.annotation.TransUnionField;

import lombok.Data;

@Data
public class TUIdSegment {

    @TransUnionField(tag = "ID")
    private String segmentTag;

    @TransUnionField(tag = "01")
    private String idType;

    @TransUnionField(tag = "02")
    private String idNumber;

    /**
     * Segment tag of the name segment this ID belongs to; not part of the data.
     */
    private String relatedNameSegmentTag;
}
