package com.jetbrains.gsa.data;

/**
 * Walks a HashTab in the order its elements were added.
 */
public class HashItr {
    private final ListItr itr;

    public HashItr(HashTab tab) {
        itr = new ListItr(tab.elems);
    }

    public boolean isDone() {
        return itr.isDone();
    }

    public void next() {
        itr.next();
    }

    public HashElem get() {
        return (HashElem) itr.get();
    }
}
