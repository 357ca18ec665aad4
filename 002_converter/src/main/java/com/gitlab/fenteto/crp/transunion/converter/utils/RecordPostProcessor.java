package com.gitlab.fenteto.crp.transunion.converter.utils;

import com.gitlab.fenteto.crp.transunion.converter.tu.TUIdSegment;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUNameSegment;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFEndOfSubject;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFRecord;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFEndOfSubject;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFRecord;

import java.util.List;

/**
 * Completes what the data leaves out: which name segment each ID segment belongs to.
 */
public final class RecordPostProcessor {

    private RecordPostProcessor() {
    }

    /**
     * A name segment becomes the related name of the ID segments after it.
     *
     * @param relatedNameSegmentTag Tag of the last name segment read in this record
     */
    public static void applyRecordFormatPostProcessing(Object record, Object segment, String segmentId,
            Holder<String> relatedNameSegmentTag) {
        if (segment instanceof TUNameSegment name) {
            relatedNameSegmentTag.setContent(name.getSegmentTag());
        } else if (segment instanceof TUIdSegment id) {
            id.setRelatedNameSegmentTag(relatedNameSegmentTag.getContent());
        }
    }

    /**
     * A CSV row carries no segment tags: names get N01, N02 ..., IDs I01 ..., each ID is related to
     * the first name, and the record gets its end of subject.
     */
    public static void applyCSVPostProcessing(Object record) {
        if (record instanceof TUEFRecord tuef) {
            tagSegments(tuef.getNames(), tuef.getIds());
            tuef.setEs(new TUEFEndOfSubject());
        } else if (record instanceof TUDFRecord tudf) {
            tagSegments(tudf.getNames(), tudf.getIds());
            tudf.setEs(new TUDFEndOfSubject());
        }
    }

    private static void tagSegments(List<TUNameSegment> names, List<TUIdSegment> ids) {
        String firstNameTag = null;
        for (int i = 0; names != null && i < names.size(); i++) {
            names.get(i).setSegmentTag(String.format("N%02d", i + 1));
            if (i == 0) {
                firstNameTag = names.get(i).getSegmentTag();
            }
        }
        for (int i = 0; ids != null && i < ids.size(); i++) {
            ids.get(i).setSegmentTag(String.format("I%02d", i + 1));
            ids.get(i).setRelatedNameSegmentTag(firstNameTag);
        }
    }
}
