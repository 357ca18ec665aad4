package com.gitlab.fenteto.crp.transunion.converter.formatter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field of a TransUnion record: a fixed-length field of a header, or a TLV field of a segment.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TransUnionField {

    /**
     * @return Length of a fixed-length header field
     */
    int fixLength() default 0;

    /**
     * @return Tag of a TLV field; the first TLV field of a segment carries the segment ID
     */
    String tag() default "";
}
