/*
 * Supported file versions; each two-character code fits the two-character version field of the
 * header.
 */
package com.gitlab.fenteto.crp.transunion.converter.enum_type;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TUVersion {
    VERSION_10("10"),
    VERSION_11("11"),
    VERSION_12("12");

    private final String versionCode;
}
