package com.jetbrains.gsa.data;

/**
 * An element of a singly linked List; it can stand in one list at a time.
 */
public class ListElem {
    public ListElem next;
}
