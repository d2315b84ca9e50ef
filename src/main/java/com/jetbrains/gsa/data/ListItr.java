package com.jetbrains.gsa.data;

/**
 * Walks a List from its first element.
 */
public class ListItr {
    private ListElem cur;

    public ListItr(List list) {
        cur = list.head;
    }

    public boolean isDone() {
        return cur == null;
    }

    public void next() {
        cur = cur.next;
    }

    public ListElem get() {
        return cur;
    }
}
