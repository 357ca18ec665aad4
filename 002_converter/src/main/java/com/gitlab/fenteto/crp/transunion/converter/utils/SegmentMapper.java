package com.gitlab.fenteto.crp.transunion.converter.utils;

import com.gitlab.fenteto.crp.transunion.converter.formatter.internal.formatter.FormatManager;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Finds which list of a record each segment goes to.
 */
public final class SegmentMapper {

    private SegmentMapper() {
    }

    /**
     * A segment class and the record's list field that holds it.
     */
    @Getter
    @AllArgsConstructor
    public static class SegmentInfo {
        private final Class<?> segmentClass;
        private final Field field;
    }

    /**
     * @param recordClass Record class whose list fields hold segments
     * @return Segment ID, the tag of the segment class's first field, to its segment info
     */
    public static Map<String, SegmentInfo> buildSegmentMap(Class<?> recordClass) {
        Map<String, SegmentInfo> segmentMap = new HashMap<>();
        for (Field field : recordClass.getDeclaredFields()) {
            if (List.class.equals(field.getType())) {
                Class<?> segmentClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                String segmentId = FormatManager.getInstance().retrieveAnnotatedFields(segmentClass).get(0).getKey().tag();
                field.setAccessible(true);
                segmentMap.put(segmentId, new SegmentInfo(segmentClass, field));
            }
        }
        return segmentMap;
    }

    /**
     * Adds the segment to its list in the record.
     */
    @SuppressWarnings("unchecked")
    public static void applySegment(Object record, Object segment, SegmentInfo segmentInfo) throws IllegalAccessException {
        List<Object> segments = (List<Object>) segmentInfo.getField().get(record);
        if (segments == null) {
            segments = new ArrayList<>();
            segmentInfo.getField().set(record, segments);
        }
        segments.add(segment);
    }
}
