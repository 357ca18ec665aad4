package com.gitlab.fenteto.crp.transunion.converter.utils;

import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUFileType;
import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUVersion;
import com.gitlab.fenteto.crp.transunion.converter.exception.FormatException;
import com.gitlab.fenteto.crp.transunion.converter.exception.VersionException;
import com.gitlab.fenteto.crp.transunion.converter.formatter.internal.formatter.FormatManager;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUHeader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Reads the file type and version of a TransUnion file and tells whether they are supported.
 */
public final class TUFileValidator {

    private static final String CSV_VERSION_COLUMN = "header.version";

    private TUFileValidator() {
    }

    @Getter
    @AllArgsConstructor
    public static class VersionInfo {
        private final TUFileType fileType;
        private final TUVersion version;
    }

    @Getter
    @AllArgsConstructor
    public static class FileValidationResult {
        private final boolean valid;
        private final VersionInfo versionInfo;
        private final String message;
    }

    /**
     * @param data             Record data, or CSV data when a file type is expected
     * @param expectedFileType Null to read the type from the record header; else the type of the CSV
     * @throws VersionException if the type or version is missing or unknown
     */
    public static VersionInfo readVersion(byte[] data, TUFileType expectedFileType) throws VersionException {
        if (expectedFileType != null) {
            return new VersionInfo(expectedFileType, toVersion(readCSVVersionCode(data)));
        }
        try {
            TUHeader header = FormatManager.getInstance().processTransUnionHeader(TUHeader.class,
                new String(data, StandardCharsets.UTF_8).trim());
            for (TUFileType fileType : TUFileType.values()) {
                if (fileType.getCode().equals(header.getSegmentTag())) {
                    return new VersionInfo(fileType, toVersion(header.getVersion()));
                }
            }
            throw new VersionException("Unknown file type: " + header.getSegmentTag());
        } catch (FormatException e) {
            throw new VersionException("Cannot read the record header: " + e.getMessage(), e);
        }
    }

    /**
     * @return Valid when the file type has a model for the version; else not valid, with a message
     */
    public static FileValidationResult validateFile(byte[] data, TUFileType expectedFileType) throws VersionException {
        VersionInfo versionInfo = readVersion(data, expectedFileType);
        if (versionInfo.getFileType().getModelClass(versionInfo.getVersion()) == null) {
            return new FileValidationResult(false, versionInfo, String.format("Version %s is not supported for file type %s",
                versionInfo.getVersion().getVersionCode(), versionInfo.getFileType().getCode()));
        }
        return new FileValidationResult(true, versionInfo, null);
    }

    private static String readCSVVersionCode(byte[] data) throws VersionException {
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get();
        try {
            Iterator<CSVRecord> rows = format.parse(new StringReader(new String(data, StandardCharsets.UTF_8))).iterator();
            if (!rows.hasNext()) {
                throw new VersionException("The CSV has no row to read the version from");
            }
            CSVRecord row = rows.next();
            if (!row.isMapped(CSV_VERSION_COLUMN)) {
                throw new VersionException("The CSV has no column " + CSV_VERSION_COLUMN);
            }
            return row.get(CSV_VERSION_COLUMN);
        } catch (IOException | IllegalArgumentException e) {
            throw new VersionException("Cannot read the CSV: " + e.getMessage(), e);
        }
    }

    private static TUVersion toVersion(String versionCode) throws VersionException {
        for (TUVersion version : TUVersion.values()) {
            if (version.getVersionCode().equals(versionCode)) {
                return version;
            }
        }
        throw new VersionException("Unknown version: " + versionCode);
    }
}
