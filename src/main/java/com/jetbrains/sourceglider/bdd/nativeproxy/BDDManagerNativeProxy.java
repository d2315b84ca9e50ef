/*
 * Exposes a native decision-diagram engine through IBDDManager, where each diagram is an int index
 * in the engine wrapped by BDDNativeProxy. startInit must run first to load the library; init then
 * configures the engine and caches the zero and one diagrams in static fields of BDDNativeProxy,
 * shared by every manager. The factory, serialize and deserialize methods convert between wrappers
 * and raw indexes around the native calls.
 */
package com.jetbrains.sourceglider.bdd.nativeproxy;

import com.jetbrains.sourceglider.ManagerInstancesProvider;
import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.ui.IConfigs;
import com.jetbrains.sourceglider.ui.ThreadCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BDDManagerNativeProxy implements IBDDManager {
    /**
     * Sizes, collection rate and enable flag are passed through exactly as init resolves them.
     */
    @SuppressWarnings("MethodMayBeStatic")
    static native void doInit(int maxNodeCacheSize, int maxOpCacheSize, int garbageCollectRate, boolean isGarbageCollectEnabled);
    @SuppressWarnings("MethodMayBeStatic")
    static native void doCollectGarbage();
    @SuppressWarnings("MethodMayBeStatic")
    static native int doGetMemoryState();
    @SuppressWarnings("MethodMayBeStatic")
    static native int doGetZero();
    @SuppressWarnings("MethodMayBeStatic")
    static native int doGetOne();
    @SuppressWarnings("MethodMayBeStatic")
	static native String[] doGetInfo();

    /**
     * These return raw indexes that the public make methods wrap; the three arrays arrive
     * unchanged from makeSingleTuple.
     */
    @SuppressWarnings("MethodMayBeStatic")
    static native int doMakeEquals(int v1, int v2);
    @SuppressWarnings("MethodMayBeStatic")
    static native int doMakeSingleTupleUnary(int var, int val, int varSize);
    @SuppressWarnings("MethodMayBeStatic")
    static native int doMakeSingleTuple(int[] var, int[] val, int[] varSizes);

    /**
     * Both take and return raw indexes, in the same order as the wrappers passed to or built by
     * the public methods.
     */
    @SuppressWarnings("MethodMayBeStatic")
    static native void doSerialize(java.io.ObjectOutputStream os, int indexes[], ThreadCallback callback, double rootProb, String rootCond) throws IOException;
    @SuppressWarnings("MethodMayBeStatic")
    static native int[] doDeserialize(java.io.ObjectInputStream os, ThreadCallback callback, double rootProb, String rootCond) throws IOException, ClassNotFoundException;

    /**
     * Supplies the configuration read in startInit and performs the library loading.
     */
    private final ManagerInstancesProvider instancesProvider;
    /**
     * True only when the configured collection rate is positive; the default rate is 0, so it is
     * false by default.
     */
    private boolean decRefOnGC;
    private int managerSerialID;
    /**
     * Static counter shared by all instances; each init call takes the next value, starting from
     * 0.
     */
    private static int managerCount = 0;

	public BDDManagerNativeProxy(ManagerInstancesProvider instancesProvider) {
		this.instancesProvider = instancesProvider;
	}
	
	/**
	 * 	Loads the native library named in the configuration.
	 */
	@Override
	public void startInit() {
        // The library name comes from BDDNativeLibrary when configs exist, falling back to
        // "engine-native" either way.
        final String dllName; {
            final IConfigs configs = instancesProvider.getUIInstancesProvider().getConfigs();
            if (configs != null)
                dllName = configs.getValue("BDDNativeLibrary", "engine-native");
            else
                dllName = "engine-native";
        }
        instancesProvider.loadLibrary(dllName);
    }
	

    @Override
	public void init(IConfigs configs) {
        final int maxNodeCacheSize;
        final int maxOpCacheSize;
        final int garbageCollectRate;
        final boolean isGarbageCollectEnabled;
        // Without configs, the same defaults apply as for absent keys: 10000000 node cache,
        // 1000000 op cache, rate 0, collection enabled.
        if (configs != null) {
            maxNodeCacheSize = configs.getIntValue("BDDMaxNodeCacheSize", 10000000);
            maxOpCacheSize = configs.getIntValue("BDDMaxOpCacheSize", 1000000);
            garbageCollectRate = configs.getIntValue("BDDGarbageCollectRate", 0);
            isGarbageCollectEnabled = configs.getBooleanValue("BDDEnableGC", true);
        } else {
            maxNodeCacheSize = 10000000;
            maxOpCacheSize = 1000000;
            garbageCollectRate = 0;
            isGarbageCollectEnabled = true;
        }
        this.decRefOnGC = garbageCollectRate > 0;
		this.managerSerialID = managerCount++;
		// The engine must be initialised before zero and one can be fetched. Because the cached
		// constants are static, a later init replaces them for every manager.
		doInit(maxNodeCacheSize, maxOpCacheSize, garbageCollectRate, isGarbageCollectEnabled);

        BDDNativeProxy.zeroIndex = doGetZero();
        BDDNativeProxy.oneIndex = doGetOne();
        BDDNativeProxy.zero = new BDDNativeProxy(BDDNativeProxy.zeroIndex);
        BDDNativeProxy.one = new BDDNativeProxy(BDDNativeProxy.oneIndex);
	}

    @Override
    public int getManagerSerialID() {
        return managerSerialID;
    }
	
	@Override
	public String[] getInfo() {
		return doGetInfo();
	}

    @Override
    public int getMemoryState() {
        return doGetMemoryState();
    }

    @Override
    public void collectGarbage() {
        doCollectGarbage();
    }


    @Override
    public boolean decRefCountOnGC() {
        return decRefOnGC;
    }

    @Override
    public IBDD getZero() {
        return BDDNativeProxy.zero;
    }

    @Override
    public IBDD getOne() {
        return BDDNativeProxy.one;
    }
	
	@Override
	public IBDD makeEquals(int v1, int v2) {
		return new BDDNativeProxy(doMakeEquals(v1, v2));
	}
	
	@Override
	public IBDD makeSingleTuple(int var, int val, int varSize) {
		return new BDDNativeProxy(doMakeSingleTupleUnary(var, val, varSize));
	}
	
	@Override
	public IBDD makeSingleTuple(int[] var, int[] val, int[] varSize) {
		return new BDDNativeProxy(doMakeSingleTuple(var, val, varSize));
	}

    @Override
    public IBDD makeLessEqu(int var, int val, int varSize)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBDD makeMoreEqu(int var, int val, int varSize)
    {
        throw new UnsupportedOperationException();
    }

    @Override
	public void serialize(java.io.ObjectOutputStream os, IBDD[] IBDDs, ThreadCallback callback, double rootProb, String rootCond) throws IOException {
        final int [] indexes = new int[IBDDs.length];
        // Each element must be a BDDNativeProxy, since only its index is sent to the engine.
        for (int i = 0; i < IBDDs.length; ++i)
            indexes[i] = ((BDDNativeProxy)IBDDs[i]).index;
		doSerialize(os, indexes, callback, rootProb, rootCond);
	}
	
	@Override
	public IBDD[] deserialize(java.io.ObjectInputStream os, ThreadCallback callback, double rootProb, String rootCond) throws IOException, ClassNotFoundException {
		final int[] array = doDeserialize(os, callback, rootProb, rootCond);
        // If the callback reports cancellation after reading, the indexes are discarded and an
        // empty array is returned.
        if (callback.checkCancelled()) return new IBDD[0];
        final IBDD[] result = new IBDD[array.length];
		for (int i = 0; i < result.length; ++i)
			result[i] = new BDDNativeProxy(array[i]);
		return result;
	}
}
