/*
 * Represents a relation as one BDD root plus an ordered array of domains, where each domain covers
 * the BDD variables from getFirstVar() for size() bits. Each operation wraps a newly computed BDD
 * in a new PlainRelation and leaves its inputs alone, so callers must kill() the relations they no
 * longer need. A clone shares the same root and raises its reference count, while kill() and
 * finalize() lower it. The tuple methods pass domains to the BDD in ascending domain order through
 * a permutation and map results back to the relation's own column order. The checked binary
 * operations require identical domain arrays, whereas the unsafe variants merge the two domain
 * arrays.
 */
package com.jetbrains.sourceglider.relations.plain;

import com.jetbrains.sourceglider.atttributes.Attribute;
import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.domains.Domain;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.relations.IRelation;
import com.jetbrains.sourceglider.symtable.SymbolTable;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.utils.ArrayHelper;
import com.jetbrains.sourceglider.utils.SortedArrayHelper;

import java.util.HashSet;

public class PlainRelation implements IRelation
    {
    /**
     * Takes over the caller's reference to root without incrementing it, and records the manager's
     * serial ID so finalize can tell whether root came from the current manager.
     */
    PlainRelation(PlainRelationsManager relman, IBDD root, Domain[] doms)
        {
        relationsManager = relman;
        bddManager = relationsManager.bddManager;
        this.root = root;
        domains = doms;
        bddSerialID = bddManager.getManagerSerialID();
        }
    /**
     * Creates an empty relation by starting from the constant zero BDD.
     */
    PlainRelation(PlainRelationsManager relman, Domain[] doms)
        {
        relationsManager = relman;
        bddManager = relationsManager.bddManager;
        root = bddManager.getZero();
        domains = doms;
        bddSerialID = bddManager.getManagerSerialID();
        }
    /**
     * Maps each domain type to its corresponding domain via DomainType before building the empty
     * relation.
     */
    PlainRelation(PlainRelationsManager relman, DomainType[] domTypes)
        {
        relationsManager = relman;
        bddManager = relationsManager.bddManager;
        root = bddManager.getZero();
        domains = DomainType.getCorrespondingDomains(domTypes);
        bddSerialID = bddManager.getManagerSerialID();
        }
    /**
     * The full flag selects the constant one BDD, which accepts every bit pattern, or the constant
     * zero BDD.
     */
    PlainRelation(PlainRelationsManager relman, Domain[] doms, boolean full)
        {
        relationsManager = relman;
        bddManager = relationsManager.bddManager;
        root = (full ? bddManager.getOne() : bddManager.getZero());
        domains = doms;
        bddSerialID = bddManager.getManagerSerialID();
        }

    /**
     * Returns the internal array itself, so a caller that writes into it changes this relation's
     * columns.
     */
    @Override
    public Domain[] getDomains()
        {
        return domains;
        }
    @Override
    public Domain getDomain(int index)
        {
        return domains[index];
        }
    @Override
    public DomainType[] getDomainTypes()
        {
            // Builds a new array on every call, one type per column in column order.
            DomainType[] res = new DomainType[domains.length];
            for(int i = 0 ; i < res.length ; i++) res[i] = domains[i].getType();
            return res;
        }
    @Override
    public DomainType getDomainType(int index)
        {
        return domains[index].getType();
        }

    @Override
    public IRelation getClone()
        {
        // The clone shares this root, so the count is raised first, and each of the two relations
        // can later release its own reference with kill().
        root.incRefCount();
        return new PlainRelation(relationsManager, root, domains);
        }
    @Override
    public IRelation reorderDomains(Domain[] order)
        {
        // The new order must contain the same domains, only permuted; the BDD is reused unchanged
        // because variables belong to domains, not to column positions.
        if(!ArrayHelper.setEqual(domains, order))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-0"));
        root.incRefCount();
        return new PlainRelation(relationsManager, root, order);
        }

    @Override
    public int[][] getAllTuples(int max)
        {
        // convert to BDD form
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);
        int[] domFPs = new int[domains.length];
        int[] domSizes = new int[domains.length];
        int[] valSizes = new int[domains.length];
        for(int i = 0 ; i < domains.length ; i++)
            {
            domFPs[i] = domains[perm[i]].getFirstVar();
            domSizes[i] = domains[perm[i]].size();
            // The attribute count of the domain type bounds the values reported per column.
            valSizes[i] = domains[perm[i]].getType().getNumOfAttrs();
            }
        // get N tuples
        int[][] res = root.getNTuples(domFPs, domSizes, valSizes, max);
        // convert back to domain-based
        for(int[] tuple : res)
            SortedArrayHelper.applyInversePerm(tuple, perm);
        return res;
        }
    @Override
    public int[][] getAllTuples()
        {
        return getAllTuples(-1);
        }

    @Override
    public Attribute[][] getAttributes(int max, SymbolTable symTable)
        {
        int[][] tuples = getAllTuples(max);
        // Each value is looked up in the symbol table under the type of its column's domain.
        Attribute[][] res = new Attribute[tuples.length][domains.length];
        for(int i = 0 ; i < res.length ; i++)
            {
            for(int j = 0 ; j < tuples[i].length ; j++)
                {
                res[i][j] = symTable.getAttribute(domains[j].getType(), tuples[i][j]);
                }
            }
        return res;
        }
    @Override
    public Attribute[][] getAttributes(SymbolTable symTable)
        {
        return getAttributes(-1, symTable);
        }

    @Override
    public long getNumOfTuples()
        {
        // convert to BDD form
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);
        int[] domFPs = new int[domains.length];
        int[] domSizes = new int[domains.length];
        int[] valSizes = new int[domains.length];
        for(int i = 0 ; i < domains.length ; i++)
            {
            domFPs[i] = domains[perm[i]].getFirstVar();
            domSizes[i] = domains[perm[i]].size();
            valSizes[i] = domains[perm[i]].getType().getNumOfAttrs();
            }
        // Uses the same ascending-order arrays as getAllTuples, and the count comes back as a
        // long.
        return root.getNumOfTuples(domFPs, domSizes, valSizes);
        }
    @Override
    public long getNumOfBDDNodes()
        {
        return root.getNumOfNodes();
        }

    @Override
    public IRelation addTuple(int[] tuple)
        {
        // convert to BDD form
        int[] perm = SortedArrayHelper.getAscendingPermutation(domains);
        int[] domFPs = new int[domains.length];
        int[] domSizes = new int[domains.length];
        // Reorders the incoming tuple into ascending domain order so its values line up with
        // domFPs and domSizes.
        SortedArrayHelper.applyPerm(tuple, perm);
        for(int i = 0 ; i < domains.length ; i++)
            {
            domFPs[i] = domains[perm[i]].getFirstVar();
            domSizes[i] = domains[perm[i]].size();
            }
        return new PlainRelation(relationsManager, root.addTuple(domFPs, domSizes, tuple), domains);
        }

    @Override
    public IRelation complement(ThreadCallback ct)
        {
        // Negating the BDD also admits bit patterns above the last attribute, e.g. a 3-bit domain
        // over 5 attributes would gain values 5, 6 and 7, so each domain is clipped to at most
        // getNumOfAttrs()-1.
        IBDD res = root.complement();
        for(Domain d : domains)
            { // intersect with 'less-equal' constraints (if any)
            // The previous result is kept so its reference can be released after the intersection
            // replaces it.
            IBDD res2 = res;
            IBDD lessEquals = bddManager.makeLessEqu(d.getFirstVar(), d.size(), d.getType().getNumOfAttrs()-1);
            res = res.intersect(lessEquals, ct);
            lessEquals.decRefCount();
            res2.decRefCount();
            }
        return new PlainRelation(relationsManager, res, domains);
        }
    @Override
    public IRelation intersect(IRelation rel2, ThreadCallback ct)
        {
        // rel2 must be a PlainRelation with an equal domain array, otherwise the cast or the check
        // throws.
        if(!ArrayHelper.equals(domains, ((PlainRelation)rel2).domains))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-1"));
        return new PlainRelation(relationsManager, root.intersect(((PlainRelation)rel2).root, ct), domains);
        }
    @Override
    public IRelation unsafeIntersect(IRelation rel2, ThreadCallback ct)
        {
        // Operands with null domains are raw BDDs, such as the equality constraints in
        // moveDomainTo, and then the result has null domains too; otherwise the two domain arrays
        // are merged.
        if(((PlainRelation)rel2).domains == null)
            return new PlainRelation(relationsManager, root.intersect(((PlainRelation)rel2).root, ct), null);
        else
            return new PlainRelation(relationsManager, root.intersect(((PlainRelation)rel2).root, ct),
                    (Domain[]) ArrayHelper.uniteArrays(domains, ((PlainRelation) rel2).domains, Domain.class));
        }
    @Override
    public IRelation unite(IRelation rel2, ThreadCallback ct)
        {
        if(!ArrayHelper.equals(domains, ((PlainRelation)rel2).domains))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-2"));
        return new PlainRelation(relationsManager, root.unite(((PlainRelation)rel2).root, ct), domains);
        }
    @Override
    public IRelation unsafeUnite(IRelation rel2, ThreadCallback ct)
        {
        // No domain check is made; the result's domains are the union of both arrays.
        return new PlainRelation(relationsManager, root.unite(((PlainRelation)rel2).root, ct),
                (Domain[]) ArrayHelper.uniteArrays(domains, ((PlainRelation)rel2).domains, Domain.class));
        }
    @Override
    public IRelation subtract(IRelation rel2, ThreadCallback ct)
        {
        // subtract <=> intersect with complement
        IRelation c2 = rel2.complement(ct);
        IRelation res = unsafeIntersect(c2, ct);
        c2.kill();
        return res;
        }

    /**
     * Quantifies a single BDD variable away and returns a relation with null domains, for use as a
     * bit-by-bit step.
     */
    private PlainRelation existsRaw(int firstBit, ThreadCallback ct)
        {
        return new PlainRelation(relationsManager, root.exists(firstBit, ct), null);
        }
    @Override
    public IRelation exists(int domainIndex, ThreadCallback ct)
        {
        PlainRelation res = this;
        Domain dom = domains[domainIndex];
        Domain[] domAfterExists = (Domain[]) ArrayHelper.deleteElement(domains, domainIndex, Domain.class);

        // Quantifies the domain's whole variable range in one call, and the domain's column is
        // dropped from the array.
        res = new PlainRelation(relationsManager, res.root.exists(dom.getFirstVar(), dom.size(), ct), domAfterExists);
        return res;
        }
    @Override
    public IRelation exists(Domain dom, ThreadCallback ct)
        {
        // searchElement returns -1 when dom is not a column of this relation.
        int index = ArrayHelper.searchElement(domains, dom);
        if(index == -1) throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-3"));
        return exists(index, ct);
        }

    /**
     * Moves a domain one variable at a time by conjoining from(i) <=> to(i) and then quantifying
     * from(i) away. When from lies above to, it goes from the low bit upward, e.g. vars 4..6 to
     * 2..4: var 4 is quantified at i=0 before it becomes the target of var 6 at i=2. Going the
     * other way would constrain var 4 while it still holds from(0), so the direction follows the
     * relative position. The result has null domains.
     */
    private PlainRelation moveDomainTo(Domain from, Domain to, ThreadCallback ct)
        {
        // Works on a clone so that killing each intermediate result never releases this relation's
        // own root.
        PlainRelation res = (PlainRelation) getClone();
        if(from.compareTo(to) > 0)
            { // move bit by bit, starting from the lowest bit
            for(int i = 0 ; i < from.size() ; i++)
                {
                // intersect(from(i) <=> to(i))
                PlainRelation equ =
                        new PlainRelation(relationsManager,
                                bddManager.makeEquals(from.getFirstVar()+i, to.getFirstVar()+i), null);
                PlainRelation res2 = (PlainRelation) res.unsafeIntersect(equ, ct);
                // Each intermediate result is killed as soon as its successor exists, so only one
                // reference is held per step.
                res.kill();
                res = res2;
                equ.kill();
                // exists from(i)
                res2 = res.existsRaw(from.getFirstVar()+i, ct);
                res.kill();
                res = res2;
                }
            }
        else
            { // move bit by bit, starting from the highest bit
            for(int i = from.size()-1 ; i >= 0 ; i--)
                {
                // intersect(from(i) <=> to(i))
                PlainRelation equ =
                        new PlainRelation(relationsManager,
                                bddManager.makeEquals(from.getFirstVar()+i, to.getFirstVar()+i), null);
                PlainRelation res2 = (PlainRelation) res.unsafeIntersect(equ, ct);
                res.kill();
                res = res2;
                equ.kill();
                // exists from(i)
                res2 = res.existsRaw(from.getFirstVar()+i, ct);
                res.kill();
                res = res2;
                }
            }

        return res;
        }
    @Override
    public IRelation rename(int domainIndex, Domain newDomain, ThreadCallback ct)
        {
        PlainRelation res = this;
        Domain dom = domains[domainIndex];
        // Only domains of the same type can be exchanged.
        if(!dom.getType().equals(newDomain.getType()))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-4"));
        // nothing to do if the domain is unchanged
        if(dom.equals(newDomain)) return getClone();

        // Copies the array so this relation's columns stay unchanged.
        Domain[] newDoms = domains.clone(); newDoms[domainIndex] = newDomain;

        // The tested range lies between the two ranges' ends on the side the domain moves to, e.g.
        // old vars 0..2 and new vars 2..4 give startBit 3 and testLength 2.
        int startBit = dom.getFirstVar()+dom.size();
        int testLength = (newDomain.getFirstVar()+newDomain.size()) - (dom.getFirstVar()+dom.size());
        if(dom.getFirstVar() > newDomain.getFirstVar())
            {
            startBit = newDomain.getFirstVar();
            testLength = dom.getFirstVar() - newDomain.getFirstVar();
            }
        // When testVars returns true for those variables, the bitwise moveDomainTo is used;
        // otherwise root.rename shifts the whole range by newFirst - oldFirst in one call.
        if(root.testVars(startBit, testLength))
            { // full move
            res = moveDomainTo(dom, newDomain, ct);
            // moveDomainTo leaves domains null, so the new column array is attached here.
            res.domains = newDoms;
            }
        else
            { // simple rename
            res = new PlainRelation(relationsManager, res.root.rename(dom.getFirstVar(), dom.size(),
                    newDomain.getFirstVar()-dom.getFirstVar(), ct), newDoms);
            }
        return res;
        }
    @Override
    public IRelation rename(Domain oldDomain, Domain newDomain, ThreadCallback ct)
        {
        int index = ArrayHelper.searchElement(domains, oldDomain);
        if(index == -1) throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-5"));
        return rename(index, newDomain, ct);
        }
    @Override
    public IRelation fastRename(Domain[] newDomains, ThreadCallback ct)
        { // each new domain must be of a corresponding type
        for(int i = 0 ; i < domains.length ; i++)
            if(domains[i].getType() != newDomains[i].getType())
                throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-6"));
        // now perform the renames
        PlainRelation rel = (PlainRelation) getClone();
        boolean[] isIdentical = new boolean[domains.length];
        // checkpoint 1: rename each domain, detecting targets still occupied by another position
        for(int i = 0 ; i < domains.length ; i++)
            {
            // Holds the other columns' current domains of the same type, which a temporary domain
            // must avoid.
            HashSet<Domain> criticalSet = new HashSet<Domain>();
            isIdentical[i] = false;
            for(int j = 0 ; j < domains.length ; j++)
                if(i != j)
                    {
                    // collect the domains of the same type used by the other positions
                    if(rel.domains[j].getType() == newDomains[i].getType()) criticalSet.add(rel.domains[j]);
                    // the target domain is still used by another position - rename to a temporary one first
                    if(rel.domains[j].equals(newDomains[i])) isIdentical[i] = true;
                    }
            // rename the domain to a different number not in the criticalSet (!)
            if(isIdentical[i])
                {
                // Adding every final target means the temporary domain cannot collide in the
                // second pass either. Example: swapping {D0, D1} to {D1, D0} sends column 0 to D2,
                // renames column 1 to D0, and then moves column 0 from D2 to D1.
                for(Domain replacementDomain : newDomains) criticalSet.add(replacementDomain); // for checkpoint 2
                // Scans the type's domains by index from 0 and takes the first one that is free.
                for(int j = 0 ; j < Integer.MAX_VALUE ; j++)
                    {
                    Domain newDom = domains[i].getType().getDomain(j);
                    if(!criticalSet.contains(newDom))
                        {
                        PlainRelation rel2 = (PlainRelation) rel.rename(i, newDom, ct);
                        rel.kill();
                        rel = rel2;
                        break;
                        }
                    }
                }
            else
                {
                PlainRelation rel2 = (PlainRelation) rel.rename(i, newDomains[i], ct);
                rel.kill();
                rel = rel2;
                }
            }
        // checkpoint 2: rename the temporarily renamed domains to the right numbers
        for(int i = 0 ; i < domains.length ; i++)
            if(isIdentical[i])
                {
                PlainRelation rel2 = (PlainRelation) rel.rename(i, newDomains[i], ct);
                rel.kill();
                rel = rel2;
                }
        return rel;
        }

    /**
     * Conjoins the two BDDs and quantifies the chosen domain's variables in a single BDD call; the
     * result's columns are the union of both arrays without that domain.
     */
    @Override
    public IRelation relprod(IRelation rel, int domainIndex, ThreadCallback ct)
        {
        Domain dom = domains[domainIndex];
        int firstBit = dom.getFirstVar();
        int varCount = dom.size();
        Domain[] domAfterExists = (Domain[]) ArrayHelper.deleteElement(
                (Domain[]) ArrayHelper.uniteArrays(domains, ((PlainRelation)rel).domains, Domain.class),
                domains[domainIndex], Domain.class);
        return new PlainRelation(relationsManager, root.relprod(((PlainRelation)rel).root, firstBit, varCount, ct),
                domAfterExists);
        }
    @Override
    public IRelation relprod(IRelation rel, Domain toBeExcluded, ThreadCallback ct)
        {
        int index = ArrayHelper.searchElement(domains, toBeExcluded);
        if(index == -1) throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-7"));
        return relprod(rel, index, ct);
        }
    /**
     * Each excluded domain is searched in the current result's columns, because quantifying one
     * column shifts the later indices; a missing domain throws.
     */
    public IRelation relprod(IRelation rel, Domain[] toBeExcluded, ThreadCallback ct)
        { // intersect the two rels and then perform existential quantification over the listed domains
        PlainRelation res = (PlainRelation) unsafeIntersect(rel, ct);
        for(Domain toExc : toBeExcluded)
            {
            int index = ArrayHelper.searchElement(res.domains, toExc);
            if(index == -1) throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-8"));
            PlainRelation res2 = (PlainRelation) res.exists(index, ct);
            res.kill();
            res = res2;
            }
        return res;
        }

    @Override
    public IRelation project(int domainIndex, int attrIndex, ThreadCallback ct)
        {
        // Conjoins with the tuple relation that makeSingleTuple builds for this column's domain
        // and attrIndex, then quantifies the domain away, so the column disappears from the
        // result.
        IRelation rel2 = relationsManager.makeSingleTuple(domains[domainIndex], attrIndex);
        IRelation res = relprod(rel2, domainIndex, ct);
        rel2.kill();
        return res;
        }

    @Override
    public IRelation transitiveClosure(ThreadCallback ct)
        {
        // Only a binary relation whose two columns share one type can be closed.
        if(domains.length != 2 || !domains[0].getType().equals(domains[1].getType()))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-9"));
        int size = domains[0].getType().getNumOfAttrs();
        IRelation acc = getClone();
        // Each attribute value i in turn serves as an intermediate node, e.g. with (0,1) and
        // (1,2), step i=1 gives acc_i {0} and r_i {2} and adds (0,2).
        for(int i = 0 ; i < size ; i++)
            {
            // On cancellation the loop stops and returns the closure built up to that point.
            if(ct.checkCancelled()) break;
            // Sources x with (x, i) in acc, keeping column 0; the next line gives targets y with
            // (i, y), keeping column 1.
            IRelation acc_i = acc.project(1, i, ct);
            IRelation r_i = acc.project(0, i, ct);
            // Combines the single-column results into every pair (x, y) that passes through i.
            IRelation acc2 = acc_i.unsafeIntersect(r_i, ct);
            IRelation acc3 = acc;
            acc = acc.unite(acc2, ct);
            acc_i.kill(); r_i.kill(); acc2.kill(); // finished with these

            acc3.kill(); // finished with previous acc
            }
        return acc;
        }

    @Override
    public boolean equals(IRelation rel)
        {
        // The domain arrays must match, otherwise an exception is thrown; equality is then decided
        // on the two roots.
        if(!ArrayHelper.equals(domains, ((PlainRelation)rel).domains))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-10"));
        return root.equals(((PlainRelation)rel).root);
        }
    @Override
    public boolean contains(IRelation rel, ThreadCallback ct)
        {
        if(!ArrayHelper.equals(domains, ((PlainRelation)rel).domains))
            throw new RuntimeException(Messages.getString(PlainRelation.class.getName() + "-11"));
        // Containment is tested as the superset relation between the two roots, after the same
        // domain check as equals.
        return root.superset(((PlainRelation)rel).root);
        }
    @Override
    public boolean isEmpty()
        {
        return root.isZero();
        }
    @Override
    public void kill()
        {
        // A persistent relation ignores kill, and isKilled stops finalize from releasing the root
        // a second time.
        if(!isPersistent)
            {
            isKilled = true;
            root.decRefCount();
            }
        }

    @Override
    public void finalize()
        {
        // Garbage collection releases the root only when the manager opts in, the relation was not
        // killed, and the manager's serial ID is unchanged since construction.
        if(!bddManager.decRefCountOnGC()) return;
        if(isKilled) return; // if killed manually - don't do it again
        if(bddSerialID != bddManager.getManagerSerialID()) return;
        root.decRefCount();
        }

    /**
     * One counted reference to the BDD, owned by this relation.
     */
    IBDD root;
    /**
     * Column domains in order; null for raw intermediate relations.
     */
    Domain[] domains;
    /**
     * Manager serial ID captured at construction and compared in finalize.
     */
    int bddSerialID;
    boolean isKilled;
    /**
     * When true, kill leaves the root's reference count unchanged.
     */
    boolean isPersistent;

    IBDDManager bddManager;
    PlainRelationsManager relationsManager;
    }
