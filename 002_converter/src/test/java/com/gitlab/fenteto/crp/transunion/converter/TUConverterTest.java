package com.gitlab.fenteto.crp.transunion.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUFileType;
import com.gitlab.fenteto.crp.transunion.converter.enum_type.TUVersion;
import com.gitlab.fenteto.crp.transunion.converter.exception.ConvertException;
import com.gitlab.fenteto.crp.transunion.converter.exception.VersionException;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUFile;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUHeader;
import com.gitlab.fenteto.crp.transunion.converter.tu.TUIdSegment;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFFile11;
import com.gitlab.fenteto.crp.transunion.converter.tudf.model.TUDFRecord;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile10;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile11;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFFile12;
import com.gitlab.fenteto.crp.transunion.converter.tuef.model.TUEFRecord;
import com.gitlab.fenteto.crp.transunion.converter.utils.TUFileValidator.FileValidationResult;
import com.gitlab.fenteto.crp.transunion.csv.exception.CSVReaderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("deprecation")
class TUConverterTest {

    private static final String TUEF = "TUEF12MEMBER0001PN03N010104CHAN0207TAI MANID03I010104HKID0208A1234563ES02**\n"
        + "TUEF12MEMBER0001PN03N010103LEE0208SIU MINGID03I010104HKID0208B7654321"
        + "PN03N020103LEE0204SIUMID03I020108PASSPORT0208K1234567ES02**\n";
    private static final String TUDF = "TUDF11MEMBER0001PN03N010104CHAN0207TAI MANES02**"
        + "PN03N010103LEE0208SIU MINGID03I010104HKID0208B7654321ES02**";
    private static final String CSV = "header.version,header.memberCode,names.surname,names.givenName,ids.idType,ids.idNumber\n"
        + "11,MEMBER0001,CHAN,TAI MAN,HKID,A1234563\n11,MEMBER0002,LEE,SIU MING,PASSPORT,K1234567\n";

    private static String message(Class<? extends Exception> type, ThrowingCall call) {
        return assertThrows(type, call::run).getMessage();
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    void readsTUEFRecordsOfEachVersion() throws ConvertException {
        TUFile file = TUConverter.parseTUEFRecords(TUEF.getBytes());

        assertInstanceOf(TUEFFile12.class, file);
        assertEquals(2, file.getRecords().size());
        TUEFRecord first = (TUEFRecord) file.getRecords().get(0);
        assertEquals("MEMBER0001", first.getHeader().getMemberCode());
        assertEquals("TAI MAN", first.getNames().get(0).getGivenName());
        assertEquals("A1234563", first.getIds().get(0).getIdNumber());
        assertEquals("ES02**", first.getEs().getEndOfSubject());
        TUEFRecord second = (TUEFRecord) file.getRecords().get(1);
        assertEquals(List.of("N01", "N02"), second.getNames().stream().map(name -> name.getSegmentTag()).toList());
        assertEquals(List.of("N01", "N02"), second.getIds().stream().map(TUIdSegment::getRelatedNameSegmentTag).toList());

        assertInstanceOf(TUEFFile10.class, TUConverter.loadTUEFs(TUEF.replace("TUEF12", "TUEF10").getBytes()));
        assertInstanceOf(TUEFFile11.class, TUConverter.loadTUEFs(TUEF.replace("TUEF12", "TUEF11").getBytes()));
    }

    @Test
    void readsTUDFRecordsWithTheFirstHeader() throws ConvertException {
        TUFile file = TUConverter.loadTUDFs(TUDF.getBytes());

        assertInstanceOf(TUDFFile11.class, file);
        TUDFRecord second = (TUDFRecord) file.getRecords().get(1);
        assertEquals("MEMBER0001", second.getHeader().getMemberCode());
        assertEquals("B7654321", second.getIds().get(0).getIdNumber());
        assertEquals("N01", second.getIds().get(0).getRelatedNameSegmentTag());
        assertNotNull(second.getEs());

        assertEquals("Version 12 is not supported for file type TUDF",
            message(ConvertException.class, () -> TUConverter.parseTUDFRecords(TUDF.replace("TUDF11", "TUDF12").getBytes())));
    }

    @Test
    void readsCSVFromFileAndBytes(@TempDir Path dir) throws CSVReaderException, IOException {
        File csvFile = Files.writeString(dir.resolve("tuef.csv"), CSV).toFile();

        TUFile tuef = TUConverter.readTUEF(csvFile);

        assertInstanceOf(TUEFFile11.class, tuef);
        TUEFRecord record = (TUEFRecord) tuef.getRecords().get(1);
        assertEquals("LEE", record.getNames().get(0).getSurname());
        assertEquals("N01", record.getNames().get(0).getSegmentTag());
        assertEquals("I01", record.getIds().get(0).getSegmentTag());
        assertEquals("N01", record.getIds().get(0).getRelatedNameSegmentTag());
        assertNotNull(record.getEs());

        TUFile tudf = TUConverter.readTUDF(CSV.getBytes());
        assertInstanceOf(TUDFFile11.class, tudf);
        assertEquals("K1234567", ((TUDFRecord) tudf.getRecords().get(1)).getIds().get(0).getIdNumber());
        assertNotNull(((TUDFRecord) tudf.getRecords().get(1)).getEs());
    }

    @Test
    void readsVersionsAndValidatesFiles() throws VersionException {
        assertEquals(TUVersion.VERSION_12, TUConverter.readRecordVersion(TUEF.getBytes()));
        assertEquals(TUVersion.VERSION_11, TUConverter.readCSVVersion(CSV.getBytes(), TUFileType.TUDF));
        assertTrue(TUConverter.validateCSVFile(CSV.getBytes(), TUFileType.TUEF).isValid());

        FileValidationResult tudf12 = TUConverter.validateRecordFile(TUDF.replace("TUDF11", "TUDF12").getBytes());
        assertFalse(tudf12.isValid());
        assertEquals(TUFileType.TUDF, tudf12.getVersionInfo().getFileType());
        assertEquals("Version 12 is not supported for file type TUDF", tudf12.getMessage());

        assertThrows(VersionException.class, () -> TUConverter.validateCSVFile(CSV.getBytes(), null));
        assertThrows(VersionException.class, () -> TUConverter.readCSVVersion(CSV.getBytes(), null));
        assertThrows(VersionException.class, () -> TUConverter.validateRecordFile(TUEF.replace("TUEF12", "TUEF13").getBytes()));
        assertThrows(VersionException.class, () -> TUConverter.readRecordVersion(TUEF.replace("TUEF", "TUXX").getBytes()));
        assertThrows(VersionException.class, () -> TUConverter.readCSVVersion("names.surname\nCHAN\n".getBytes(), TUFileType.TUEF));
    }

    @Test
    void loadsHeader() throws ConvertException {
        TUHeader header = TUConverter.loadTUHeader(TUHeader.class, "TUDF10MEMBER    ");

        assertEquals("TUDF", header.getSegmentTag());
        assertEquals("10", header.getVersion());
        assertEquals("MEMBER", header.getMemberCode());
        assertEquals(16, TUConverter.getFixedLengthFieldTotalLength(TUHeader.class));
        assertThrows(ConvertException.class, () -> TUConverter.loadTUHeader(TUHeader.class, "TUDF10"));
    }

    @Test
    void refusesBadRecordData() {
        String header = "TUEF12MEMBER0001";
        assertEquals("Expected TUDF file but got TUEF",
            message(ConvertException.class, () -> TUConverter.parseTUDFRecords(TUEF.getBytes())));
        assertEquals("Record data must contain ES02** delimiter",
            message(ConvertException.class, () -> TUConverter.parseTUEFRecords((header + "PN03N01").getBytes())));
        assertTrue(message(ConvertException.class, () -> TUConverter.parseTUEFRecords((header + "XX03N01ES02**").getBytes()))
            .endsWith("Invalid Segment ID Parsed: XX"));
        assertEquals("Length of TLV 01 at 7 runs past the end of the data",
            message(ConvertException.class, () -> TUConverter.parseTUEFRecords((header + "PN03N010199CHANES02**").getBytes())));
    }

    @Test
    void refusesBadCSV(@TempDir Path dir) {
        assertEquals("The CSV column names.nickname names no field of TUEFRecord", message(CSVReaderException.class,
            () -> TUConverter.parseTUEFCSV("header.version,names.nickname\n12,CHAN\n".getBytes())));
        File missing = dir.resolve("missing.csv").toFile();
        assertTrue(message(CSVReaderException.class, () -> TUConverter.parseTUDFCSV(missing)).contains("missing.csv"));
    }
}
