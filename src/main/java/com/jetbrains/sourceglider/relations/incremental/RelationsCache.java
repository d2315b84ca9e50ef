/*
 * Maps operation descriptions and repository names to small integer keys and keeps, for each key,
 * a list of BDD results read and written through a cursor, so a repeated run of the same steps can
 * fetch what each step produced last time. Every new key appends one ResultsCache, so a key is
 * also an index into resultCaches. rewindCaches resets all cursors before a run; within a step,
 * getLastCached reads at the cursor and save then overwrites that slot and moves the cursor on.
 * NO_KEY turns caching off for a value and for any key built from it.
 */
package com.jetbrains.sourceglider.relations.incremental;

import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationsCache {
	
	/**
	 * A node in a bucket's chain that ties a (leftKey, rightKey, opCode) triple to its key.
	 */
	private static class KeyEntry { 
		int leftKey;
		int rightKey;
		int opCode;
		int key;
		Object operand;
		
		KeyEntry next;
		
		public KeyEntry(int leftKey, int rightKey, int opCode, int key) {
			this.leftKey  = leftKey;
			this.rightKey = rightKey;
			this.opCode   = opCode;
			this.key 	  = key;
		}
	}
	
	private class ResultsCache {
		private int cursor;
		private List<IBDD> results = new ArrayList<IBDD>();
		
		public void rewind() {
			cursor = 0;
		}
		
		/**
		 * Inside the list the stored BDD is returned with its reference count raised; past the end
		 * the constant one or zero is returned.
		 */
		IBDD getLast(boolean returnOne) {
			if (cursor < results.size()) {
				IBDD ret = results.get(cursor);
				ret.incRefCount();
				return ret;
			} else {
				return returnOne ? bddManager.getOne() : bddManager.getZero();
			}
		}
		
		/**
		 * The new result gains a reference and the entry it replaces loses one; past the end of
		 * the list it is appended instead.
		 */
		void save(IBDD result) {
			result.incRefCount();
			if (cursor < results.size()) {
				results.get(cursor).decRefCount();
				results.set(cursor, result);
			} else {
				results.add(result);
			}
			cursor++;
		}
	}
	
	static final int NO_KEY = -1;
	
	/**
	 * With 65536 buckets, the mask keeps any hash, including a negative or overflowed one, inside
	 * the array.
	 */
	private static final int HASH_MASK = 0xffff;
	private KeyEntry[] keyBuckets = new KeyEntry[HASH_MASK + 1];
	/**
	 * Repository keys and operation keys share this counter, so both always line up with indexes
	 * of resultCaches.
	 */
	private int keyCount;
	
	private List<ResultsCache> resultCaches = new ArrayList<ResultsCache>();
	private Map<String, Integer> repositoryKeys = new HashMap<String, Integer>();
	
	private IBDDManager bddManager;
	
	public RelationsCache(IBDDManager bddManager) {
		this.bddManager = bddManager;
	}
	
	public void rewindCaches() {
		for (ResultsCache resultCache : resultCaches) {
			resultCache.rewind();
		}
	}

	public int getRepositoryRelationKey(String key) {
		if (!repositoryKeys.containsKey(key)) {
			repositoryKeys.put(key, new Integer(keyCount++));
			resultCaches.add(new ResultsCache());
		}
		return repositoryKeys.get(key);
	}
	
	public int getKey(int leftKey, int rightKey, int opCode) {
		if (leftKey != RelationsCache.NO_KEY && rightKey != RelationsCache.NO_KEY) {
			// For example, left 2, right 0 and opcode 5 give (2*31+0)*31+5 = 1927, which lands in
			// bucket 1927.
			int hashCode = (leftKey * 31 + rightKey) * 31 + opCode;
			KeyEntry entry = keyBuckets[hashCode & HASH_MASK]; 
			while (entry != null) {
				if (entry.leftKey == leftKey && entry.rightKey == rightKey && entry.opCode == opCode) {
					return entry.key;
				}
				entry = entry.next;
			}
			// The new entry goes to the head of its bucket, and its ResultsCache is added at the
			// same time so the index keyCount-1 is valid.
			entry = new KeyEntry(leftKey, rightKey, opCode, keyCount++);
			entry.next = keyBuckets[hashCode & HASH_MASK];
			keyBuckets[hashCode & HASH_MASK] = entry;
			resultCaches.add(new ResultsCache());
			return keyCount - 1;
		} else {
			// If either operand is uncached, the combined result is uncached as well.
			return RelationsCache.NO_KEY;
		}
	}
	
	public int getKey(int leftKey, int opCode) {
		if (leftKey == RelationsCache.NO_KEY) {
			return RelationsCache.NO_KEY;
		} else {
			return getKey(leftKey, 0, opCode);
		}
	}
	
	public int getKey(int opCode) {
		return getKey(0, 0, opCode);
	}
	
	public IBDD getLastCached(int key, boolean returnOne) {
		if (key == RelationsCache.NO_KEY) {
			return returnOne ? bddManager.getOne() : bddManager.getZero();
		}
		// The key must have been issued by this cache; otherwise the list lookup fails.
		ResultsCache cache = resultCaches.get(key);
		return cache.getLast(returnOne);
	}
	
	public IBDD getLastCached(int key) {
		return getLastCached(key, false);
	}
	
	public void save(int key, IBDD result) {
		// Saving under NO_KEY is silently ignored.
		if (key != RelationsCache.NO_KEY) {
			ResultsCache cache = resultCaches.get(key);
			cache.save(result);
		}
	}
	
}
