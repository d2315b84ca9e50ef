package com.jetbrains.gsa.others;

import com.jetbrains.gsa.text.ReadString;

/**
 * An error in a grammar or a file. GSAMain prints it and counts it.
 */
public class GSAException extends RuntimeException {
    public GSAException(String message) {
        super(message);
    }

    /**
     * Names the file and the line the reader stands on.
     */
    public GSAException(ReadString r, String message) {
        super(r.filename + ":" + (r.lines + 1) + ": " + message);
    }

    @Override
    public String toString() {
        return "GSA error: " + getMessage();
    }
}
