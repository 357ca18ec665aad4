/*
 * Base of parsed files; subclasses fix the record element type through their constructors.
 */
package com.gitlab.fenteto.crp.transunion.converter.tu;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A parsed TransUnion file: its records in file order.
 */
@Getter
@AllArgsConstructor
public abstract class TUFile {

    private final List<?> records;
}
