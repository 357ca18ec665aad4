package com.gitlab.fenteto.crp.transunion.csv.exception;

public class CSVReaderException extends Exception {

    public CSVReaderException(String message) {
        super(message);
    }

    public CSVReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
