package com.jetbrains.gsa.data;

/**
 * Singly linked list of ListElems, kept in the order they were added.
 */
public class List {
    ListElem head;
    ListElem tail;

    public void add(ListElem elem) {
        elem.next = null;
        if (tail == null) {
            head = elem;
        } else {
            tail.next = elem;
        }
        tail = elem;
    }

    /**
     * Appends the elements of l; l must not be used after this.
     */
    public void cat(List l) {
        if (l.head == null) {
            return;
        }
        if (tail == null) {
            head = l.head;
        } else {
            tail.next = l.head;
        }
        tail = l.tail;
    }

    public boolean isEmpty() {
        return head == null;
    }
}
