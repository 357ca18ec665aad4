/*
 * One subject of a TUDF file: the fixed header, its name and ID segments, and the closing
 * end-of-subject segment.
 */
package com.gitlab.fenteto.crp.transunion.converter.tudf.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUHeader;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUIdSegment;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUNameSegment;

import java.util.List;

import lombok.Data;

@Data
public class TUDFRecord {

    private TUHeader header;
    private List<TUNameSegment> names;
    private List<TUIdSegment> ids;
    private TUDFEndOfSubject es;
}
