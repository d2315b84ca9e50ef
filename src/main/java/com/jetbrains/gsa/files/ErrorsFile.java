package com.jetbrains.gsa.files;

/**
 * A generated file that is written only where none exists yet (GSAMain writes it with clear
 * false). Only GSAMain's type check names it.
 */
public class ErrorsFile extends File {
    public ErrorsFile(String filename) {
        super(filename);
    }
}
