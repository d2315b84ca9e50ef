/*
 * Builds and persists relations whose content is a BDD root, using the IBDDManager and SymbolTable
 * that init stores on this object; init must run before any method that uses them. Single-element,
 * regex-filtered and equality sets are built by combining single-tuple BDDs, and each intermediate
 * BDD is released by reference count. serialize writes all roots in one BDD stream, then one array
 * of domain type names per relation. deserialize reads them back in that same order and looks the
 * types up again in the symbol table.
 */
package com.jetbrains.sourceglider.relations.plain;

import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.domains.Domain;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.relations.IRelation;
import com.jetbrains.sourceglider.relations.IRelationsManager;
import com.jetbrains.sourceglider.symtable.SymbolTable;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

public class PlainRelationsManager implements IRelationsManager {
    
    @Override
    public IRelation makeRepositoryRelation(IRelation relation, String name) {
        ((PlainRelation)relation).isPersistent = true;
        return relation;
    }
    
    @Override
    public void init(IBDDManager bddManager, SymbolTable symbolTable) {
        this.symbolTable = symbolTable;
        this.bddManager = bddManager;
    }

    @Override
    public IRelation makeSubIncrementalRelation(IRelation oldResult, IRelation inputDiff, IRelation outputDiff, ThreadCallback callback) {
        // Subtracts before uniting so that tuples present in both diffs survive: old {a,b},
        // outputDiff {b}, inputDiff {b,c} gives {a,b,c}, while uniting first would give {a,c}.
        return oldResult.subtract(outputDiff, callback).unsafeUnite(inputDiff, callback);
    }

    @Override
    public IRelation makeEmptyRelation(Domain[] domains) {
        return new PlainRelation(this, domains);
    }

    @Override
    public IRelation makeEmptyRelation(DomainType[] types) {
        return new PlainRelation(this, types);
    }

    @Override
    public IRelation makeEmptyRelation(Domain[] domains, boolean persistent) {
        return new PlainRelation(this, domains, persistent);
    }

    @Override
    public IRelation makeSingleTuple(Domain domain, int index) {
        return new PlainRelation(this, bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), index), new Domain[] {domain});
    }
    
    @Override
    public IRelation makeSingleTuple(DomainType type, int index) {
        // Takes the type's domain at index 0.
        Domain domain = type.getDomain(0);
        return new PlainRelation(this, bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), index), new Domain[] {domain});
    }

    @Override
    public IRelation makeRegExprSet(Domain domain, String regExpr, ThreadCallback callback) {
        DomainType type = domain.getType();
        // matches() tests the whole attribute name, not a substring; an invalid expression throws
        // PatternSyntaxException here.
        Pattern pattern = Pattern.compile(regExpr);
        // Starting from the zero BDD means no matching attribute yields an empty set.
        IBDD set = bddManager.getZero();
        for (int i = 0; i < type.getNumOfAttrs(); ++i) {
            String name = symbolTable.getAttribute(type, i).getKey();
            if (pattern.matcher(name).matches()) {
                IBDD tuple = bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), i);
                // The previous set is kept only so it can be released once unite has produced the
                // new one; only the final set's reference passes to the relation.
                IBDD oldSet = set;
                set = set.unite(tuple, callback);
                tuple.decRefCount();
                oldSet.decRefCount();
            }
        }
        return new  PlainRelation(this, set, new Domain[] {domain});
    }

    @Override
    public IRelation makeEqual(Domain domain1, Domain domain2, ThreadCallback callback) {
        // Index i must mean the same attribute in both domains, so both domains need one type.
        if (!domain1.getType().equals(domain2.getType())) {
            throw new RuntimeException(
                Messages.getString(PlainRelationsManager.class.getName()+"-0"));
        }
        IBDD set = bddManager.getZero();
        DomainType type = domain1.getType();
        for (int i = 0; i < type.getNumOfAttrs(); ++i) {
            IBDD tuple1 = bddManager.makeSingleTuple(domain1.getFirstVar(), domain1.size(), i);
            IBDD tuple2 = bddManager.makeSingleTuple(domain2.getFirstVar(), domain2.size(), i);
            // Intersecting single tuples on two domains gives the pair (i, i); with 3 attributes
            // the union is {(0,0),(1,1),(2,2)}.
            IBDD tuple12 = tuple1.intersect(tuple2, callback);
            IBDD oldSet = set;
            set = set.unite(tuple12, callback);
            oldSet.decRefCount();
            tuple1.decRefCount();
            tuple12.decRefCount();
            tuple2.decRefCount();
        }
        return new PlainRelation(this, set, new Domain[] {domain1, domain2});
    }

    @Override
    public void serialize(ObjectOutputStream os, IRelation[] relations, ThreadCallback callback, double targetProgress, String progressPhase) throws IOException {
        // All roots go to the manager in one call so they share one BDD stream.
        IBDD[] roots = new IBDD[relations.length];
        for (int i = 0; i < relations.length; ++i) {
            roots[i] = ((PlainRelation)relations[i]).root;
        }
        bddManager.serialize(os, roots, callback, targetProgress, progressPhase);
        for (IRelation relation: relations) {
            PlainRelation plainRelation = (PlainRelation)relation;
            String[] types = new String[plainRelation.domains.length];
            for (int i = 0; i < plainRelation.domains.length; ++i) {
                types[i] = plainRelation.domains[i].getType().getName();
            }
            // One String[] per relation, in array order, after the whole BDD stream.
            os.writeObject(types);
        }
    }

    @Override
    public IRelation[] deserialize(ObjectInputStream is, ThreadCallback callback, double targetProgress, String progressPhase) throws IOException, ClassNotFoundException {
        IBDD[] roots = bddManager.deserialize(is, callback, targetProgress, progressPhase);
        IRelation[] relations = new IRelation[roots.length];
        for (int i = 0; i < relations.length; ++i) {
            // Reads one name array per root, in the order serialize wrote them.
            String[] typeNames = (String[])is.readObject();
            DomainType[] types = new DomainType[typeNames.length];
            for (int j = 0; j < types.length; ++j) {
                types[j] = symbolTable.getDomainType(typeNames[j]);
            }
            relations[i] = new PlainRelation(this, roots[i], DomainType.getCorrespondingDomains(types));
        }
        return relations;
    }

    /**
     * Both fields are null until init is called.
     */
    SymbolTable symbolTable;
    IBDDManager bddManager;

}
