/*
 * Its constructor accepts only a TUEFRecord list and hands it unchanged to the base class as its
 * records.
 */
package com.gitlab.fenteto.crp.transunion.converter.tuef.model;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;

import java.util.List;

/**
 * A TUEF file of version 10, holding {@link TUEFRecord}s.
 */
public class TUEFFile10 extends TUFile {

    public TUEFFile10(List<TUEFRecord> records) {
        super(records);
    }
}
