/*
 * Builds BDD-backed IncrementalRelation values and links each one to the value stored under a key
 * in a RelationsCache, so a relation holds a base BDD plus added and removed parts. Constant sets
 * (empty, full, single tuple) go through makeIncrementalFromCache, while computed sets (regex
 * matches, equality) go through makeExplicitIncremental, which compares the new set with the
 * cached one and stores the new one. init must run first, because it sets the BDD manager, the
 * symbol table and the cache that every other method uses. serialize writes all BDDs first and
 * then one array of type names per relation, in the same order that deserialize reads them back.
 */
package com.jetbrains.sourceglider.relations.incremental;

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

public class IncrementalRelationsManager  implements IRelationsManager {
	
	SymbolTable symbolTable;
	IBDDManager bddManager;
	RelationsCache cache;

	public void init(IBDDManager bddManager, SymbolTable symbolTable) {
		this.symbolTable = symbolTable;
		this.bddManager = bddManager;
		this.cache = new RelationsCache(bddManager);
	}

	public IRelation makeRepositoryRelation(IRelation relation, String repositoryName) {
		IncrementalRelation incRelation = (IncrementalRelation)relation;
		// The relation object passed in is changed in place and returned, so the same repository
		// name always maps it to the same cache slot.
		incRelation.key = cache.getRepositoryRelationKey(repositoryName);
		return relation;
	}
	
	private IRelation makeIncrementalFromCache(IBDD result, 
											   int cacheKey,
											   Domain[] domains) {
		// The caller's number is used as an opcode in getKey(0, 0, opCode), so each constant kind
		// gets one stable key; for example, empty sets use 0 and full sets use 1.
		int newKey = cache.getKey(cacheKey); 
		// With nothing saved yet at newKey's cursor, this is the zero BDD.
		IBDD lastCached = cache.getLastCached(newKey);
		IBDD zero = bddManager.getZero();
		// the result is added only when nothing was cached yet;
		// otherwise the cached value is reused unchanged
		
		try {
			lastCached.incRefCount();
			// On a first run lastCached is zero, so the whole result counts as added; on later
			// runs nothing is added.
			IBDD negLastCached = lastCached.isZero() ? result : zero;
			return new IncrementalRelation(this, 
				 lastCached, 
				 negLastCached,
				 zero,
				 domains,
				 newKey).saveResult();
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * Compares result with the previous value for key: for example, last {a,b} and result {b,c}
	 * give added {c} and removed {a}; the read must come before save, or the diff would be taken
	 * against result itself and be empty.
	 */
	IRelation makeExplicitIncremental(IBDD result, 
									  int key,
			   						  Domain[] domains,
			   						  ThreadCallback threadCallback) {
		IBDD lastCached = cache.getLastCached(key);
		IBDD added = result.intersect(lastCached.complement(), threadCallback);
		IBDD removed = lastCached.intersect(result.complement(), threadCallback);
		cache.save(key, result);
		return new IncrementalRelation(this, 
				 lastCached, 
				 added,
				 removed,
				 domains,
				 key);
	}

	/**
	 * The relation's base is subrelation's result and its added part is middle's result; it gets
	 * NO_KEY, so it is never cached.
	 */
	public IRelation makeSubIncrementalRelation(IRelation subrelation,
			IRelation middle, IRelation closed, ThreadCallback threadCallback) {
		IncrementalRelation subRelation = (IncrementalRelation)subrelation;
		IncrementalRelation mid = (IncrementalRelation)middle;
		IncrementalRelation close = (IncrementalRelation)closed;
		subRelation.result.incRefCount();
		mid.result.incRefCount();
		
		// The removed part holds the tuples of closed that are not in middle.
		IBDD removed = close.result.intersect(
			mid.result.complement(), 
			threadCallback);
			
		return new IncrementalRelation(this,
			subRelation.result,
			mid.result,
			removed,
			subRelation.domains,
			RelationsCache.NO_KEY);
	}

	public IRelation makeEmptyRelation(Domain[] domains) {
		return makeIncrementalFromCache(bddManager.getZero(), 
							 0, 
							 domains);
	}

	public IRelation makeEmptyRelation(DomainType[] types) {
		return makeIncrementalFromCache(bddManager.getZero(),
				  		 0,
				  		 DomainType.getCorrespondingDomains(types));
	}

	public IRelation makeEmptyRelation(Domain[] domains, boolean fullSet) {
		// Full and empty sets use different BDDs and different opcodes (1 and 0), so their cache
		// slots stay apart.
		return makeIncrementalFromCache(fullSet ? bddManager.getOne() : bddManager.getZero(),
				  		 fullSet ? 1 : 0,
				  		 domains);

	}

	public IRelation makeSingleTuple(Domain domain, int attr) {
		return makeIncrementalFromCache(bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), attr),
				  		 domain.hashCode() * 31 + attr,
				  		 new Domain[]{domain});
	}

	public IRelation makeSingleTuple(DomainType type, int attr) {
		// Only the first domain of the type is used.
		Domain domain = type.getDomain(0);
		return makeIncrementalFromCache(bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), attr),
				  		 domain.hashCode() * 31 + attr,
				  		 new Domain[]{domain});
	}

	public IRelation makeRegExprSet(Domain domain, String regExpr,
			ThreadCallback threadCallback) {
		DomainType type = domain.getType();
		Pattern pattern = Pattern.compile(regExpr);
		IBDD result = bddManager.getZero();
		
		// Each attribute index of the type is tested; matches() needs the whole attribute key to
		// match, and with no match the result stays zero.
		for (int i = 0; i < type.getNumOfAttrs(); ++i) {
			if (pattern.matcher(symbolTable.getAttribute(type, i).getKey()).matches()) {
				result = result.unite(bddManager.makeSingleTuple(domain.getFirstVar(), domain.size(), i), threadCallback);
			}
		}
		
		return makeExplicitIncremental(result,
					cache.getKey(regExpr.hashCode() * 31 + domain.hashCode()),
			  		new Domain[]{domain},
			  		threadCallback);
	}

	public IRelation makeEqual(Domain left, Domain right,
			ThreadCallback threadCallback) {
		try {
		if (!left.getType().equals(right.getType())) {
			throw new RuntimeException(Messages.getString(IncrementalRelationsManager.class.getName() + "-0"));
		}
		} catch (RuntimeException e) {
			throw e;
		}
		
		IBDD result = bddManager.getZero();
		DomainType type = left.getType();
		// Each pass adds the tuple (i, i); with three attributes the result is
		// {(0,0),(1,1),(2,2)}, the identity relation on the type.
		for (int i = 0; i < type.getNumOfAttrs(); ++i) {
			result = result.unite(bddManager.makeSingleTuple(left.getFirstVar(), left.size(), i).
					intersect(
							bddManager.makeSingleTuple(right.getFirstVar(), right.size(), i),
							  		  threadCallback), 
							  		  threadCallback);
		}
		
		return makeExplicitIncremental(result,
				cache.getKey(left.hashCode() * 31 + right.hashCode()),
		  		new Domain[]{left, right},
		  		threadCallback);
	}

	public void serialize(ObjectOutputStream os, IRelation[] relations,
			ThreadCallback threadCallback, double endPercent, String message)
			throws IOException {
		IBDD[] bdds = new IBDD[relations.length];
		// The BDDs are gathered in the order of the relations, so index i in the stream matches
		// relation i.
		for (int i = 0; i < relations.length; ++i) {
			bdds[i] = ((IncrementalRelation)relations[i]).result;
		}
		bddManager.serialize(os, bdds, threadCallback, endPercent, message);
		for (IRelation relation : relations) {
			IncrementalRelation rel = (IncrementalRelation)relation;
			String[] typeNames = new String[rel.domains.length];
			for (int i = 0; i < typeNames.length; ++i) {
				typeNames[i] = rel.domains[i].getType().getName();
			}
			// One type-name array is written per relation, after all BDDs, so that deserialize can
			// rebuild the domains.
			os.writeObject(typeNames);
		}
	}

	public IRelation[] deserialize(ObjectInputStream is, ThreadCallback threadCallback,
			double endPercent, String message) throws IOException,
			ClassNotFoundException {
		IBDD[] bdds = bddManager.deserialize(is, threadCallback, endPercent, message);
		IRelation[] relations = new IRelation[bdds.length];
		// One type-name array is read for each BDD, which relies on serialize having written them
		// in the same order.
		for (int i = 0; i < relations.length; ++i) {
			String[] typeNames = (String[])is.readObject();
			DomainType[] types = new DomainType[typeNames.length];
			for (int j = 0; j < types.length; ++j) {
				types[j] = symbolTable.getDomainType(typeNames[j]);
			}
			// A loaded relation has a zero base, its whole BDD as the added part and nothing
			// removed, and it is not linked to any cache key.
			relations[i] = new IncrementalRelation(this,
					  		   bddManager.getZero(),
					  		   bdds[i],
					  		   bddManager.getZero(),
					  		   DomainType.getCorrespondingDomains(types),
					  		   RelationsCache.NO_KEY);
		}
		return relations;
	}

}
