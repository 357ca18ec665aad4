/*
 * Its constructor accepts only a TUDFRecord list and hands it unchanged to the base class as its
 * records.
 */
package com.gitlab.fenteto.crp.transunion.converter.tudf.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;

import java.util.List;

/**
 * A TUDF file of version 11, holding {@link TUDFRecord}s.
 */
public class TUDFFile11 extends TUFile {

    public TUDFFile11(List<TUDFRecord> records) {
        super(records);
    }
}
