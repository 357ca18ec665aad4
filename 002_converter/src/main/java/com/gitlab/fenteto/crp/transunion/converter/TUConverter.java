package com.gitlab.fenteto.crp.transunion.converter;

import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUFileType;
import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUVersion;
import com.gitlab.fenteto.crp.transunion.converter.exception.ConvertException;
import com.gitlab.fenteto.crp.transunion.converter.exception.FormatException;
import com.gitlab.fenteto.crp.transunion.converter.exception.VersionException;
import com.gitlab.fenteto.crp.transunion.converter.formatter.annotation.TransUnionField;
import com.gitlab.fenteto.crp.transunion.converter.formatter.internal.formatter.FormatManager;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFEndOfSubject;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFFile10;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFFile11;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFEndOfSubject;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile10;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile11;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile12;
import com.gitlab.fenteto.crp.transunion.converter.utils.Holder;
import com.gitlab.fenteto.crp.transunion.converter.utils.RecordPostProcessor;
import com.gitlab.fenteto.crp.transunion.converter.utils.SegmentMapper;
import com.gitlab.fenteto.crp.transunion.converter.utils.TUFileValidator;
import com.gitlab.fenteto.crp.transunion.csv.exception.CSVReaderException;
import com.gitlab.fenteto.crp.transunion.csv.parser.NamedCSVParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * TransUnion file converter. Reads CSV and record format files for TUDF and
 * TUEF.
 * 
 * <p>Unified Version-Aware API:</p>
 * <ul>
 * <li>{@link #parseTUEFCSV(File)} / {@link #parseTUEFCSV(byte[])} - Parse TUEF CSV files with automatic version detection</li>
 * <li>{@link #parseTUDFCSV(File)} / {@link #parseTUDFCSV(byte[])} - Parse TUDF CSV files with automatic version detection</li>
 * <li>{@link #parseTUEFRecords(byte[])} / {@link #parseTUDFRecords(byte[])} - Parse TUEF/TUDF record formats with automatic version detection</li>
 * <li>{@link #readRecordVersion(byte[])} / {@link #readCSVVersion(byte[], TUFileType)} - Read version from file without parsing</li>
 * <li>{@link #validateRecordFile(byte[])} / {@link #validateCSVFile(byte[], TUFileType)} - Validate file metadata</li>
 * </ul>
 * 
 * <p>All parse methods automatically detect the file version from the file content
 * and select the appropriate model class based on version and file type combination.
 * Unsupported version-filetype combinations will throw appropriate exceptions.</p>
 *
 */
public class TUConverter {

    /**
     * Private constructor to prevent instantiation.
     */
    private TUConverter() {
        // Utility class
    }

    /**
     * One shared FormatManager instance serves all static methods of this class.
     */
    private static final FormatManager formatManager = FormatManager.getInstance();

    /**
     * Read the version from TUEF/TUDF record format data.
     *
     * @param recordData Record format file data
     * @return TUVersion detected
     * @throws VersionException if version cannot be read
     */
    public static TUVersion readRecordVersion(byte[] recordData) throws VersionException {
        // Null expected type: the file type is read from the record data itself.
        TUFileValidator.VersionInfo versionInfo = TUFileValidator.readVersion(recordData, null);
        return versionInfo.getVersion();
    }

    /**
     * Read the version from TUEF/TUDF CSV data.
     *
     * @param csvData CSV file data
     * @param expectedFileType Expected file type (TUEF or TUDF)
     * @return TUVersion detected
     * @throws VersionException if no expected file type is given or version cannot be read
     */
    public static TUVersion readCSVVersion(byte[] csvData, TUFileType expectedFileType) 
            throws VersionException {
        // Null is refused because a null expected type is how the record-format methods ask
        // readVersion to take the type from the data.
        if (expectedFileType == null) {
            throw new VersionException("Expected file type must be provided for CSV format");
        }
        TUFileValidator.VersionInfo versionInfo = TUFileValidator.readVersion(csvData, expectedFileType);
        return versionInfo.getVersion();
    }

    /**
     * Validate TUEF/TUDF record format file.
     *
     * @param recordData Record format file data
     * @return FileValidationResult containing validation status and version info
     * @throws VersionException if validation fails
     */
    public static TUFileValidator.FileValidationResult validateRecordFile(byte[] recordData) 
            throws VersionException {
        // Null expected type: the file type is read from the record data itself.
        return TUFileValidator.validateFile(recordData, null);
    }

    /**
     * Validate TUEF/TUDF CSV file against the expected file type.
     *
     * @param csvData CSV file data
     * @param expectedFileType Expected file type (TUEF or TUDF)
     * @return FileValidationResult containing validation status and version info
     * @throws VersionException if no expected file type is given or validation fails
     */
    public static TUFileValidator.FileValidationResult validateCSVFile(byte[] csvData, TUFileType expectedFileType) 
            throws VersionException {
        // Null is refused for the same reason as in readCSVVersion.
        if (expectedFileType == null) {
            throw new VersionException("Expected file type must be provided for CSV format");
        }
        return TUFileValidator.validateFile(csvData, expectedFileType);
    }

    // =========================================================================
    // Unified Version-Aware CSV Parsing API
    // =========================================================================

    /**
     * Unified CSV parsing method for TUEF files that automatically detects version
     * and parses to the appropriate TUEF model.
     * 
     * <p>This method:</p>
     * <ul>
     * <li>Detects the version from the CSV data</li>
     * <li>Selects appropriate model class based on version</li>
     * <li>Throws exception for unsupported versions</li>
     * <li>Applies CSV post-processing to each record</li>
     * </ul>
     *
     * @param csvFile CSV file containing TUEF data
     * @return TUFile instance (TUEFFile10, TUEFFile11, or TUEFFile12) populated with data
     * @throws CSVReaderException if parsing fails or version is unsupported
     */
    public static TUFile parseTUEFCSV(File csvFile) throws CSVReaderException {
        byte[] csvBytes;
        try {
            csvBytes = FileUtils.readFileToByteArray(csvFile);
        } catch (IOException e) {
            // Only the IOException message is carried over, not the exception itself.
            throw new CSVReaderException(e.getMessage());
        }
        return parseTUEFCSV(csvBytes);
    }

    /**
     * Unified CSV parsing method for TUEF files that automatically detects version
     * and parses to the appropriate TUEF model.
     *
     * @param csvBytes CSV data as byte array
     * @return TUFile instance (TUEFFile10, TUEFFile11, or TUEFFile12) populated with data
     * @throws CSVReaderException if parsing fails or version is unsupported
     */
    public static TUFile parseTUEFCSV(byte[] csvBytes) throws CSVReaderException {
        return parseCSVGeneric(csvBytes, TUFileType.TUEF);
    }

    /**
     * Generic CSV parsing method that handles both TUEF and TUDF with version detection.
     * 
     * @param csvBytes CSV data as byte array
     * @param fileType Expected file type (TUEF or TUDF)
     * @return TUFile instance populated with data
     * @throws CSVReaderException if parsing fails
     */
    private static TUFile parseCSVGeneric(byte[] csvBytes, TUFileType fileType) 
            throws CSVReaderException {
        try {
            // Detect version from CSV data
            TUFileValidator.VersionInfo versionInfo = TUFileValidator.readVersion(csvBytes, fileType);
            TUVersion version = versionInfo.getVersion();
            
            // Select appropriate model class
            Class<?> modelClass = fileType.getModelClass(version);
            // A null model class means this version and file type combination is not supported.
            if (modelClass == null) {
                throw new CSVReaderException(String.format(
                    "Version %s is not supported for file type %s", 
                    version.getVersionCode(), fileType.getCode()));
            }
            
            // Parse using NamedCSVParser
            List result = NamedCSVParser.readCSVByFile(csvBytes, modelClass);
            
            // Apply CSV-specific post-processing
            for (Object record : result) {
                // This mutates each parsed record in place before it is wrapped.
                RecordPostProcessor.applyCSVPostProcessing(record);
            }
            
            // Wrap in appropriate TUFile implementation
            return createFileWrapper(fileType, version, result);
            
        } catch (VersionException e) {
            throw new CSVReaderException("Version detection failed: " + e.getMessage(), e);
        } catch (CSVReaderException e) {
            // This rethrows without wrapping, which includes the unsupported-version exception
            // above. It must come before the catch for Exception, or the message would be wrapped
            // twice.
            throw e;
        } catch (Exception e) {
            throw new CSVReaderException("Failed to parse CSV: " + e.getMessage(), e);
        }
    }

    /**
     * Creates appropriate TUFile wrapper based on file type and version.
     */
    private static TUFile createFileWrapper(TUFileType fileType, TUVersion version, List records) {
        // This assumes getModelClass has already rejected unsupported versions. For TUDF, every
        // version other than 10 maps to TUDFFile11. For TUEF, every version other than 10 and 11
        // maps to TUEFFile12.
        switch (fileType) {
            case TUDF:
                if (version == TUVersion.VERSION_10) {
                    return new TUDFFile10(records);
                } else {
                    return new TUDFFile11(records);
                }
            case TUEF:
                if (version == TUVersion.VERSION_10) {
                    return new TUEFFile10(records);
                } else if (version == TUVersion.VERSION_11) {
                    return new TUEFFile11(records);
                } else {
                    return new TUEFFile12(records);
                }
            default:
                throw new IllegalArgumentException("Unsupported file type: " + fileType);
        }
    }

    // =========================================================================
    // Legacy CSV Parsing API (Deprecated)
    // =========================================================================

    /**
     * @deprecated Use {@link #parseTUEFCSV(File)} instead
     */
    @Deprecated
    public static TUFile readTUEF(File csvFile) throws CSVReaderException {
        return parseTUEFCSV(csvFile);
    }

    /**
     * @deprecated Use {@link #parseTUEFCSV(byte[])} instead
     */
    @Deprecated
    public static TUFile readTUEF(byte[] csvBytes) throws CSVReaderException {
        return parseTUEFCSV(csvBytes);
    }

    /**
     * Unified CSV parsing method for TUDF files that automatically detects version
     * and parses to appropriate model (TUDFFile10 or TUDFFile11).
     * 
     * <p>This method:</p>
     * <ul>
     * <li>Detects the version from the CSV data</li>
     * <li>Selects appropriate model class based on version</li>
     * <li>Throws exception for unsupported versions</li>
     * <li>Applies CSV post-processing to each record</li>
     * </ul>
     *
     * @param csvFile CSV file containing TUDF data
     * @return TUFile instance (TUDFFile10 or TUDFFile11) populated with data
     * @throws CSVReaderException if parsing fails or version is unsupported
     */
    public static TUFile parseTUDFCSV(File csvFile) throws CSVReaderException {
        byte[] csvBytes;
        try {
            csvBytes = FileUtils.readFileToByteArray(csvFile);
        } catch (IOException e) {
            // Only the IOException message is carried over, not the exception itself.
            throw new CSVReaderException(e.getMessage());
        }
        return parseTUDFCSV(csvBytes);
    }

    /**
     * Unified CSV parsing method for TUDF files that automatically detects version
     * and parses to appropriate model (TUDFFile10 or TUDFFile11).
     *
     * @param csvBytes CSV data as byte array
     * @return TUFile instance (TUDFFile10 or TUDFFile11) populated with data
     * @throws CSVReaderException if parsing fails or version is unsupported
     */
    public static TUFile parseTUDFCSV(byte[] csvBytes) throws CSVReaderException {
        return parseCSVGeneric(csvBytes, TUFileType.TUDF);
    }

    /**
     * @deprecated Use {@link #parseTUDFCSV(File)} instead
     */
    @Deprecated
    public static TUFile readTUDF(File csvFile) throws CSVReaderException {
        return parseTUDFCSV(csvFile);
    }

    /**
     * @deprecated Use {@link #parseTUDFCSV(byte[])} instead
     */
    @Deprecated
    public static TUFile readTUDF(byte[] csvBytes) throws CSVReaderException {
        return parseTUDFCSV(csvBytes);
    }

    // =========================================================================
    // Unified Version-Aware Record Parsing API
    // =========================================================================

    /**
     * Unified record parsing method that automatically detects version
     * and parses TUEF record format to the appropriate TUEF model.
     * 
     * <p>This method:</p>
     * <ul>
     * <li>Detects file type and version from record data</li>
     * <li>Validates that file type is TUEF</li>
     * <li>Selects appropriate model class based on version</li>
     * <li>Throws exception for unsupported versions</li>
     * </ul>
     *
     * @param recordBytes TUEF record format data as byte array
     * @return TUFile instance (TUEFFile10, TUEFFile11, or TUEFFile12) populated with data
     * @throws ConvertException if parsing fails or version is unsupported
     */
    public static TUFile parseTUEFRecords(byte[] recordBytes) throws ConvertException {
        return parseRecordsGeneric(recordBytes, TUFileType.TUEF);
    }

    /**
     * @deprecated Use {@link #parseTUEFRecords(byte[])} instead
     */
    @Deprecated
    public static TUFile loadTUEFs(byte[] tuefBytes) throws ConvertException {
        return parseTUEFRecords(tuefBytes);
    }

    /**
     * Generic record parsing method that handles both TUEF and TUDF with version detection.
     * 
     * @param recordBytes Record format data as byte array
     * @param expectedFileType Expected file type (TUEF or TUDF)
     * @return TUFile instance populated with data
     * @throws ConvertException if parsing fails
     */
    private static TUFile parseRecordsGeneric(byte[] recordBytes, TUFileType expectedFileType) 
            throws ConvertException {
        // Decoded as UTF-8, as the version check and the CSV reader do, whatever the JVM's setting.
        String dataString = new String(recordBytes, StandardCharsets.UTF_8);
        
        try {
            // Detect version from record data
            TUFileValidator.VersionInfo versionInfo = TUFileValidator.readVersion(recordBytes, null);
            
            // Validate file type matches expectation
            if (versionInfo.getFileType() != expectedFileType) {
                // This rejects, for example, TUEF record data passed to parseTUDFRecords, before
                // any model class is chosen.
                throw new ConvertException("Expected " + expectedFileType.getCode() + 
                    " file but got " + versionInfo.getFileType().getCode());
            }
            
            TUVersion version = versionInfo.getVersion();
            
            // Select appropriate model class
            Class<?> recordClass = expectedFileType.getModelClass(version);
            if (recordClass == null) {
                throw new ConvertException(String.format(
                    "Version %s is not supported for file type %s", 
                    version.getVersionCode(), expectedFileType.getCode()));
            }
            
            // Split records by delimiter
            String separator = new TUEFEndOfSubject().getEndOfSubject();
            // String.split takes a regular expression, so each '*' in the separator is escaped to
            // match literally. Without this, the '*' characters would act as quantifiers and the
            // split would cut at the wrong places.
            String escapedSeparator = separator.replace("*", "\\*");
            
            // Without this check, split would return the whole input as one piece, and it would be
            // parsed as a single record.
            if (!dataString.contains(separator)) {
                throw new ConvertException("Record data must contain ES02** delimiter");
            }
            
            String[] recordStrings = dataString.split(escapedSeparator);
            
            // Parse each record
            List<Object> records = new ArrayList<>();
            Holder<String> sharedHeader = new Holder<>();
            
            for (String recordStr : recordStrings) {
                recordStr = recordStr.trim();
                if (StringUtils.isBlank(recordStr)) {
                    // A blank piece, such as one between two consecutive separators, is skipped.
                    continue;
                }
                
                // For TUDF, prepend header if available
                if (expectedFileType == TUFileType.TUDF && StringUtils.isNotBlank(sharedHeader.getContent())) {
                    // The holder was filled by the previous loadRecord call with the first
                    // headerLength characters of its input. Every later TUDF piece therefore gets
                    // the first record's header, and later pieces are expected to carry no header
                    // of their own. For TUEF the holder is filled but never prepended.
                    recordStr = sharedHeader.getContent() + recordStr;
                }
                
                // The split removed the separator, so it is appended again. The segment loop in
                // loadRecord ends only when it reads an "ES" tag, and otherwise runs off the end
                // of the string.
                recordStr = recordStr + separator;
                Object record = loadRecord(recordStr, recordClass, sharedHeader);
                records.add(record);
            }
            
            // This is reached when every piece after splitting is blank.
            if (records.isEmpty()) {
                throw new ConvertException("No valid records found in file");
            }
            
            // Wrap in appropriate TUFile implementation
            return createFileWrapper(expectedFileType, version, records);
            
        } catch (VersionException e) {
            // Only version errors are wrapped here. ConvertExceptions from the steps above pass
            // through unchanged.
            throw new ConvertException("Version detection failed: " + e.getMessage(), e);
        }
    }

    /**
     * Unified record parsing method for TUDF that automatically detects version
     * and parses TUDF record format to appropriate model (TUDFFile10 or TUDFFile11).
     * 
     * <p>This method:</p>
     * <ul>
     * <li>Detects file type and version from record data</li>
     * <li>Validates that file type is TUDF</li>
     * <li>Selects appropriate model class based on version</li>
     * <li>Throws exception for unsupported versions</li>
     * </ul>
     *
     * @param recordBytes TUDF record format data as byte array
     * @return TUFile instance (TUDFFile10 or TUDFFile11) populated with data
     * @throws ConvertException if parsing fails or version is unsupported
     */
    public static TUFile parseTUDFRecords(byte[] recordBytes) throws ConvertException {
        return parseRecordsGeneric(recordBytes, TUFileType.TUDF);
    }

    /**
     * @deprecated Use {@link #parseTUDFRecords(byte[])} instead
     */
    @Deprecated
    public static TUFile loadTUDFs(byte[] tudfBytes) throws ConvertException {
        return parseTUDFRecords(tudfBytes);
    }

    /**
     * Parse TUHeader in Trans-Union record format
     *
     * @param <T>         Header type
     * @param headerClazz Header Class
     * @param data        Raw string inputs
     * @return Header class object
     * @throws ConvertException Data format Error
     */
    public static <T> T loadTUHeader(Class<T> headerClazz, String data) throws ConvertException {
        try {
            return formatManager.processTransUnionHeader(headerClazz, data);
        } catch (FormatException e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     * Sum the length of all fixed length fields for header class
     *
     * @param <T>         Header type
     * @param headerClazz Trans-Union Format Header class
     * @return Total length of the header
     */
    public static <T> int getFixedLengthFieldTotalLength(Class<T> headerClazz) {
        List<Pair<TransUnionField, Field>> fieldList = formatManager.retrieveAnnotatedFields(headerClazz);

        // A one-element array is used because a lambda can only capture effectively final locals.
        // For example, annotated fields with fixLength 2, 4 and 10 give 16.
        int[] headerLength = {0};
        fieldList.forEach(item -> headerLength[0] += item.getKey().fixLength());

        return headerLength[0];
    }

    /**
     * Internal method to load a record from formatted string.
     * 
     * @param <T> Record type
     * @param data Raw record string
     * @param recordClass Record class to instantiate
     * @param headerHolder Optional holder for header string
     * @return Populated record instance
     * @throws ConvertException if loading fails
     */
    private static <T> T loadRecord(String data, Class<T> recordClass, Holder<String> headerHolder) 
            throws ConvertException {
        try {
            // The record class must have an accessible no-argument constructor. Any failure is
            // wrapped below as "Failed to load record".
            T record = recordClass.newInstance();
            
            // Load header
            Field headerField = recordClass.getDeclaredField("header");
            Class<?> headerClass = headerField.getType();
            
            int headerLength = getFixedLengthFieldTotalLength(headerClass);
            
            // This guards the substring below; input shorter than the fixed header length is
            // rejected here rather than with an index error.
            if (data.length() < headerLength) {
                throw new ConvertException(MessageFormat.format(
                    "Invalid Length of input data when loading Header : {0}", data.length()));
            }
            
            String headerStr = data.substring(0, headerLength);
            if (headerHolder != null) {
                // This value becomes the shared TUDF header prefix for later records in
                // parseRecordsGeneric.
                headerHolder.setContent(headerStr);
            }
            
            Object header = loadTUHeader(headerClass, headerStr);
            Method setHeader = recordClass.getMethod("setHeader", headerClass);
            setHeader.invoke(record, header);
            
            // Build segment mapping using SegmentMapper utility
            Map<String, SegmentMapper.SegmentInfo> segmentMap = SegmentMapper.buildSegmentMap(recordClass);
            
            // Cut out header content
            data = data.substring(headerLength);
            
            // Holder for ID and Name segment coherence, only used in record format parsing
            Holder<String> relatedNameSegmentTag = headerHolder != null ? new Holder<>() : null;
            
            String nextSegmentId;
            do {
                // The ID is re-read from the trimmed data on every pass. The value returned by
                // parseSegmentGeneric only decides whether to continue. Fewer than two remaining
                // characters throws, and that is wrapped below as "Failed to load record".
                nextSegmentId = data.substring(0, 2);
                
                // A fresh holder is used for each segment; formatManager.load stores the number of
                // characters that segment consumed, which is used to cut data.
                Holder<Integer> segmentStrLengthHolder = new Holder<>();
                nextSegmentId = parseSegmentGeneric(record, data, nextSegmentId, 
                    segmentStrLengthHolder, segmentMap, relatedNameSegmentTag);
                
                // If a segment has been parsed, cut out the segment of this string
                if (StringUtils.isNotBlank(nextSegmentId)) {
                    data = data.substring(segmentStrLengthHolder.getContent());
                }
                // Otherwise, just break.
            } while (StringUtils.isNotBlank(nextSegmentId));
            
            return record;
            
        } catch (FormatException e) {
            throw new ConvertException(e.getMessage());
        } catch (Exception e) {
            throw new ConvertException("Failed to load record: " + e.getMessage(), e);
        }
    }
    
    /**
     * Parse a single segment from the data string and apply it to the record.
     * 
     * @param record The record object to populate
     * @param data Current data string
     * @param segmentId The 2-character segment ID
     * @param segmentStrLengthHolder Holder for tracking string length consumed
     * @param segmentMap Segment mapping information
     * @param relatedNameSegmentTag Holder for ID and Name segment coherence
     * @return The next segment ID to process, or null if done
     * @throws FormatException if formatting fails
     * @throws ConvertException if conversion fails
     */
    private static String parseSegmentGeneric(Object record, String data, String segmentId,
            Holder<Integer> segmentStrLengthHolder, 
            Map<String, SegmentMapper.SegmentInfo> segmentMap, 
            Holder<String> relatedNameSegmentTag) 
            throws FormatException, ConvertException {
        
        // Look up segment info
        SegmentMapper.SegmentInfo segmentInfo = segmentMap.get(segmentId);
        
        if (segmentInfo == null) {
            // Check for special ES segment
            if ("ES".equals(segmentId)) {
                // Set ES - try TUEF first, then TUDF
                try {
                    // TUEF's setter is tried first, and any failure, including a failed invoke,
                    // falls through to the TUDF setter. A record with neither setter is left
                    // without an end-of-subject object. Nothing is read from the data here; a
                    // fresh object is set.
                    Method setEs = record.getClass().getMethod("setEs", TUEFEndOfSubject.class);
                    setEs.invoke(record, new TUEFEndOfSubject());
                } catch (Exception e) {
                    try {
                        Method setEs = record.getClass().getMethod("setEs", TUDFEndOfSubject.class);
                        setEs.invoke(record, new TUDFEndOfSubject());
                    } catch (Exception e2) {
                        // Record doesn't have ES field, ignore
                    }
                }
                // Returning null is the only normal way to end the segment loop in loadRecord.
                return null;
            }
            // Any other unknown ID aborts this record. Since the exception is not caught per
            // record, it also aborts the whole file.
            throw new ConvertException(MessageFormat.format("Invalid Segment ID Parsed: {0}", segmentId));
        }
        
        // Load segment using FormatManager
        Object segmentObject = formatManager.load(segmentInfo.getSegmentClass(), data, segmentStrLengthHolder);
        
        // Get next segment ID
        String nextSegmentId = data.substring(segmentStrLengthHolder.getContent(), 
            segmentStrLengthHolder.getContent() + 2);
        
        try {
            // Apply segment to record using utility
            SegmentMapper.applySegment(record, segmentObject, segmentInfo);
            
            // Apply record format post-processing
            if (relatedNameSegmentTag != null) {
                RecordPostProcessor.applyRecordFormatPostProcessing(
                    record, segmentObject, segmentId, relatedNameSegmentTag);
            }
            
            return nextSegmentId;
        } catch (Exception e) {
            throw new ConvertException("Failed to apply segment " + segmentId + ": " + e.getMessage(), e);
        }
    }

}
