/*
 * Implements nodes of a binary decision diagram with union, intersection, complement, existential
 * quantification, relational product, renaming, a subset test, and tuple insertion, enumeration
 * and counting, each recursing over low and high children in increasing variable order. New nodes
 * come from the manager's cacheNode, and recursive results are memoized in the manager's operation
 * cache under an OP_ code, the operands and, where needed, a packed int of parameters. Several
 * operations raise refCount when they hand back an existing operand and release temporaries with
 * decRefCount. The mark flag is shared by node counting, dependency testing and deserialization;
 * the first two clear it with unMark afterwards.
 */
package com.jetbrains.sourceglider.bdd.javaimpl;

import com.jetbrains.sourceglider.bdd.BDDException;
import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.utils.ArrayHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of the diagram; the terminals are the manager's zero and one instances and are recognized
 * by identity.
 */
public class BDDJavaImpl implements Serializable, IBDD {
  private static final long serialVersionUID = 3952043618068176239L;
  /**
   * Variable tested here; smaller numbers sit nearer the root, which is why every binary operation
   * expands on the smaller var of its two operands.
   */
  int var;
  /**
   * Child taken when the variable is 0; high is taken for 1, as addTupleImpl shows by following
   * high for a 1 bit.
   */
  BDDJavaImpl low;
  BDDJavaImpl high;
  /**
   * Transient, so it is 0 after deserialization; canonicalize adds a reference for every further
   * parent of a shared child.
   */
  transient int refCount;
  /**
   * Visited flag for depth-first passes; being transient, it is false on freshly read nodes, which
   * deserialize relies on to tell a new root from one already canonicalized.
   */
  transient boolean mark;
  transient int serialID;
  /**
   * Set by canonicalize to the manager's node that replaces this deserialized node, and read
   * whenever the same node is met again.
   */
  transient BDDJavaImpl link;
  /**
   * Supplies cacheNode, the operation cache and the zero and one terminals.
   */
  BDDManagerJavaImpl manager;
  /**
   * Operation tags that keep cache entries of different operations apart when they share operands.
   */
  private static final int OP_COMPLEMENT  = 1;
  private static final int OP_RENAME      = 2;
  private static final int OP_EXISTS_RANGE= 3;
  private static final int OP_UNITE       = 4;
  private static final int OP_INTERSECT   = 5;
  private static final int OP_SUPERSET    = 6;
  private static final int OP_COUNT_TUPLES= 7;
  private static final int OP_RELPROD     = 8;
  private static final int OP_EXISTS      = 9;

  @Override
  public void incRefCount() {
    refCount++;
  }

  @Override
  public void decRefCount() {
    // Release goes through the manager, while incRefCount only bumps the counter.
    this.manager.decRefCount(this);
  }
  
  /**
   * Clears marks along marked paths, stopping at unmarked nodes and at the terminals, whose marks
   * are left as they are. The marking passes here mark a node before its children, so every marked
   * node hangs under a marked parent and one call from the root reaches them all.
   */
  void unMark() {
    try {
      if (!mark) return;
      if (this == this.manager.zero) return;
      if (this == this.manager.one) return;
      mark = false;
      this.low.unMark();
      this.high.unMark();
    } catch (BDDException ex) {
      throw ex;
    }
  }
  
  /**
   * Counts each node met for the first time and marks it, so a shared subgraph counts once and an
   * already marked node adds 0; there is no terminal check, so recursion stops only at marked
   * nodes. Callers must unMark afterwards.
   */
  @SuppressWarnings("cast")
  long evaluateReachableNodesCnt() {
    try {
      if (mark) return 0L;
      mark = true;
      return low.evaluateReachableNodesCnt() + high.evaluateReachableNodesCnt() + 1L;
    } catch (BDDException ex) {
      throw ex;
    }
  }
  
  /**
   * Writes the count and then every root with writeObject on one stream, so the stream's
   * back-references write a node shared by several roots only once. Progress runs against
   * bdds.length / div, e.g. 200 roots with div 2 give a total of 100. A null callback disables
   * progress and cancellation.
   */
  static void serialize(ObjectOutputStream out, IBDD[] bdds, ThreadCallback callback, double div, String prefixMessage) throws IOException {
    out.writeInt(bdds.length);
    for (int i = 0; i < bdds.length; i++) {
      try {
        if (callback != null) {
          if (callback.checkCancelled()) return;
          callback.informProgress(i, (int)(bdds.length / div), prefixMessage);
        }
        out.writeObject(bdds[i]);
      } catch (IOException ex) {
        throw ex;
      }
    }
  }
  
  /**
   * Reads the count written by serialize, then each root, and stores its canonical node. A null
   * callback disables progress and cancellation; on cancellation the remaining slots stay null.
   */
  static BDDJavaImpl[] deserialize(ObjectInputStream in, ThreadCallback callback, double div, String prefixMessage) throws IOException, ClassNotFoundException {
    int size = in.readInt();
    BDDJavaImpl[] bdds = new BDDJavaImpl[size];
    for (int i = 0; i < size; i++) {
      try {
        if (callback != null) {
          if (callback.checkCancelled()) return bdds;
          callback.informProgress(i, (int)(size / div), prefixMessage);
        }
        BDDJavaImpl node = (BDDJavaImpl)in.readObject();
        // A root already canonicalized as part of an earlier root comes back as the same object
        // with mark set, so its link is reused instead of rebuilding it.
        if (node.mark)
            bdds[i] = node.link;
        else
          bdds[i] = node.canonicalize();
      } catch (IOException ex) {
        throw ex;
      }
    }
    return bdds;
  }

  /**
   * Rebuilds this freshly read node bottom-up through cacheNode, replacing both children by their
   * canonical nodes first. mark and link memoize the mapping so a node shared by several parents
   * is rebuilt once, and each further parent takes an extra reference on it. The marks set here
   * are not cleared.
   */
  private BDDJavaImpl canonicalize() {
    try {
      // terminal nodes are marked by reserved variable numbers
      if (this.var == Integer.MAX_VALUE - 1) return this.manager.zero;
      if (this.var == Integer.MAX_VALUE) return this.manager.one;

      mark = true;
      if (low.mark) {
        low = low.link;
        low.refCount++;
      } else {
        low = low.canonicalize();
      }

      if (this.high.mark) {
        this.high = this.high.link;
        this.high.refCount++;
      }
      else
        this.high = this.high.canonicalize();
      link = this.manager.cacheNode(var, low, this.high);

      return link;
    } catch (BDDException ex) {
      throw ex;
    }
  }
  
  @Override
  public boolean isZero() {
    try {
      return (this == this.manager.zero);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  @Override
  public boolean isOne() {
    try {
      return (this == this.manager.one);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  /**
   * Negation: terminals swap, and every inner node keeps its variable with both children
   * complemented; the entry is keyed by the node twice, so a shared subgraph is complemented once.
   */
  @Override
  public IBDD complement() {
    try {
      if (this == this.manager.zero) return this.manager.one;
      if (this == this.manager.one) return this.manager.zero;

      int hash = this.manager.opHashCode(OP_COMPLEMENT, this, this);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_COMPLEMENT, this, this, hash);
      if (res != null) return res;
      res = this.manager.cacheNode(this.var, (BDDJavaImpl)this.low.complement(), (BDDJavaImpl)this.high.complement());
      return this.manager.putInOpCache(OP_COMPLEMENT, this, this, res, hash);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  /**
   * Disjunction by expansion on the smaller top variable: for this.var 2 and v.var 5, v does not
   * test variable 2, so the result tests 2 with children low or v and high or v; on equal
   * variables matching children are paired. callback must not be null, and once it reports
   * cancellation every level returns zero, leaving a partial result.
   */
  private BDDJavaImpl uniteImpl(BDDJavaImpl v, ThreadCallback callback) {
    try {
      if (callback.checkCancelled()) return this.manager.zero;
  
      // one absorbs anything and zero is neutral; an operand returned as is gets one more
      // reference for the caller.
      if (this == this.manager.one || v == this.manager.one) return this.manager.one;
      if (this == this.manager.zero) {
        v.refCount++;
        return v;
      }
      if (v == this.manager.zero || v == this) {
          this.refCount++;
          return this;
      }
      // Looked up before recursing, so a pair of nodes reached along many paths is combined once.
      int hash = this.manager.opHashCode(OP_UNITE, this, v);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_UNITE, this, v, hash);
      if (res != null) return res;
      if (this.var < v.var)
        res = this.manager.cacheNode(this.var, low.uniteImpl(v, callback), high.uniteImpl(v, callback));
      else if (this.var == v.var)
        res = this.manager.cacheNode(this.var, low.uniteImpl(v.low, callback), high.uniteImpl(v.high, callback));
      else
        res = this.manager.cacheNode(v.var, uniteImpl(v.low, callback), uniteImpl(v.high, callback));
      return this.manager.putInOpCache(OP_UNITE, this, v, res, hash);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  @Override
  public IBDD unite(IBDD ibdd, ThreadCallback callback) {
    return uniteImpl((BDDJavaImpl)ibdd, callback);
  }

  /**
   * Conjunction, the dual of uniteImpl: zero absorbs, one is neutral and equal operands come back
   * with an extra reference. Expansion, caching and cancellation to zero follow uniteImpl.
   */
  private BDDJavaImpl intersectImpl(BDDJavaImpl v, ThreadCallback callback) {
    try {
      if (callback.checkCancelled()) return this.manager.zero;
  
      if (this == this.manager.zero || v == this.manager.zero) return this.manager.zero;
      if (this == this.manager.one) {
        v.refCount++;
        return v;
      }
      if (v == this.manager.one || v == this) {
          this.refCount++;
          return this;
      }
      int hash = this.manager.opHashCode(OP_INTERSECT, this, v);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_INTERSECT, this, v, hash);
      if (res != null) return res;
      if (this.var < v.var)
        res = this.manager.cacheNode(this.var, low.intersectImpl(v, callback), high.intersectImpl(v, callback));
      else if (this.var == v.var)
        res = this.manager.cacheNode(this.var, low.intersectImpl(v.low, callback), high.intersectImpl(v.high, callback));
      else
        res = this.manager.cacheNode(v.var, intersectImpl(v.low, callback), intersectImpl(v.high, callback));
      return this.manager.putInOpCache(OP_INTERSECT, this, v, res, hash);
    } catch (BDDException ex) {
      throw ex;
    }
  }
  
  @Override
  public IBDD intersect(IBDD ibdd, ThreadCallback callback) {
    return intersectImpl((BDDJavaImpl)ibdd, callback);
  }

  /**
   * Quantifies out one variable: nodes with smaller var are rebuilt over quantified children and
   * cached; the node testing it becomes low or high through uniteImpl, which needs a non-null
   * callback; a node with larger var cannot contain it in an ordered diagram and is returned with
   * one more reference.
   */
  @Override
  public IBDD exists(int var, ThreadCallback callback) {
    if (this.var < var) {
      int hash = this.manager.opHashCode(OP_EXISTS, this, var);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_EXISTS, this, var, hash);
      if (res != null) return res;
      res = this.manager.cacheNode(this.var, (BDDJavaImpl)this.low.exists(var, callback), (BDDJavaImpl)this.high.exists(var, callback));
      return this.manager.putInOpCache(OP_EXISTS, this, var, res, hash);
    }
    else if (this.var == var)
      return this.low.uniteImpl(this.high, callback);
    this.refCount++;
    return this;
  }

  @Override
  public IBDD exists(int var, int varNum, ThreadCallback callback) {
    // Quantifies out the range [var, var + varNum). The cache key packs the range start and length
    // into one int.
    if (this.var < var + varNum) {
      // Distinct keys need varNum to fit in 16 bits; for var 3 and varNum 4 the key is 3 << 16 | 4
      // = 196612.
      int id = var << 16 | varNum;
      int hash = this.manager.opHashCode(OP_EXISTS_RANGE, this, id);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_EXISTS_RANGE, this, id, hash);
      if (res != null) return res;
      if (this.var < var)
        res = this.manager.cacheNode(this.var, (BDDJavaImpl)this.low.exists(var, varNum, callback), (BDDJavaImpl)this.high.exists(var, varNum, callback));
      else {
        // This node tests a variable inside the range, so it is dropped and the quantified
        // children are united; l and h are released once unite has built the result from them.
        BDDJavaImpl l = (BDDJavaImpl)this.low.exists(var, varNum, callback);
        BDDJavaImpl h = (BDDJavaImpl)this.high.exists(var, varNum, callback);
        res = (BDDJavaImpl)l.unite(h, callback);

        l.decRefCount();
        h.decRefCount();
      }
      return this.manager.putInOpCache(OP_EXISTS_RANGE, this, id, res, hash);
    }
    // A node whose var is at or past the end of the range cannot contain a quantified variable and
    // is returned with one more reference.
    this.refCount++;
    return this;
  }

  /**
   * Depth-first search for a node testing a variable in [var, var + varNum). A marked node must
   * already have returned false, since a true result ends the search through the short-circuit or.
   * Marks are left for testVars to clear.
   */
  private boolean dependsOnVars(int var, int varNum) {
    try {
      if (this.mark) return false;
      
      mark = true;
      // Variables only grow further down, so nothing under this node can fall in the range.
      if (this.var >= var + varNum) return false; // A little speed-up
      if ((this.var >= var) && (this.var < var + varNum)) return true;
      return this.low.dependsOnVars(var, varNum) || this.high.dependsOnVars(var, varNum);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  @Override
  public boolean testVars(int var, int varNum) {
    // unMark must follow every search, including one that stopped early with true, or leftover
    // marks would make the next traversal skip nodes.
    boolean val = dependsOnVars(var, varNum);
    unMark();
    return val;
  }

  /**
   * Adds shift to every variable in [from, from + len); variables below from keep their number,
   * and a node whose var is from + len or more is returned with one more reference.
   */
  @Override
  public IBDD rename(int from, int len, int shift, ThreadCallback callback) {
    try {
      if ((this == this.manager.zero) || (this == this.manager.one) || (this.var >= from + len)) {
        this.refCount++;
        return this;
      }
    
      // cache key packs the range start and the shift into one int
      int id = from << 16 | shift + 32768;
      int hash = this.manager.opHashCode(OP_RENAME, this, id);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_RENAME, this, id, hash);
      if (res != null) return res;
      if (this.var < from)
        res = this.manager.cacheNode(this.var, (BDDJavaImpl)this.low.rename(from, len, shift, callback), (BDDJavaImpl)this.high.rename(from, len, shift, callback));
      else
        res = this.manager.cacheNode(this.var + shift, (BDDJavaImpl)this.low.rename(from, len, shift, callback), (BDDJavaImpl)this.high.rename(from, len, shift, callback));
      return this.manager.putInOpCache(OP_RENAME, this, id, res, hash);
    } catch (BDDException ex) {
      throw ex;
    }
  }

  /**
   * Conjunction of this and n1 with variables in [from, from + len) quantified out, without
   * building the full conjunction first. A quantified top variable tested by only one operand is
   * removed from it by uniting its children, since the other operand does not depend on it. For
   * this on variable 3 with low zero and high one, n1 on variable 5, from 3 and len 1: the
   * children unite to one, and one with n1 falls to n1.exists(3, 1), which returns n1.
   */
  private BDDJavaImpl relprodImpl(BDDJavaImpl n1, int from, int len, ThreadCallback callback) {
    try {
      if ((this == this.manager.zero) || (n1 == this.manager.zero)) return this.manager.zero;
      if ((this == this.manager.one) && (n1 == this.manager.one)) return this.manager.one;
    
      // With one side equal to one, the product is just the other side quantified.
      if (this == this.manager.one) return (BDDJavaImpl)n1.exists(from, len, callback);
      if (n1 == this.manager.one) return (BDDJavaImpl)exists(from, len, callback);
    
      // cache key packs the range start and length into one int
      int id = from << 16 | len;
      // The key holds both operands and the packed range, so the same pair with another range is
      // cached apart.
      int hash = this.manager.opHashCode(OP_RELPROD, this, n1, id);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_RELPROD, this, n1, id, hash);
      if (res != null) return res;
      if (this.var < n1.var) {
        if ((this.var >= from) && (this.var < from + len)) {
          IBDD tmp = this.low.uniteImpl(this.high, callback);
          res = ((BDDJavaImpl)tmp).relprodImpl(n1, from, len, callback);
          tmp.decRefCount();
          return this.manager.putInOpCache(OP_RELPROD, this, n1, id, res, hash);
        }
        res = this.manager.cacheNode(this.var, this.low.relprodImpl(n1, from, len, callback), this.high.relprodImpl(n1, from, len, callback));
      } else if (this.var == n1.var) {
        // On a shared variable both child pairs are combined first; if the variable is quantified
        // their results are united instead of becoming a node.
        BDDJavaImpl l = this.low.relprodImpl(n1.low, from, len, callback);
        BDDJavaImpl h = this.high.relprodImpl(n1.high, from, len, callback);
        if ((this.var >= from) && (this.var < from + len)) {
          res = l.uniteImpl(h, callback);
          l.decRefCount();
          h.decRefCount();
          return this.manager.putInOpCache(OP_RELPROD, this, n1, id, res, hash);
        }
        res = this.manager.cacheNode(this.var, l, h);
      } else {
        // Mirror of the first case with the roles swapped; the entry is still stored under (this,
        // n1) so a later call in the same order finds it.
        if ((n1.var >= from) && (n1.var < from + len)) {
          BDDJavaImpl tmp = n1.low.uniteImpl(n1.high, callback);
          res = tmp.relprodImpl(this, from, len, callback);
          tmp.decRefCount();
          return this.manager.putInOpCache(OP_RELPROD, this, n1, id, res, hash);
        }
        res = this.manager.cacheNode(n1.var, n1.low.relprodImpl(this, from, len, callback), n1.high.relprodImpl(this, from, len, callback));
      }
      return this.manager.putInOpCache(OP_RELPROD, this, n1, id, res, hash);
    } catch (BDDException ex) {
      throw ex;
    }
  }
  
  @Override
  public IBDD relprod(IBDD ibdd, int var, int varNum, ThreadCallback callback) {
    return relprodImpl((BDDJavaImpl)ibdd, var, varNum, callback);
  }

  /**
   * Tests whether every assignment satisfying n1 also satisfies this, which is what superset
   * reports. Terminal or identical operands are settled directly; otherwise both sides expand on
   * the smaller top variable as in uniteImpl and every cofactor pair must pass.
   */
  private boolean implies(BDDJavaImpl n1) {
    try {
      if (this == this.manager.one) return true;
      if (n1 == this.manager.zero) return true;
      if (this == n1) return true;
      // Here n1 is neither zero nor this, so zero cannot contain it; likewise n1 equal to one now
      // faces a this that is not one.
      if (this == this.manager.zero) return false;
      if (n1 == this.manager.one) return false;
    
      int hash = this.manager.opHashCode(OP_SUPERSET, this, n1);
      BDDJavaImpl res = this.manager.searchInOpCache(OP_SUPERSET, this, n1, hash);
      // Booleans are cached as terminals: one for true, zero for false.
      if (res != null) return (res != this.manager.zero);
      boolean fl;
      if (this.var < n1.var) {
        if ((this.low.implies(n1)) && (this.high.implies(n1))) {
          fl = true;
        } else {
          fl = false;
        }
      } else if (this.var == n1.var) {
        if ((this.low.implies(n1.low)) && (this.high.implies(n1.high))) {
          fl = true;
        } else {
          fl = false;
        }
      } else {
        if ((implies(n1.low)) && (implies(n1.high))) {
          fl = true;
        } else {
          fl = false;
        }
      } 
      this.manager.putInOpCache(OP_SUPERSET, this, n1, fl ? this.manager.one : this.manager.zero, hash);

      return fl;
    } catch (BDDException ex) {
      throw ex;
    }
  }

  @Override
  public boolean superset(IBDD b) {
    return implies((BDDJavaImpl)b);
  }

  /**
   * Takes an IBDD, so it does not override Object.equals(Object).
   */
  @Override
  public boolean equals(IBDD n) {
    try {
      return this == n;
    } catch (BDDException ex) {
      throw ex;
    }
  }

  /**
   * Returns this with one tuple added. Group idx covers variables var[idx] to var[idx] +
   * varLen[idx] - 1 and spells values[idx] most significant bit first, 1 leading to high; groups
   * must come in increasing variable order and gaps between them are jumped over. Off the tuple's
   * path, the existing child is kept with one more reference.
   */
  private BDDJavaImpl addTupleImpl(int[] var, int[] varLen, int[] values, int idx, int currentVar) {
    try {
      if (this == this.manager.one) return this.manager.one;
      // Past the end of the last group the whole tuple is placed, so the path ends in one.
      boolean lastGroup = (currentVar >= var[idx] + varLen[idx]);
      if (lastGroup)
        if (idx == var.length - 1)
          return this.manager.one;
      if (lastGroup) {
        idx++;
      }
      if (currentVar < var[idx]) {
        currentVar = var[idx];
      }
      BDDJavaImpl res = null;
      if (this.var < currentVar)
        res = this.manager.cacheNode(this.var, this.low.addTupleImpl(var, varLen, values, idx, currentVar), this.high.addTupleImpl(var, varLen, values, idx, currentVar));
      else {
        int val = currentVar - var[idx];
        // Arithmetic binds tighter than <<, and << tighter than &, so this tests bit varLen - val
        // - 1: for varLen 3 and values 5 (binary 101), offsets 0, 1 and 2 read 1, 0 and 1.
        if ((values[idx] & 1 << varLen[idx] - val - 1) > 0) {
          if (this.var == currentVar) {
            this.low.refCount++;
            return this.manager.cacheNode(this.var, this.low, this.high.addTupleImpl(var, varLen, values, idx, currentVar + 1));
          } 
          // No node tests currentVar here, so a new one is made whose 0 branch is this unchanged
          // and whose 1 branch carries the tuple on.
          this.refCount++;
          return this.manager.cacheNode(currentVar, this, addTupleImpl(var, varLen, values, idx, currentVar + 1));
        } 
        if (this.var == currentVar) {
          this.high.refCount++;
          res = this.manager.cacheNode(this.var, this.low.addTupleImpl(var, varLen, values, idx, currentVar + 1), this.high);
        } else {
          this.refCount++;
          res = this.manager.cacheNode(currentVar, addTupleImpl(var, varLen, values, idx, currentVar + 1), this);
        } 
      } 
      return res;
    } catch (BDDException ex) {
      throw ex;
    }
  }

  /**
   * Starts at the first variable of the first group, so var must not be empty.
   */
  @Override
  public IBDD addTuple(int[] var, int[] varLen, int[] values) {
    return addTupleImpl(var, varLen, values, 0, var[0]);
  }

  /**
   * Builds each tuple bit by bit in tuple and collects a copy of it in tuples. A branch is explored
   * only while the partial value stays below values[idx]. The search returns true once tuples holds
   * limit entries, which stops it.
   */
  private boolean enumerateTuples(List tuples, int[] var, int[] varLen, int[] values, int[] tuple, int idx, int currentVar, int limit) {
    try {
      boolean lastGroup = (currentVar >= var[idx] + varLen[idx]);
      // Every tuple variable is fixed here, so any node other than one still tests a variable
      // beyond the groups.
      if (lastGroup && idx == var.length - 1) {
        if (this == this.manager.one) {
          // A copy is stored, because tuple keeps changing during the search.
          tuples.add(tuple.clone());
          return tuples.size() == limit;
        } 
        throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-11"));
      } 
      if (lastGroup)
        idx++;
      if (currentVar < var[idx])
        currentVar = var[idx];
      if (this.var > currentVar || this == this.manager.one) {
        // the variable is skipped here, so both of its values are tried
        tuple[idx] = tuple[idx] << 1;
        if (tuple[idx] < values[idx] && 
          enumerateTuples(tuples, var, varLen, values, tuple, idx, currentVar + 1, limit))
          return true; 
        tuple[idx] = tuple[idx] + 1;
        if (tuple[idx] < values[idx] && 
          enumerateTuples(tuples, var, varLen, values, tuple, idx, currentVar + 1, limit))
          return true; 
        // Shifting back restores the caller's prefix so the parent can try its other branch; an
        // early true return skips this because the search ends anyway.
        tuple[idx] = tuple[idx] >> 1;
        return false;
      }
      // A node testing a variable below currentVar lies in a gap or outside every group, so the
      // layout does not match the diagram.
      if (this.var != currentVar)
        throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-12"));
      tuple[idx] = tuple[idx] << 1;
      // zero children are never entered, so only paths reaching one are followed.
      if (this.low != this.manager.zero && tuple[idx] < values[idx] && 
        this.low.enumerateTuples(tuples, var, varLen, values, tuple, idx, currentVar + 1, limit))
        return true; 
      if (this.high != this.manager.zero) {
        tuple[idx] = tuple[idx] + 1;
        if (tuple[idx] < values[idx] && 
          this.high.enumerateTuples(tuples, var, varLen, values, tuple, idx, currentVar + 1, limit))
          return true; 
      }
      tuple[idx] = tuple[idx] >> 1;
      return false;
    } catch (BDDException ex) {
      throw ex;
    } 
  }

  /**
   * Since the size is compared for equality right after an add, a limit of 0 or less never stops
   * the search and every tuple is returned; zero gives an empty array.
   */
  @Override
  public int[][] getNTuples(int[] var, int[] varLen, int[] values, int limit) {
    List tuples = new ArrayList();
    int[] tuple = new int[var.length];
    try {
      if (this != this.manager.zero)
        enumerateTuples(tuples, var, varLen, values, tuple, 0, var[0], limit); 
      return (int[][])ArrayHelper.castArray(tuples.toArray(), int[].class);
    } catch (BDDException ex) {
      throw ex;
    } 
  }

  /**
   * Counts tuples over the group layout: each variable a path skips doubles the count, and a node
   * on currentVar sums its non-zero children. Only such nodes are cached, where currentVar equals
   * this.var. With var [0], varLen [2] and a node on variable 0 with low zero and high one, high
   * gives 2 * 1 for free variable 1, so the count is 2.
   */
  private int countTuples(int[] var, int[] varLen, int[] values, int idx, int currentVar) {
    try {
      boolean lastGroup = (currentVar >= var[idx] + varLen[idx]);
      if (lastGroup && idx == var.length - 1) {
        if (this == this.manager.one) return 1; 
        throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-13"));
      } 
      if (lastGroup)
        idx++;
      if (currentVar < var[idx])
        currentVar = var[idx];
      if (this.var > currentVar || this == this.manager.one)
        return 2 * countTuples(var, varLen, values, idx, currentVar + 1);
      if (this.var != currentVar) {
        throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-14"));
      }
      int hash = this.manager.opHashCode(OP_COUNT_TUPLES, this, this);
      // -1 marks a cache miss.
      int val = this.manager.searchInOpCache(OP_COUNT_TUPLES, this, hash);
      if (val != -1) return val;
      val = 0;
      if (this.low != this.manager.zero)
        val += this.low.countTuples(var, varLen, values, idx, currentVar + 1);
      if (this.high != this.manager.zero)
        val += this.high.countTuples(var, varLen, values, idx, currentVar + 1);
      return this.manager.putInOpCache(OP_COUNT_TUPLES, this, val, hash);
    } catch (BDDException ex) {
      throw ex;
    } 
  }

  /**
   * zero is answered here, so countTuples never starts at it.
   */
  @Override
  public int getNumOfTuples(int[] var, int[] varLen, int[] values) {
    try {
      if (this == this.manager.zero) return 0;
      return countTuples(var, varLen, values, 0, var[0]);
    } catch (BDDException ex) {
      throw ex;
    } 
  }

  /**
   * Marks while counting, then clears the marks from the same root so the nodes can be traversed
   * again.
   */
  @Override
  @SuppressWarnings("cast")
  public long getNumOfNodes() {
    long cnt = evaluateReachableNodesCnt();
    unMark();
    return cnt;
  }
}
