package com.gitlab.fenteto.crp.transunion.converter.utils;

import lombok.Data;

/**
 * Carries a value out of a call.
 */
@Data
public class Holder<T> {

    private T content;
}
