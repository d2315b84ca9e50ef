/*
 * Represents a relation over several domains as a binary decision diagram kept in three parts: a
 * base taken from a RelationsCache, an add delta and a sub delta. The constructor computes the
 * materialised result as (base ∪ add) ∩ ¬sub. Most operations derive a new cache key from the
 * operand keys and an operation code, then fetch the last result cached under that key as the new
 * base. They compute new add and sub deltas from the operands' parts and save the new result back
 * under the key, so a repeated chain of operations starts from its earlier answer. Queries such as
 * tuple listing, counting, equality and emptiness read only the result, and instances that share
 * BDDs adjust their reference counts.
 */
package com.jetbrains.sourceglider.relations.incremental;

import com.jetbrains.sourceglider.atttributes.Attribute;
import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.bdd.javaimpl.BDDManagerJavaImpl;
import com.jetbrains.sourceglider.domains.Domain;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.relations.IRelation;
import com.jetbrains.sourceglider.symtable.SymbolTable;
import com.jetbrains.sourceglider.ui.DummyThreadCallback;
import com.jetbrains.sourceglider.ui.IConfigs;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.utils.ArrayHelper;
import com.jetbrains.sourceglider.utils.SortedArrayHelper;

import java.util.HashSet;

public class IncrementalRelation implements IRelation {
    /**
     * Operation codes mixed into cache keys by cache.getKey, so each kind of derivation from the
     * same operands gets its own key.
     */
    private static final int opComplement = 0;
    private static final int opIntersect = 1;
    private static final int opUnite = 2;
    private static final int opExists = 3;
    private static final int opRename = 4;
    private static final int opTransitiveClosure = 5;

    /**
     * Column order of the relation; each domain owns a fixed block of BDD variables, so reordering
     * this array does not change any BDD.
     */
    Domain[] domains;
    /**
     * Result previously cached for this key, used as the starting point the deltas are applied to.
     */
    IBDD base;
    /**
     * Tuples to add on top of base.
     */
    IBDD add;
    /**
     * Tuples to remove; sub wins over add and base, since result intersects with its complement.
     */
    IBDD sub;
    /**
     * Materialised (base ∪ add) ∩ ¬sub, and the only part read by queries and saved to the cache.
     */
    IBDD result;
    /**
     * Cache key naming the chain of operations that produced this relation, or
     * RelationsCache.NO_KEY after a hand-added tuple.
     */
    int key;
    /**
     * Manager serial ID seen at construction; finalize compares it before releasing references.
     */
    int bddSerialID;
    /**
     * Set by kill so that finalize does not lower the reference counts a second time.
     */
    boolean isKilled;
    IncrementalRelationsManager relationsManager;
    IBDDManager bddManager;
    RelationsCache cache;

    /**
     * Takes over the passed base, add and sub references; callers that share them with another
     * instance raise their counts first.
     */
    IncrementalRelation(IncrementalRelationsManager relationsManager, IBDD base, IBDD add, IBDD sub, Domain[] domains, int key) {
        this.relationsManager = relationsManager;
        this.bddManager = this.relationsManager.bddManager;
        cache = this.relationsManager.cache;
        this.base = base;
        this.add = add;
        this.sub = sub;
        this.domains = domains;
        this.key = key;

        DummyThreadCallback dummy = new DummyThreadCallback();
        // Computed with a DummyThreadCallback, so this step ignores any caller's cancellation
        // callback.
        result = base.unite(add, dummy).intersect(sub.complement(), dummy);
        bddSerialID = bddManager.getManagerSerialID();
    }

    @Override
    public Domain[] getDomains() {
        return domains;
    }

    @Override
    public Domain getDomain(int index) {
        return domains[index];
    }

    @Override
    public DomainType[] getDomainTypes() {
        DomainType[] result = new DomainType[domains.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = domains[i].getType();
        }
        return result;
    }

    @Override
    public DomainType getDomainType(int index) {
        return domains[index].getType();
    }

    @Override
    public IRelation getClone() {
        // The clone shares all three parts, and each instance lowers their counts on kill or
        // finalize, so each needs its own reference; result is recomputed by the constructor.
        base.incRefCount();
        add.incRefCount();
        sub.incRefCount();
        return new IncrementalRelation(relationsManager, base, add, sub, domains, key);
    }

    @Override
    public IRelation reorderDomains(Domain[] domains) {
        // setEqual accepts the same domains in any order, so only the column order changes while
        // the BDD parts are shared.
        if (!ArrayHelper.setEqual(this.domains, domains)) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-0"));
        } else {
            base.incRefCount();
            add.incRefCount();
            sub.incRefCount();
            return new IncrementalRelation(relationsManager, base, add, sub, domains, key);
        }
    }

    @Override
    public int[][] getAllTuples(int limit) {
        // BDD calls take domains in ascending variable order, so the arrays are filled through
        // perm and each tuple is mapped back to this relation's column order afterwards.
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);
        int[] firstVar = new int[domains.length];
        int[] numOfVars = new int[domains.length];
        int[] countOfValsForAttr = new int[domains.length];
        for (int i = 0; i < domains.length; i++) {
            firstVar[i] = domains[perm[i]].getFirstVar();
            numOfVars[i] = domains[perm[i]].size();
            countOfValsForAttr[i] = domains[perm[i]].getType().getNumOfAttrs();
        }
        // Column i of a returned tuple holds the value for domain perm[i] until applyInversePerm
        // restores the relation's order.
        int[][] tuples = result.getNTuples(firstVar, numOfVars, countOfValsForAttr, limit);
        for (int[] tuple : tuples) {
            SortedArrayHelper.applyInversePerm(tuple, perm);
        }
        return tuples;
    }

    @Override
    public int[][] getAllTuples() {
        // Passes -1 as the limit, the same value the main method below passes to getNTuples.
        return getAllTuples(-1);
    }

    @Override
    public Attribute[][] getAttributes(int limit, SymbolTable symbolTable) {
        int[][] tuples = getAllTuples(limit);
        Attribute[][] result = new Attribute[tuples.length][domains.length];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < tuples[i].length; j++) {
                // Tuple values are indices into the symbol table for each column's domain type.
                result[i][j] = symbolTable.getAttribute(domains[j].getType(), tuples[i][j]);
            }
        }
        return result;
    }

    @Override
    public Attribute[][] getAttributes(SymbolTable symbolTable) {
        return getAttributes(-1, symbolTable);
    }

    @Override
    public long getNumOfTuples() {
        // Builds the same ascending-order variable layout as getAllTuples before counting on
        // result.
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);

        int[] firstVar = new int[domains.length];
        int[] numOfVars = new int[domains.length];
        int[] countOfValsForAttr = new int[domains.length];
        for (int i = 0; i < domains.length; i++) {
            firstVar[i] = domains[perm[i]].getFirstVar();
            numOfVars[i] = domains[perm[i]].size();
            countOfValsForAttr[i] = domains[perm[i]].getType().getNumOfAttrs();
        }
        return result.getNumOfTuples(firstVar, numOfVars, countOfValsForAttr);
    }

    @Override
    public long getNumOfBDDNodes() {
        // Always throws; node counts are not offered for this representation.
        throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-11"));
    }

    @Override
    public IRelation addTuple(int[] tuple) {
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);

        int[] firstVar = new int[domains.length];
        int[] numOfVars = new int[domains.length];
        // The return value of applyPerm is not kept, so the tuple passed on below is the caller's
        // array as applyPerm leaves it, in ascending domain order matching firstVar and numOfVars.
        SortedArrayHelper.applyPerm(tuple, perm);
        for (int i = 0; i < domains.length; i++) {
            firstVar[i] = domains[perm[i]].getFirstVar();
            numOfVars[i] = domains[perm[i]].size();
        }

        // Only add and sub change, so base is shared with the new relation.
        base.incRefCount();
        // The tuple also leaves sub, or the removed delta would still hide it from result.
        IBDD newSub = sub.intersect(bddManager.getZero().addTuple(firstVar, numOfVars, tuple).complement(), new DummyThreadCallback());
        // NO_KEY because a hand-added tuple makes the relation no longer match any cached chain of
        // operations.
        return new IncrementalRelation(relationsManager, base, add.addTuple(firstVar, numOfVars, tuple), newSub, domains, RelationsCache.NO_KEY);
    }

    /**
     * Stores result under key so a later operation with the same key can reuse it as its base.
     */
    IncrementalRelation saveResult() {
        cache.save(key, result);
        return this;
    }

    @Override
    public IRelation complement(ThreadCallback tcb) {
        // Swaps the deltas: the new add is the old sub and the new sub is the old add, on top of
        // the cached complement fetched with the extra true flag. With result (base ∪ add) ∩ ¬sub,
        // the new result is (cached ∪ sub) ∩ ¬add.
        int newKey = cache.getKey(key, opComplement);
        sub.incRefCount();
        add.incRefCount();
        return new IncrementalRelation(relationsManager, cache.getLastCached(newKey, true), sub, add, domains, newKey).saveResult();
    }

    /**
     * The domains parameter shadows the field and becomes the new relation's columns, so intersect
     * passes this relation's domains and unsafeIntersect passes the union of both arrays.
     */
    private IRelation intersectRelation(IRelation r, Domain[] domains, ThreadCallback tcb) {
        int secKey = ((IncrementalRelation) r).key;
        int newKey = cache.getKey(key, secKey, opIntersect);
        IBDD prevNode = ((IncrementalRelation) r).result;

        IBDD this_base = base;
        IBDD this_add = add;
        IBDD this_sub = sub;
        IBDD sec_add = ((IncrementalRelation) r).add;
        IBDD sec_sub = ((IncrementalRelation) r).sub;
        // keptAdd holds tuples added here that are also in the other relation's result, minus this
        // sub restricted to that result.
        IBDD keptAdd = (this_add.intersect(prevNode, tcb)).intersect((this_sub.intersect(prevNode, tcb)).complement(), tcb);
        // New additions are old base tuples that the other relation added, plus keptAdd.
        IBDD newAdd = (this_base.intersect(sec_add, tcb)).unite(keptAdd, tcb);
        // New removals are old base tuples that the other relation removed, plus this sub within
        // the other result, but never a tuple kept by keptAdd.
        IBDD newSub = (this_base.intersect(sec_sub, tcb)).unite(this_sub.intersect(prevNode, tcb), tcb).intersect(keptAdd.complement(), tcb);
        return new IncrementalRelation(relationsManager, cache.getLastCached(newKey), newAdd, newSub, domains, newKey).saveResult();
    }

    @Override
    public IRelation intersect(IRelation r, ThreadCallback tcb) {
        if (!ArrayHelper.equals(domains, ((IncrementalRelation) r).domains)) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-1"));
        } else {
            return intersectRelation(r, domains, tcb);
        }
    }

    @Override
    public IRelation unsafeIntersect(IRelation r, ThreadCallback tcb) {
        return intersectRelation(r, (Domain[]) ArrayHelper.uniteArrays(domains, ((IncrementalRelation) r).domains, Domain.class), tcb);
    }

    /**
     * The domains parameter plays the same role as in intersectRelation.
     */
    private IRelation uniteRelation(IRelation r, Domain[] domains, ThreadCallback tcb) {
        int secKey = ((IncrementalRelation) r).key;
        int newKey = cache.getKey(key, secKey, opUnite);
        IBDD prevNode = ((IncrementalRelation) r).result;

        IBDD this_base = base;
        IBDD this_add = add;
        IBDD this_sub = sub;
        IBDD sec_add = ((IncrementalRelation) r).add;
        IBDD sec_sub = ((IncrementalRelation) r).sub;
        // Anything either side added stays added in the union.
        IBDD newAdd = this_add.unite(sec_add, tcb);
        IBDD newSub = bddManager.getZero();
        // Tuples removed by the other relation stay removed only if this relation has them in
        // neither base nor add; the isZero checks skip BDD work when a delta is empty.
        if (!sec_sub.isZero()) {
            newSub = sec_sub.intersect((this_base.unite(this_add, tcb)).complement(), tcb);
        }
        if (!this_sub.isZero()) {
            // This relation's removals stay removed only where the other relation's result lacks
            // them.
            newSub = newSub.unite(this_sub.intersect(prevNode.complement(), tcb), tcb);
        }
        return new IncrementalRelation(relationsManager, cache.getLastCached(newKey), newAdd, newSub, domains, newKey).saveResult();
    }

    @Override
    public IRelation unite(IRelation r, ThreadCallback tcb) {
        if (!ArrayHelper.equals(domains, ((IncrementalRelation) r).domains)) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-2"));
        } else {
            return uniteRelation(r, domains, tcb);
        }
    }

    @Override
    public IRelation unsafeUnite(IRelation r, ThreadCallback tcb) {
        return uniteRelation(r, (Domain[]) ArrayHelper.uniteArrays(domains, ((IncrementalRelation) r).domains, Domain.class), tcb);
    }

    @Override
    public IRelation subtract(IRelation r, ThreadCallback tcb) {
        // Goes through complement, so the key combines opComplement on r with opIntersect.
        return intersect(r.complement(tcb), tcb);
    }

    @Override
    public IRelation exists(int index, ThreadCallback tcb) {
        Domain varDomain = domains[index];
        Domain[] newDomains = (Domain[]) ArrayHelper.deleteElement(domains, index, Domain.class);
        // The key does not include index, so projecting out different columns of one relation
        // yields the same key.
        int newKey = cache.getKey(key, opExists);
        IBDD prevNode = result;
        IBDD newAdd = add.exists(varDomain.getFirstVar(), varDomain.size(), tcb);
        IBDD newSub = sub.exists(varDomain.getFirstVar(), varDomain.size(), tcb);
        // kick projects to the remaining columns the tuples of result that also match a removed
        // tuple's projection.
        IBDD kick = prevNode.intersect(sub.exists(varDomain.getFirstVar(), varDomain.size(), tcb), tcb);
        kick = kick.exists(varDomain.getFirstVar(), varDomain.size(), tcb);
        // Projected removals are dropped wherever kick has a witness, so a projected tuple still
        // present in result is not subtracted.
        newSub = (newSub.intersect(kick.complement(), tcb));
        return new IncrementalRelation(relationsManager, cache.getLastCached(newKey), newAdd, newSub, newDomains, newKey).saveResult();
    }

    @Override
    public IRelation exists(Domain oneOfDomains, ThreadCallback tcb) {
        int index = ArrayHelper.searchElement(domains, oneOfDomains);
        if (index == -1) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-3"));
        } else {
            return exists(index, tcb);
        }
    }

    /**
     * Substitutes variables one at a time by intersecting with an equality between matching
     * variables and quantifying the source variable away. Ascending order is used when from
     * compares greater than to, descending otherwise.
     */
    private IBDD renameVars(IBDD node, Domain from, Domain to, ThreadCallback tcb) {
        IBDD equal;
        if (from.compareTo(to) > 0) {
            IBDD nodeCopy = node;
            for (int i = 0; i < from.size(); ++i) {
                equal = bddManager.makeEquals(from.getFirstVar() + i, to.getFirstVar() + i);
                node = nodeCopy.intersect(equal, tcb);
                node = node.exists(from.getFirstVar() + i, tcb);
                nodeCopy = node;
            }
        } else {
            IBDD nodeCopy = node;
            for (int i = from.size() - 1; i >= 0; --i) {
                equal = bddManager.makeEquals(from.getFirstVar() + i, to.getFirstVar() + i);
                node = nodeCopy.intersect(equal, tcb);
                node = node.exists(from.getFirstVar() + i, tcb);
                nodeCopy = node;
            }
        }

        return node;
    }

    @Override
    public IRelation rename(int index, Domain newDomain, ThreadCallback tcb) {
        Domain oldDomain = domains[index];
        if (!oldDomain.getType().equals(newDomain.getType())) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-4"));
        } else {
            // An unchanged domain returns this itself, with no new instance and no reference count
            // change.
            if (oldDomain.equals(newDomain)) {
                return this;
            } else {
                IBDD newAdd, newSub;
                Domain[] newDomains = domains.clone();
                newDomains[index] = newDomain;
                // [begin, begin+length) spans the variables between the two domains' blocks. For
                // old first var 0 and new first var 20, both size 10, it is 10..29; for old 20 and
                // new 0, it is 0..19.
                int begin = oldDomain.getFirstVar() + oldDomain.size();
                int length = newDomain.getFirstVar() + newDomain.size() - oldDomain.getFirstVar() - oldDomain.size();
                if (oldDomain.getFirstVar() > newDomain.getFirstVar()) {
                    begin = newDomain.getFirstVar();
                    length = oldDomain.getFirstVar() - newDomain.getFirstVar();
                }
                int newKey = cache.getKey(key, opRename);
                // If the part uses variables in that span, it is renamed variable by variable;
                // otherwise add.rename shifts the block by the offset between first vars.
                if (add.testVars(begin, length)) {
                    newAdd = renameVars(add, oldDomain, newDomain, tcb);
                } else {
                    newAdd = add.rename(oldDomain.getFirstVar(), oldDomain.size(), newDomain.getFirstVar() - oldDomain.getFirstVar(), tcb);
                }
                if (sub.testVars(begin, length)) {
                    newSub = renameVars(sub, oldDomain, newDomain, tcb);
                } else {
                    newSub = sub.rename(oldDomain.getFirstVar(), oldDomain.size(), newDomain.getFirstVar() - oldDomain.getFirstVar(), tcb);
                }
                // Only add and sub are renamed; the base is fetched from the cache for the new
                // key.
                return (new IncrementalRelation(relationsManager, cache.getLastCached(newKey), newAdd, newSub, newDomains, newKey)).saveResult();
            }
        }
    }

    @Override
    public IRelation rename(Domain oldDomain, Domain newDomain, ThreadCallback tcb) {
        int index = ArrayHelper.searchElement(domains, oldDomain);
        if (index == -1) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-5"));
        } else {
            return rename(index, newDomain, tcb);
        }
    }

    @Override
    public IRelation fastRename(Domain[] newDomains, ThreadCallback tcb) {
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].getType() != newDomains[i].getType()) {
                throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-6"));
            }
        }
        // copy is replaced by each rename result, so copy.domains reflects renames made earlier in
        // this loop.
        IncrementalRelation copy = this;
        boolean[] occupied = new boolean[domains.length];
        for (int i = 0; i < domains.length; i++) {
            HashSet<Domain> domainSet = new HashSet<>();
            occupied[i] = false;
            Domain target = newDomains[i];
            for (int j = 0; j < domains.length; j++) {
                if (i == j) {
                    continue;
                }
                Domain other = copy.domains[j];
                if (other.getType() == target.getType()) {
                    domainSet.add(other);
                }
                if (other.equals(target)) {
                    occupied[i] = true;
                }
            }
            // The free domain must avoid every current holder of that type and every final target,
            // or a later step would collide with it.
            if (occupied[i]) {
                for (Domain d : newDomains) {
                    domainSet.add(d);
                }
                // move aside to the first free domain of the same type
                for (int j = 0; ; j++) {
                    Domain d = target.getType().getDomain(j);
                    if (!domainSet.contains(d)) {
                        copy = (IncrementalRelation) copy.rename(i, d, tcb);
                        break;
                    }
                }
            } else {
                copy = (IncrementalRelation) copy.rename(i, newDomains[i], tcb);
            }
        }
        // Second pass: parked columns now move to targets freed by the first pass.
        for (int i = 0; i < domains.length; i++) {
            if (occupied[i]) {
                copy = (IncrementalRelation) copy.rename(i, newDomains[i], tcb);
            }
        }
        return copy;
    }

    @Override
    public IRelation relprod(IRelation r, Domain domain, ThreadCallback tcb) {
        int index = ArrayHelper.searchElement(domains, domain);
        if (index == -1) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-7"));
        } else {
            return relprod(r, index, tcb);
        }
    }

    @Override
    public IRelation relprod(IRelation r, int index, ThreadCallback tcb) {
        // Joins the two relations over the union of their domains, then quantifies away the shared
        // column.
        IRelation comp = unsafeIntersect(r, tcb);
        return comp.exists(domains[index], tcb);
    }

    @Override
    public IRelation project(int index, int value, ThreadCallback tcb) {
        Domain dom = domains[index];
        // Projection is a relational product with a one-tuple relation that fixes the column at
        // value, after which that column is quantified away.
        IncrementalRelation rel = (IncrementalRelation) relationsManager.makeSingleTuple(dom, value);
        return relprod(rel, index, tcb);
    }

    @Override
    public IRelation transitiveClosure(ThreadCallback tcb) {
        if (domains.length != 2 || !domains[0].getType().equals(domains[1].getType())) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-8"));
        } else {
            int numOfAttrs = domains[0].getType().getNumOfAttrs();
            IBDD node = result;
            // Each attribute value i is used in turn as an intermediate node. Pairs (x,i) and
            // (i,y) add (x,y); for example, with (1,2) and (2,3), i=2 adds (1,3). Cancelling stops
            // the loop early and returns the partial closure.
            for (int i = 0; i < numOfAttrs && !tcb.checkCancelled(); ++i) {
                IBDD leftBdd = bddManager.makeSingleTuple(domains[1].getFirstVar(), domains[1].size(), i);
                IBDD rightBdd = bddManager.makeSingleTuple(domains[0].getFirstVar(), domains[0].size(), i);
                node = node.unite(((node.intersect(leftBdd, tcb)).exists(domains[1].getFirstVar(), domains[1].size(), tcb)).intersect((node.intersect(rightBdd, tcb)).exists(domains[0].getFirstVar(), domains[0].size(), tcb), tcb), tcb);

            }
            int newKey = cache.getKey(key, opTransitiveClosure);
            // Built through makeExplicitIncremental from the computed node instead of from add and
            // sub deltas.
            return relationsManager.makeExplicitIncremental(node, newKey, domains, tcb);
        }
    }

    @Override
    public boolean equals(IRelation r) {
        if (!ArrayHelper.equals(domains, ((IncrementalRelation) r).domains)) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-9"));
        } else {
            // Compares materialised results only; differing base, add and sub splits still count
            // as equal.
            return result.equals(((IncrementalRelation) r).result);
        }
    }

    @Override
    public boolean contains(IRelation r, ThreadCallback tcb) {
        if (!ArrayHelper.equals(domains, ((IncrementalRelation) r).domains)) {
            throw new RuntimeException(Messages.getString(IncrementalRelation.class.getName() + "-10"));
        } else {
            // r is contained when r minus this is empty; the subtraction also feeds entries into
            // the cache.
            return (r.subtract(this, tcb)).isEmpty();
        }
    }

    @Override
    public boolean isEmpty() {
        return result.isZero();
    }

    @Override
    public void kill() {
        // Releases this instance's reference to each of its four BDDs.
        isKilled = true;
        base.decRefCount();
        add.decRefCount();
        sub.decRefCount();
        result.decRefCount();
    }


    @Override
    public void finalize() {
        if (isKilled) {
            return;
        }
        // A changed manager serial ID means the BDDs no longer match the current manager state, so
        // their counts are left alone.
        if (bddSerialID != bddManager.getManagerSerialID()) {
            return;
        }
        base.decRefCount();
        add.decRefCount();
        sub.decRefCount();
        result.decRefCount();
    }


    /**
     * Builds two BDD relations on variable blocks 0/10 and 10/20, each block 10 variables wide,
     * joins them through block 10 and prints the pairs on blocks 0 and 20.
     */
    public void main(String[] args) {
        bddManager = new BDDManagerJavaImpl();
        bddManager.init(new IConfigs.ConfigsStub());
        IBDD b2 = bddManager.getZero();
        b2 = b2.addTuple(new int[]{0, 10}, new int[]{10, 10}, new int[]{1, 2});
        b2 = b2.addTuple(new int[]{0, 10}, new int[]{10, 10}, new int[]{2, 3});
        b2 = b2.addTuple(new int[]{0, 10}, new int[]{10, 10}, new int[]{3, 4});

        IBDD b1 = bddManager.getZero();
        b1 = b1.addTuple(new int[]{10, 20}, new int[]{10, 10}, new int[]{3, 4});
        b1 = b1.addTuple(new int[]{10, 20}, new int[]{10, 10}, new int[]{4, 5});
        b1 = b1.addTuple(new int[]{10, 20}, new int[]{10, 10}, new int[]{5, 6});

        // b2's second column and b1's first column share block 10, where the common values are 3
        // and 4.
        b2 = b2.relprod(b1, 10, 10, new DummyThreadCallback());
        int[][] tuples = b2.getNTuples(new int[]{0, 20}, new int[]{10, 10}, new int[]{100, 100}, -1);
        for (int[] tuple : tuples) {
            for (int k = 0; k < 2; k++) {
                System.out.print(tuple[k] + " ");
            }
            System.out.println();
        }
    }
}
