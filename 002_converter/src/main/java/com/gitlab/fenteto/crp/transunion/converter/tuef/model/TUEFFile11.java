/*
 * Its constructor accepts only a TUEFRecord list and hands it unchanged to the base class as its
 * records.
 */
package com.gitlab.fenteto.crp.transunion.converter.tuef.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;

import java.util.List;

/**
 * A TUEF file of version 11, holding {@link TUEFRecord}s.
 */
public class TUEFFile11 extends TUFile {

    public TUEFFile11(List<TUEFRecord> records) {
        super(records);
    }
}
