package com.jetbrains.gsa.data;

/**
 * An entry of a HashTab, found by its name.
 */
public class HashElem extends ListElem {
    public String name;

    public HashElem(String name) {
        this.name = name;
    }
}
