/*
 * Keeps a shared pool of decision-diagram nodes, each holding a variable number and low and high
 * children, above two terminal nodes. cacheNode is the only place nodes are made: it reuses an
 * equal node from a chained unique table, or takes one from a free list or allocates it, and
 * stamps it with a fresh serial ID. Reference counts track ownership; decRefCount queues nodes and
 * collectGarbage releases them, sending dead nodes to the free list. A direct-mapped op cache
 * memoizes operation results and uses the stored serial IDs to reject entries whose nodes were
 * recycled. init must run before any other call, since it creates the tables and terminals.
 */
package com.jetbrains.sourceglider.bdd.javaimpl;

import com.jetbrains.sourceglider.bdd.BDDException;
import com.jetbrains.sourceglider.bdd.BDDMemoryOverflowException;
import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.ui.IConfigs;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.console.Console;
import com.jetbrains.sourceglider.utils.Formatter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BDDManagerJavaImpl implements IBDDManager
{
    /**
     * One slot of the direct-mapped op cache; the operand and result serial IDs are copied at
     * store time, so a node recycled since then no longer matches its slot and the entry is
     * ignored.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static class OpCacheEntry 
    {
        int opCode;
        int leftSerialID;
        int rightSerialID;
        int resultSerialID;
        int intOperand;
        BDDJavaImpl left;
        BDDJavaImpl right;
        BDDJavaImpl result;	
    }

    /**
     * Estimated bytes per node, used only for memory reports and the overflow limit in
     * collectGarbage.
     */
    private static final int NODE_MEMORY_SIZE = 40;
    /**
     * Estimated bytes per op cache slot, 36 in all.
     */
    private static final int OP_CACHE_ENTRY_SIZE = 4 * 6 + 12;

    /**
     * Mixes the opcode with shifted copies of both operands' serial IDs and masks the sum to the
     * table size, so the result always lies in [0, 2^opCacheBits). Hashing serial IDs rather than
     * identities means a recycled node hashes to a new slot.
     */
    int opHashCode(int opCode, BDDJavaImpl left, BDDJavaImpl right) 
    {
        int tableMask = (1 << opCacheBits) - 1;
        int leftSID = left.serialID ^ 0x55555555;
        int rightSID = right.serialID;
        // With opCacheBits = 7 the shifts are 3 and 1; after a grow to 8 they become 4 and 2, so
        // every slot index changes.
        int hashToTableShitf1 = opCacheBits >> 1;
        int hashToTableShitf2 = opCacheBits >> 2;
       return (opCode + (leftSID << hashToTableShitf1) + (leftSID >> hashToTableShitf1) +
                (rightSID << hashToTableShitf2) + (rightSID >> hashToTableShitf2)) & tableMask;
    }

    /**
     * Same mix as the two-node form, with the int operand in place of the right serial ID.
     */
    @SuppressWarnings({"WeakerAccess"})
    int opHashCode(int opCode, BDDJavaImpl left, int intOperand) 
    {
        int tableMask = (1 << opCacheBits) - 1;
        int leftSID = left.serialID ^ 0x55555555;
        int hashToTableShitf1 = opCacheBits >> 1;
        int hashToTableShitf2 = opCacheBits >> 2;
        return (opCode + (leftSID << hashToTableShitf1) + (leftSID >> hashToTableShitf1) +
                (intOperand << hashToTableShitf2) + (intOperand >> hashToTableShitf2)) & tableMask;
    }

    /**
     * The third shift is opCacheBits >> 3, which is 0 while the table has 7 bits, so the int
     * operand is then simply added twice.
     */
    @SuppressWarnings({"WeakerAccess"})
    int opHashCode(int opCode, BDDJavaImpl left, BDDJavaImpl right, int intOperand) 
    {
        int tableMask = (1 << opCacheBits) - 1;
        int leftSID = left.serialID ^ 0x55555555;
        int rightSID = right.serialID;
        int hashToTableShitf1 = opCacheBits >> 1;
        int hashToTableShitf2 = opCacheBits >> 2;
        int hashToTableShitf3 = opCacheBits >> 3;
        return (opCode + (leftSID << hashToTableShitf1) + (leftSID >> hashToTableShitf1) +
                (rightSID << hashToTableShitf2) + (rightSID >> hashToTableShitf2) +
                (intOperand << hashToTableShitf3) + (intOperand >> hashToTableShitf3)) & tableMask;
    }

    /**
     * Same mix over the variable number and the children's serial IDs; releaseNode and
     * rehashNodeCache recompute it, so it must give the insertion bucket again while the node
     * lives.
     */
    int nodeHashCode(int var, BDDJavaImpl low, BDDJavaImpl high) 
    {
        int tableMask = (1 << nodeCacheBits) - 1;
        int leftSID = low.serialID ^ 0x55555555;
        int rightSID = high.serialID;
        int hashToTableShitf1 = nodeCacheBits >> 1;
        int hashToTableShitf2 = nodeCacheBits >> 2;
        return (var + (leftSID << hashToTableShitf1) + (leftSID >> hashToTableShitf1) +
                (rightSID << hashToTableShitf2) + (rightSID >> hashToTableShitf2)) & tableMask;
    }

    /**
     * Hits only when the opcode and operand objects match and the stored serial IDs still equal
     * the current ones; a released node has serialID -1 and a reused one a new ID, so stale
     * entries miss. On a hit the result gets one more reference, which the caller owns.
     */
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.result == null || entry.opCode != opCode ||
            entry.left != left || entry.right != right
            || entry.leftSerialID != entry.left.serialID
            || entry.rightSerialID != entry.right.serialID
            || entry.resultSerialID != entry.result.serialID)
        {
            return null;
        }
        entry.result.refCount++;
        return entry.result;
    }

    /**
     * Same check with the int operand in place of the right node.
     */
    @SuppressWarnings({"WeakerAccess"})
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, int intOperand, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.result == null || entry.opCode != opCode ||
                entry.left != left || entry.intOperand != intOperand
                || entry.leftSerialID != entry.left.serialID
                || entry.resultSerialID != entry.result.serialID)
        {
            return null;
        }
        entry.result.refCount++;
        return entry.result;
    }

    /**
     * Requires both nodes and the int operand to match, and all three serial IDs to be current.
     */
    @SuppressWarnings({"WeakerAccess"})
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int intOperand, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.result == null || entry.opCode != opCode ||
                entry.left != left || entry.right != right
                || entry.intOperand != intOperand
                || entry.leftSerialID != entry.left.serialID
                || entry.rightSerialID != entry.right.serialID
                || entry.resultSerialID != entry.result.serialID)
        {
            return null;
        }
        entry.result.refCount++;
        return entry.result;
    }

    /**
     * Lookup for results that are plain ints: returns the stored int or -1 on a miss, so a real
     * result of -1 cannot be told from a miss. No serial IDs are checked here.
     */
    @SuppressWarnings({"WeakerAccess"})
    int searchInOpCache(int opCode, BDDJavaImpl left, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.opCode != opCode || entry.left != left)
            return -1;
        return entry.intOperand;
    }

    /**
     * Returns res in every case, so callers can return the call directly. An occupied slot whose
     * entry is still valid and whose result has more references than res is kept; for example, a
     * new result with refCount 1 does not evict one with refCount 3.
     */
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, BDDJavaImpl res, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        // opCacheUsed counts slots with a non-null result. A slot written only by an int-operand
        // put may hold a null right, hence the null test before reading it.
        if (entry.result == null)
            opCacheUsed++;
        else if (entry.leftSerialID == entry.left.serialID
            && entry.right != null && entry.rightSerialID == entry.right.serialID
            && entry.result.serialID == entry.resultSerialID
            && res.refCount < entry.result.refCount)
        {
            return res;
        }
        entry.opCode = opCode;
        entry.left = left;
        entry.right = right;
        entry.result = res;
        // Serial IDs are captured after the references are set, so later lookups can tell whether
        // any of these nodes was recycled.
        entry.leftSerialID = entry.left.serialID;
        entry.rightSerialID = entry.right.serialID;
        entry.resultSerialID = entry.result.serialID;
        if (opCacheUsed > opCacheThreshold)
            rehashOpCache();
        return res;
    }

    /**
     * Validates only left and result, since this entry kind has no right node.
     */
    @SuppressWarnings({"WeakerAccess"})
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, int intOperand, BDDJavaImpl res, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.result == null)
            opCacheUsed++;
        else if (entry.leftSerialID == entry.left.serialID
                && entry.result.serialID == entry.resultSerialID
                && res.refCount < entry.result.refCount)
        {
            return res;
        }
        entry.opCode = opCode;
        entry.left = left;
        entry.intOperand = intOperand;
        entry.result = res;
        entry.leftSerialID = entry.left.serialID;
        entry.resultSerialID = entry.result.serialID;
        if (opCacheUsed > opCacheThreshold)
            rehashOpCache();
        return res;
    }

    /**
     * Same replacement rule as the two-node form, with the int operand stored as an extra key.
     */
    @SuppressWarnings({"WeakerAccess"})
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int intOperand, BDDJavaImpl res, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        if (entry.result == null)
            opCacheUsed++;
        else if (entry.leftSerialID == entry.left.serialID
                && entry.right != null && entry.rightSerialID == entry.right.serialID
                && entry.result.serialID == entry.resultSerialID
                && res.refCount < entry.result.refCount)
        {
            return res;
        }
        entry.opCode = opCode;
        entry.left = left;
        entry.right = right;
        entry.intOperand = intOperand;
        entry.result = res;
        entry.leftSerialID = entry.left.serialID;
        entry.rightSerialID = entry.right.serialID;
        entry.resultSerialID = entry.result.serialID;
        if (opCacheUsed > opCacheThreshold)
            rehashOpCache();
        return res;
    }

    /**
     * Always overwrites the slot: the int result goes in intOperand and result is cleared, so
     * node-result lookups miss this slot and opCacheUsed drops when a node entry is replaced.
     */
    @SuppressWarnings({"WeakerAccess"})
    int putInOpCache(int opCode, BDDJavaImpl left, int intOperand, int hash)
    {
        OpCacheEntry entry = opCache[hash];
        entry.opCode = opCode;
        entry.left = left;
        entry.intOperand = intOperand;
        if (entry.result != null)
        {
            entry.result = null;
            opCacheUsed--;
        }
        return intOperand;
    }

    /**
     * Doubles the table and drops every entry rather than moving them; with maxOpCacheSize
     * 1000000, reaching 19 bits gives 1 << 20 > 1000000, so the threshold goes above the length
     * and the table stops at 524288 slots.
     */
    void rehashOpCache()
    {
        opCacheBits++;
        opCache = new OpCacheEntry[1 << opCacheBits];
        for (int i = 0; i < opCache.length; i++)
            opCache[i] = new OpCacheEntry();
        opCacheUsed = 0;
        if (1 << (opCacheBits + 1) > maxOpCacheSize)
            opCacheThreshold = opCache.length + 1;
        else
            opCacheThreshold = (int)((1 << opCacheBits) * CACHE_TRESHOLD_KOEFF);
    }

    /**
     * Walks one chain, matching variable number and child identity. On a hit the caller's
     * references to both children are dropped, because the found node already holds its own, and
     * the found node gains the caller's reference.
     */
    BDDJavaImpl searchInNodeCache(int var, BDDJavaImpl left, BDDJavaImpl right, int hash)
    {
        BDDJavaImpl curNode = nodeCacheTable[hash];
        while (true)
        {
            if (curNode == null)
                return null;
            if (curNode.var == var && curNode.low == left && curNode.high == right)
            {
                left.refCount--;
                right.refCount--;
                curNode.refCount++;
                return curNode;
            }
            curNode = curNode .link;
        }
    }
   
    /**
     * Pushes the node at the head of its chain; growth may move it to another bucket before the
     * return.
     */
    BDDJavaImpl putInNodeCache(BDDJavaImpl res, int hash)
    {
        res.link = nodeCacheTable[hash];
        nodeCacheTable[hash] = res;
        nodeCacheUsed++;
        if (nodeCacheUsed > nodeCacheThreshold)
            rehashNodeCache();
        return res;
    }

    /**
     * Doubles the bucket array and relinks every existing node, so no node is copied. With
     * maxNodeCacheSize 10000000 growth stops at 23 bits, 8388608 buckets; after that the threshold
     * is Integer.MAX_VALUE and the chains simply lengthen.
     */
    void rehashNodeCache()
    {
        nodeCacheBits++;
        BDDJavaImpl newTable[] = new BDDJavaImpl[1 << nodeCacheBits];
        BDDJavaImpl oldTable[] = nodeCacheTable;
        for (BDDJavaImpl currentNode : oldTable)
        {
            BDDJavaImpl nextNode;
            while (currentNode != null)
            {
                nextNode = currentNode.link;
                // The mask and shifts depend on nodeCacheBits, so the new bucket must be
                // recomputed, not derived from the old one.
                int newHash = nodeHashCode(currentNode.var, currentNode.low, currentNode.high);
                currentNode.link = newTable[newHash];
                newTable[newHash] = currentNode;
                currentNode = nextNode;
            }
        }
        nodeCacheTable = newTable;
        if (1 << (nodeCacheBits + 1) > maxNodeCacheSize)
            nodeCacheThreshold = Integer.MAX_VALUE;
        else
            nodeCacheThreshold = (int)((1 << nodeCacheBits) * CACHE_TRESHOLD_KOEFF);
    }

    /**
     * Load factor for both tables: 128 slots give a threshold of 96.
     */
    static final double CACHE_TRESHOLD_KOEFF = 0.75;

    /**
     * Terminal nodes; releaseNode returns early for them, so they never reach the free list.
     */
    BDDJavaImpl zero;
    BDDJavaImpl one;

    /**
     * Free list chained through link; nodes here still point at their old children, which are
     * released only when the node is reused.
     */
    private BDDJavaImpl freeNodes;

    /**
     * Counts node objects allocated since init, including those on the free list; it is never
     * decremented.
     */
    private int nodeCount;

    @SuppressWarnings({"WeakerAccess"})
    int maxOpCacheSize;
    @SuppressWarnings({"WeakerAccess"})
    int maxNodeCacheSize;

    /**
     * cacheNode collects garbage when gcCounter equals this; with 0 that happens on every new
     * node.
     */
    int garbageCollectRate = 0;

    /**
     * When false, decRefCount ignores nodes and releaseNode only lowers counts, so nodes are never
     * recycled.
     */
    boolean enableGC;

    private int gcCounter;

    private OpCacheEntry opCache[];
    private int opCacheBits;
    private int opCacheUsed;
    private int opCacheThreshold;

    private BDDJavaImpl nodeCacheTable[];
    private int nodeCacheUsed;
    private int nodeCacheThreshold;
    private int nodeCacheBits;

    /**
     * Set in init from curSerialID just before the counter is reset.
     */
    private int managerSerialID;

    /**
     * Incremented for each node made or reused; IDs tell one use of a node object from the next.
     */
    int curSerialID;

    /**
     * Nodes whose references were dropped but not yet released; collectGarbage drains it.
     */
    List<BDDJavaImpl> finalizedNodes;

    /**
     * True when the collect rate is positive; access to the queue is then done under its lock.
     */
    boolean synchronizeOnGC;

    /**
     * Reads the limits from configs, or uses the same defaults when configs is null, then builds
     * empty 128-slot tables and the two terminals.
     */
    @Override
    @SuppressWarnings({"RedundantThrows"})
    public void init(IConfigs configs)
    {
        // On the first init curSerialID is 0, so the manager gets ID 0; a repeated init takes the
        // counter's last value.
        managerSerialID = curSerialID++;
        if (configs != null)
        {
            maxNodeCacheSize = configs.getIntValue("BDDMaxNodeCacheSize", 10000000);
            maxOpCacheSize = configs.getIntValue("BDDMaxOpCacheSize", 1000000);
            garbageCollectRate = configs.getIntValue("BDDGarbageCollectRate", 0);
            enableGC = configs.getBooleanValue("BDDEnableGC", true);
        }
        else
        {
            maxNodeCacheSize = 10000000;
            maxOpCacheSize = 1000000;
            garbageCollectRate = 0;
            enableGC = true;
        }

        synchronizeOnGC = garbageCollectRate > 0;

        gcCounter = 0;

        nodeCacheBits = 7;
        nodeCacheTable = new BDDJavaImpl[1 << nodeCacheBits];
        nodeCacheThreshold = (int)((1 << nodeCacheBits) * CACHE_TRESHOLD_KOEFF);
        nodeCacheUsed = 0;

        opCacheBits = 7;
        opCache = new OpCacheEntry[1 << opCacheBits];
        opCacheUsed = 0;
        opCacheThreshold = (int)((1 << opCacheBits) * CACHE_TRESHOLD_KOEFF);
        // Every op cache slot gets an entry object up front, so lookups read fields without a null
        // check on the slot.
        for (int i = 0; i < opCache.length; i++)
            opCache[i] = new OpCacheEntry();

        Arrays.fill(nodeCacheTable, null);
        nodeCount = 0;
        curSerialID = 0;
        freeNodes = null;

        // The terminals get serial IDs 0 and 1 and variable numbers at the very top of the int
        // range.
        zero = new BDDJavaImpl();
        zero.var = Integer.MAX_VALUE - 1;
        zero.mark = true;
        zero.serialID = curSerialID++;
        zero.manager = this;

        one = new BDDJavaImpl();
        one.var = Integer.MAX_VALUE;
        one.mark = true;
        one.manager = this;
        one.serialID = curSerialID++;

        finalizedNodes = new ArrayList<BDDJavaImpl>();
    }

    /**
     * Drains the release queue first so the counts include queued releases; this can throw the
     * memory overflow exception. Node table slots are counted at 4 bytes each.
     */
    @Override
    @SuppressWarnings({"RedundantThrows"})
    public String[] getInfo()
    {
        collectGarbage();
        String[] info = {
                Messages.getString(BDDJavaImpl.class.getName() + "-0")  + nodeCacheUsed,
                Messages.getString(BDDJavaImpl.class.getName() + "-1") + nodeCount,
                Messages.getString(BDDJavaImpl.class.getName() + "-2") + Formatter.formatSize(nodeCacheTable.length * 4),
                Messages.getString(BDDJavaImpl.class.getName() + "-3") + Formatter.formatSize(opCache.length * OP_CACHE_ENTRY_SIZE),
                Messages.getString(BDDJavaImpl.class.getName() + "-4") + Formatter.formatSize(nodeCount * NODE_MEMORY_SIZE)
        };
        return info;
    }

    /**
     * Same estimate as getInfo without collecting: 1000 nodes with both tables at 128 slots give
     * 40000 + 512 + 4608 = 45120.
     */
    @Override
    public int getMemoryState()
    {
        return nodeCount * NODE_MEMORY_SIZE + nodeCacheTable.length * 4 + opCache.length * OP_CACHE_ENTRY_SIZE;
    }

    /**
     * Consumes one reference to each of low and high and returns a node with one reference for the
     * caller. If both children are the same node no test is needed, and of the two references
     * passed only one is kept, for that node as the result.
     */
    BDDJavaImpl cacheNode(int var, BDDJavaImpl low, BDDJavaImpl high)
    {
        if (low == high)
        {
            low.refCount--;
            return low;
        }
        int hash = nodeHashCode(var, low, high);
        BDDJavaImpl res = searchInNodeCache(var, low, high, hash);
        if (res != null)
            return res;
        // gcCounter starts at 0, so with rate 3 a collection runs on every fourth new node; it
        // runs before allocation so nodes freed now can be reused at once.
        if (gcCounter++ == garbageCollectRate)
        {
            gcCounter = 0;
            collectGarbage();
        }
        if (freeNodes != null)
        {
            res = freeNodes;
            freeNodes = freeNodes.link;
        }
        else
        {
            res = new BDDJavaImpl();
            res.manager = this;
            nodeCount++;
        }
        res.refCount = 1;
        // A reused node's previous children are released only now, which may in turn push them
        // onto the free list.
        if (res.low != null)
            releaseNode(res.low);
        if (res.high != null)
            releaseNode(res.high);
        // The fresh ID makes op cache entries naming this object's previous use miss.
        res.serialID = curSerialID++;
        res.var = var;
        res.low = low;
        res.high = high;
        return putInNodeCache(res, hash);
    }

    /**
     * Drops one reference; at zero the node gets serialID -1, is unlinked from its bucket and
     * pushed on the free list. Its children keep their references until the node is reused, so
     * release never recurses.
     */
    private void releaseNode(BDDJavaImpl node)
    {
        node.refCount--;
        if (node == zero || node == one || !enableGC)
            return;
        if (node.refCount < 0)
            throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-5"));
        if (node.refCount == 0)
        {
            node.serialID = -1;
            // The children are still referenced by this node, so their serial IDs and this hash
            // are unchanged since insertion.
            int hash = nodeHashCode(node.var, node.low, node.high);
            if (nodeCacheTable[hash] == node)
            {
                nodeCacheTable[hash] = node.link;
                nodeCacheUsed--;
            }
            else
            {
                if (nodeCacheTable[hash] != null)
                {
                    BDDJavaImpl prev = nodeCacheTable[hash];
                    BDDJavaImpl current = prev.link;

                    while (true)
                    {
                        if (current == null)
                            break;

                        if (current == node)
                        {
                            prev.link = current.link;
                            nodeCacheUsed--;
                            break;
                        }

                        prev = current;
                        current = current.link;
                    }

                    if (current == null)
                    {
                        throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-6"));
                    }
                }//if
            }//else
            node.link = freeNodes;
            freeNodes = node;
        }
    }

    /**
     * Does not release at once but queues the node for collectGarbage; a node queued twice loses
     * two references.
     */
    @SuppressWarnings({"WeakerAccess"})
    public void decRefCount(BDDJavaImpl res)
    {
        if (!enableGC)
            return;
        if (synchronizeOnGC)
            synchronized (finalizedNodes)
            {
                finalizedNodes.add(res);
            }
        else
        {
            finalizedNodes.add(res);
        }
    }

    @Override
    public void startInit()
    {
    }

    @Override
    public int getManagerSerialID()
    {
        return managerSerialID;
    }

    /**
     * Releases every queued node, then throws if allocated nodes exceed the byte limit; since
     * nodeCount never falls, the limit stays exceeded once reached.
     */
    @Override
    public void collectGarbage()
    {
        if (!finalizedNodes .isEmpty())
        {
            if (synchronizeOnGC)
                synchronized (finalizedNodes)
                {
                    for (BDDJavaImpl aFinalizedNodes : finalizedNodes)
                        releaseNode(aFinalizedNodes);
                    finalizedNodes.clear();
                }
            else
            {
                for (BDDJavaImpl aFinalizedNodes : finalizedNodes)
                    releaseNode(aFinalizedNodes);
                finalizedNodes .clear();
            }
        }
        if (nodeCount * NODE_MEMORY_SIZE > MAX_MEMORY_BYTES)
            throw new BDDMemoryOverflowException(nodeCount * NODE_MEMORY_SIZE);
    }

    /**
     * At 40 bytes per node this allows 2500000 allocated nodes.
     */
    private static final int MAX_MEMORY_BYTES = 100000000;

    /**
     * Checks that the list holds the only reference to each BDD by lowering each count, requiring
     * zero and restoring it. Then it prints the sum of evaluateReachableNodesCnt over the list,
     * the unique table size and nodeCount, calling unMark after counting.
     */
    @SuppressWarnings({"WeakerAccess"})
    void checkGC(List<BDDJavaImpl> bdds, Console console)
    {
        for (BDDJavaImpl currentBDD : bdds)
            currentBDD.refCount--;

        for (BDDJavaImpl currentBDD : bdds) 
        {
            if (currentBDD.refCount != 0)
                throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-7"));
        }
        for (BDDJavaImpl currentBDD : bdds)
            currentBDD.refCount++;
        int cnt = 0;
        for (BDDJavaImpl currentBDD : bdds)
            cnt += currentBDD.evaluateReachableNodesCnt();
        for (BDDJavaImpl currentBDD : bdds)
            currentBDD.unMark();
        collectGarbage();
        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-8") + cnt);
        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-9") + nodeCacheUsed);
        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-10") + nodeCount);
    }

    /**
     * True only when the collect rate is positive.
     */
    @Override
    public boolean decRefCountOnGC()
    {
        return synchronizeOnGC;
    }

    @Override
    public IBDD getZero()
    {
        return zero;
    }

    @Override
    public IBDD getOne()
    {
        return one;
    }

    /**
     * The smaller variable number goes at the root. For 2 and 5 the root tests 2, its low child is
     * node 5 with low one and high zero, and its high child is node 5 with low zero and high one,
     * so only equal values reach one.
     */
    @Override
    public BDDJavaImpl makeEquals(int varNum1, int varNum2)
    {
        if (varNum1 < varNum2)
            return cacheNode(varNum1, cacheNode(varNum2, one, zero), cacheNode(varNum2, zero, one));
        return cacheNode(varNum2, cacheNode(varNum1, one, zero), cacheNode(varNum1, zero, one));
    }

    /**
     * Bit i of val sets variable initialVarNum + bitsUsed - 1 - i, so the most significant bit
     * sits at initialVarNum; nodes are built bottom up from bit 0. For start 10, 3 bits, val 5
     * only x10 = 1, x11 = 0, x12 = 1 reaches one.
     */
    @Override
    public BDDJavaImpl makeSingleTuple(int initialVarNum, int bitsUsed, int val)
    {
        BDDJavaImpl res = one;
        for (int i = 0; i < bitsUsed; i++)
        {
            int num = initialVarNum + bitsUsed - i - 1;
            if ((val & (1 << i)) > 0)
                res = cacheNode(num, zero, res);
            else
                res = cacheNode(num, res, zero);
        }
        return res;
    }

    /**
     * Accepts values not above val: at a set bit a 0 in the variable leads straight to one, at a
     * clear bit the variable must be 0. For val 5 in 3 bits bit 0 adds no test, since both
     * children are one, and values 0 to 5 pass.
     */
    @Override
    public BDDJavaImpl makeLessEqu(int initialVarNum, int bitsUsed, int val)
    {
        BDDJavaImpl res = one;
        for (int i = 0; i < bitsUsed; i++)
        {
            int num = initialVarNum + bitsUsed - i - 1;
            if ((val & (1 << i)) > 0)
                res = cacheNode(num, one, res);
            else
                res = cacheNode(num, res, zero);
        }
        return res;
    }

    /**
     * Accepts values not below val: at a set bit the variable must be 1, at a clear bit a 1 leads
     * straight to one. For val 5 in 3 bits x10 must be 1 and x11 or x12 must be 1, giving 5, 6 and
     * 7.
     */
    @Override
    public BDDJavaImpl makeMoreEqu(int initialVarNum, int bitsUsed, int val)
    {
        BDDJavaImpl res = one;
        for (int i = 0; i < bitsUsed; i++)
        {
            int num = initialVarNum + bitsUsed - i - 1;
            if ((val & (1 << i)) > 0)
                res = cacheNode(num, zero, res);
            else
                res = cacheNode(num, res, one);
        }
        return res;
    }

    /**
     * Joins one single-value pattern per field, built from the last field to the first so each
     * field's one terminal is the result of the later fields. The three arrays are read in
     * parallel, so bitsUsed and val need at least as many entries as initialVarNum.
     */
    @Override
    public BDDJavaImpl makeSingleTuple(int[] initialVarNum, int[] bitsUsed, int[] val)
    {
        BDDJavaImpl res = one;
        for (int j = initialVarNum.length - 1; j >= 0; j--)
        {
            for (int i = 0; i < bitsUsed[j]; i++)
            {
                int num = initialVarNum[j] + bitsUsed[j] - i - 1;
                if ((val[j] & (1 << i)) > 0)
                    res = cacheNode(num, zero, res);
                else
                    res = cacheNode(num, res, zero);
            }
        }
        return res;
    }

    /**
     * Node encoding is handled by BDDJavaImpl; this only forwards the call.
     */
    @Override
    public void serialize(ObjectOutputStream outStream, IBDD[] bdds, ThreadCallback threadCallback, double completedPart, String partMessage) throws IOException
    {
        BDDJavaImpl.serialize(outStream, bdds, threadCallback, completedPart, partMessage);
    }

    /**
     * Rebuilding also goes to BDDJavaImpl, which returns the restored diagrams.
     */
    @Override
    public IBDD[] deserialize(ObjectInputStream inStream, ThreadCallback threadCallback, double completedPart, String partMessage) throws IOException, ClassNotFoundException
    {
        return BDDJavaImpl.deserialize(inStream, threadCallback, completedPart, partMessage);
    }
}
