/*
 * File types with their text codes. getModelClass picks the record class for a type and a version,
 * and returns null for a combination that has none.
 */
package com.gitlab.fenteto.crp.transunion.converter.enum_type;

import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFRecord;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFRecord;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TUFileType {
    TUEF("TUEF"),
    TUDF("TUDF");

    private final String code;

    /**
     * @param version File version
     * @return The record class of this file type in that version, or null when it is not supported
     */
    public Class<?> getModelClass(TUVersion version) {
        // TUEF ignores the version, so even a null version returns TUEFRecord.
        if (this == TUEF) {
            return TUEFRecord.class;
        }
        // TUDF has a record class in every version except 12: VERSION_11 and a null version give
        // TUDFRecord, while VERSION_12 gives null.
        return version == TUVersion.VERSION_12 ? null : TUDFRecord.class;
    }
}
