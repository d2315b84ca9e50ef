package com.jetbrains.gsa.data;

import java.util.HashMap;

/**
 * Names to HashElems, iterated in the order they were added. A name is held once.
 */
public class HashTab {
    final List elems = new List();
    private final HashMap<String, HashElem> index = new HashMap<>();

    /**
     * Returns the element already held under elem's name, or adds elem and returns it.
     */
    public HashElem add(HashElem elem) {
        HashElem old = index.get(elem.name);
        if (old != null) {
            return old;
        }
        index.put(elem.name, elem);
        elems.add(elem);
        return elem;
    }

    public HashElem search(String name) {
        return index.get(name);
    }
}
