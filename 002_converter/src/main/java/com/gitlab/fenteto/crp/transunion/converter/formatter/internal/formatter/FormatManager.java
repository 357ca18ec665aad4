/*
 * Stateless singleton that fills plain objects from TransUnion text by reflection. A header is
 * read as consecutive fixed-width slices sized by fixLength. A segment is read as a run of TLVs,
 * each a two-character tag, a two-digit length and that many characters, matched to fields by tag.
 * load reports how many characters it used, so a caller can advance through the data segment by
 * segment. Target classes need a no-argument constructor and String fields.
 */
package com.gitlab.fenteto.crp.transunion.converter.formatter.internal.formatter;

import com.gitlab.fenteto.crp.transunion.converter.exception.FormatException;
import com.gitlab.fenteto.crp.transunion.converter.formatter.annotation.TransUnionField;
import com.gitlab.fenteto.crp.transunion.converter.utils.Holder;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reads TransUnion fixed-length headers and TLV segments into classes whose fields carry
 * {@link TransUnionField}.
 */
public class FormatManager {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final FormatManager INSTANCE = new FormatManager();

    /** Tag (2) and length (2 digits) in front of each TLV value. */
    private static final int TLV_PREFIX_LENGTH = 4;

    private FormatManager() {
    }

    public static FormatManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param clazz Class to inspect
     * @return The annotated fields of the class in declaration order, each with its annotation
     */
    public List<Pair<TransUnionField, Field>> retrieveAnnotatedFields(Class<?> clazz) {
        List<Pair<TransUnionField, Field>> fields = new ArrayList<>();
        // Only fields declared on the class itself are seen, not inherited ones.
        for (Field field : clazz.getDeclaredFields()) {
            TransUnionField annotation = field.getAnnotation(TransUnionField.class);
            if (annotation != null) {
                // The fields are private, so access is opened here before setField writes them.
                field.setAccessible(true);
                fields.add(Pair.of(annotation, field));
            }
        }
        return fields;
    }

    /**
     * Reads the fixed-length fields of a header in declaration order; each value is trimmed.
     *
     * @throws FormatException if the data is shorter than the header
     */
    public <T> T processTransUnionHeader(Class<T> headerClazz, String data) throws FormatException {
        T header = newInstance(headerClazz);
        int position = 0;
        for (Pair<TransUnionField, Field> item : retrieveAnnotatedFields(headerClazz)) {
            // For TUHeader the widths 4, 2 and 10 give the slices 0-4, 4-6 and 6-16, so at least
            // 16 characters are needed.
            int end = position + item.getKey().fixLength();
            if (end > data.length()) {
                throw new FormatException(MessageFormat.format(
                    "Header data of length {0} is too short for field {1}", data.length(), item.getValue().getName()));
            }
            // Padding is trimmed, and any data after the last field is ignored.
            setField(header, item.getValue(), data.substring(position, end).trim());
            position = end;
        }
        return header;
    }

    /**
     * Reads one segment from the start of the data: TLVs until one whose tag is not a field of the
     * segment or was read already.
     *
     * @param consumedLength Receives the number of characters the segment takes
     * @throws FormatException if a TLV length is not two digits or runs past the data
     */
    public <T> T load(Class<T> segmentClazz, String data, Holder<Integer> consumedLength) throws FormatException {
        T segment = newInstance(segmentClazz);
        List<Pair<TransUnionField, Field>> fields = retrieveAnnotatedFields(segmentClazz);
        Set<String> readTags = new HashSet<>();
        int position = 0;
        // At least a full tag must remain; a single trailing character stays unread.
        while (position + 2 <= data.length()) {
            String tag = data.substring(position, position + 2);
            // Fields without a tag keep the empty default, which never equals a two-character tag,
            // so they are skipped.
            Field field = fields.stream().filter(item -> item.getKey().tag().equals(tag))
                .map(Pair::getValue).findFirst().orElse(null);
            // An unknown or repeated tag ends the segment and leaves the rest for the caller; this
            // is how two adjacent name segments split at the second PN.
            if (field == null || !readTags.add(tag)) {
                break;
            }
            // A missing or non-digit length is an error rather than an end, because the tag
            // already matched a field.
            if (position + TLV_PREFIX_LENGTH > data.length()
                || !data.substring(position + 2, position + TLV_PREFIX_LENGTH).matches("\\d\\d")) {
                throw new FormatException(MessageFormat.format("Invalid length of TLV {0} at {1}", tag, position));
            }
            int valueStart = position + TLV_PREFIX_LENGTH;
            // Name segment example: PN02N1 gives tag PN with value N1 ending at 6, 0105ABCDE gives
            // 01 with value ABCDE ending at 15, and 0203XYZ ends at 22; a following ID tag then
            // stops the loop with 22 consumed.
            int valueEnd = valueStart + Integer.parseInt(data.substring(position + 2, valueStart));
            if (valueEnd > data.length()) {
                throw new FormatException(MessageFormat.format(
                    "Length of TLV {0} at {1} runs past the end of the data", tag, position));
            }
            // Values are stored untrimmed, unlike header fields; a length of 00 stores an empty
            // string.
            setField(segment, field, data.substring(valueStart, valueEnd));
            position = valueEnd;
        }
        // This is zero when the first tag is unknown, and the segment is then returned with all
        // fields null.
        consumedLength.setContent(position);
        return segment;
    }

    private static <T> T newInstance(Class<T> clazz) throws FormatException {
        try {
            // Requires an accessible no-argument constructor; any reflective failure becomes a
            // FormatException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new FormatException("Cannot create " + clazz.getName(), e);
        }
    }

    private static void setField(Object target, Field field, String value) throws FormatException {
        try {
            // A field whose type is not String is rejected here and reported as a FormatException.
            field.set(target, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new FormatException("Cannot set field " + field.getName(), e);
        }
    }
}
