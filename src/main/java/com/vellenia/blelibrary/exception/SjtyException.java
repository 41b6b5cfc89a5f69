/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.vellenia.blelibrary.exception;

public class SjtyException extends RuntimeException {
    public SjtyException(String message) {
        super(message);
    }
}
