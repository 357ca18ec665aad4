/*
 * Its constructor accepts only a TUEFRecord list and hands it unchanged to the base class as its
 * records.
 */
package com.gitlab.fenteto.crp.transunion.converter.tuef.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;

import java.util.List;

/**
 * A TUEF file of version 12, holding {@link TUEFRecord}s.
 */
public class TUEFFile12 extends TUFile {

    public TUEFFile12(List<TUEFRecord> records) {
        super(records);
    }
}
