package com.gitlab.fenteto.crp.transunion.csv.parser;

import com.gitlab.fenteto.crp.transunion.csv.exception.CSVReaderException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads a CSV whose first line names each column by its field path in the model, such as
 * {@code names.surname}.
 */
public final class NamedCSVParser {

    private NamedCSVParser() {
    }

    /**
     * @param csvBytes   CSV data, the first line naming the columns
     * @param modelClass Class of one row
     * @return One model object a row
     * @throws CSVReaderException if the CSV cannot be read or a column names no field
     */
    public static <T> List<T> readCSVByFile(byte[] csvBytes, Class<T> modelClass) throws CSVReaderException {
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get();
        List<T> rows = new ArrayList<>();
        try {
            for (CSVRecord csvRecord : format.parse(new StringReader(new String(csvBytes, StandardCharsets.UTF_8)))) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Map.Entry<String, String> cell : csvRecord.toMap().entrySet()) {
                    setPath(row, cell.getKey(), cell.getValue());
                }
                rows.add(row);
            }
        } catch (IOException | ReflectiveOperationException | IllegalArgumentException e) {
            throw new CSVReaderException("Failed to read the CSV: " + e.getMessage(), e);
        }
        return rows;
    }

    /**
     * Follows the path from the row, creating the objects on the way; a list gets one element.
     */
    @SuppressWarnings("unchecked")
    private static void setPath(Object row, String path, String value)
            throws CSVReaderException, ReflectiveOperationException {
        Object current = row;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            Field field;
            try {
                field = current.getClass().getDeclaredField(names[i]);
            } catch (NoSuchFieldException e) {
                throw new CSVReaderException(MessageFormat.format("The CSV column {0} names no field of {1}",
                    path, row.getClass().getSimpleName()), e);
            }
            field.setAccessible(true);
            if (i == names.length - 1) {
                field.set(current, value);
                return;
            }
            Object next = field.get(current);
            if (List.class.equals(field.getType())) {
                List<Object> list = (List<Object>) next;
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(current, list);
                }
                if (list.isEmpty()) {
                    Class<?> elementClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    list.add(elementClass.getDeclaredConstructor().newInstance());
                }
                next = list.get(0);
            } else if (next == null) {
                next = field.getType().getDeclaredConstructor().newInstance();
                field.set(current, next);
            }
            current = next;
        }
    }
}
