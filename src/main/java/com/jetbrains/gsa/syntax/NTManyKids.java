/*
 * Base of the nodes with several kids; the kids are stored in a linked List and copied into an
 * ArrayList for subclasses to iterate.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.data.List;
import com.jetbrains.gsa.data.ListItr;

import java.util.ArrayList;

/**
 * A node made of several kids, in grammar order.
 */
public abstract class NTManyKids extends NontermNode {
    public List kids = new List();

    ArrayList<NontermNode> kidList() {
        ArrayList<NontermNode> res = new ArrayList<>();
        for (ListItr itr = new ListItr(kids); !itr.isDone(); itr.next()) {
            res.add((NontermNode) itr.get());
        }
        return res;
    }

    /**
     * Only hands the check down to each kid, passing the same nonterminal name.
     */
    @Override
    public void checkLL1(String where) {
        for (NontermNode kid : kidList()) {
            kid.checkLL1(where);
        }
    }
}
