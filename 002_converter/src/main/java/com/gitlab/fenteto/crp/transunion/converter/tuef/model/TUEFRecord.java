package com.gitlab.fenteto.crp.transunion.converter.tuef.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUHeader;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUIdSegment;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUNameSegment;

import java.util.List;

import lombok.Data;

@Data
public class TUEFRecord {

    private TUHeader header;
    private List<TUNameSegment> names;
    private List<TUIdSegment> ids;
    private TUEFEndOfSubject es;
}
