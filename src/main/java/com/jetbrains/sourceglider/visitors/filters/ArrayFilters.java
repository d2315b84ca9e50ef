/*
 * Lookup tables for container types and for methods that read, store or copy container contents,
 * filled by FiltersReader from the filter configuration. Methods are stored under a composite key
 * of signature, parameter count and domain, so one signature and count can hold up to three
 * entries, one each for VALUES, KEYS and BOTH. findMethods probes those three keys in a fixed
 * order. Negative parameter indices mark special positions rather than real parameters.
 */
package com.jetbrains.sourceglider.visitors.filters;

import com.jetbrains.sourceglider.utils.ArrayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayFilters {

  /**
   * These carry the same numbers as INVOCATOR (-1) and RESULT (-2), so a bare index cannot tell
   * them apart; only the field it sits in gives its meaning.
   */
  public static int NO_PARAM = -1;
  public static int CONCRETE_TYPE = -2;
  public static final int INVOCATOR = -1;
  public static final int RESULT = -2;
  /**
   * Domain codes 0, 1 and 2 also form the last part of each method key.
   */
  public static final int VALUES = 0;
  public static final int KEYS = 1;
  public static final int BOTH = 2;

  /**
   * The two index fields hold zero-based type parameter positions or one of the negative markers,
   * as produced by FiltersReader.parseParamIndex.
   */
  public static class ContainerType {
    public String signature;
    public int keysTypeParamIndex;
    public int elemetsTypeParamIndex;
    public String concreteElementsType;

    ContainerType(String signature, int keysTypeParamIndex, int elemetsTypeParamIndex, String concreteElementsType) {
      this.signature = signature;
      this.keysTypeParamIndex = keysTypeParamIndex;
      this.elemetsTypeParamIndex = elemetsTypeParamIndex;
      this.concreteElementsType = concreteElementsType;
    }
  }

  public static abstract class ArrayTreatedMethod {
    public String signature;
    public int numOfParams;
    /**
     * Only store and copy methods overwrite this, so access methods are always filed under VALUES.
     */
    public int domain = VALUES;

    ArrayTreatedMethod(String signature, int numOfParams) {
      this.signature = signature;
      this.numOfParams = numOfParams;
    }
  }

  public static class ArrayAccessMetod extends ArrayTreatedMethod {
    ArrayAccessMetod(String signature, int numOfParams) {
      super(signature, numOfParams);
    }
  }

  public static class ArrayStoreMetod extends ArrayTreatedMethod {
    public int paramIndex;

    ArrayStoreMetod(String signature, int numOfParams, int paramIndex, int domain) {
      super(signature, numOfParams);
      this.paramIndex = paramIndex;
      this.domain = domain;
    }
  }

  public static class ArrayCopyMetod extends ArrayTreatedMethod {
    public int srcIndex;
    public int dstIndex;

    ArrayCopyMetod(String signature, int numOfParams, int srcIndex, int dstIndex, int domain) {
      super(signature, numOfParams);
      this.srcIndex = srcIndex;
      this.dstIndex = dstIndex;
      this.domain = domain;
    }
  }

  /**
   * Keys look like signature#numOfParams#domain, e.g. a KEYS-domain method "foo" with 2 parameters
   * is stored as "foo#2#1".
   */
  private Map<String, ArrayTreatedMethod> methodsBySignature = new HashMap<String, ArrayTreatedMethod>();
  private Map<String, ContainerType> containerTypesBySignature = new HashMap<String, ContainerType>();

  public void addType(ContainerType type) {
    // A later type with the same signature replaces the earlier one.
    containerTypesBySignature.put(type.signature, type);
  }

  public void addMethod(ArrayTreatedMethod method) {
    // A method with an existing key replaces the earlier one, leaving at most one per signature,
    // count and domain.
    methodsBySignature.put(method.signature + '#' + method.numOfParams + '#' + method.domain, method);
  }

  public ContainerType findType(String signature) {
    return containerTypesBySignature.get(signature);
  }

  /**
   * The result lists matches in the order VALUES, KEYS, BOTH and holds between zero and three
   * entries; no match gives an empty array rather than null.
   */
  public ArrayTreatedMethod[] findMethods(String signature, int numOfParams) {
    List<ArrayTreatedMethod> listMethods = new ArrayList<ArrayTreatedMethod>();
    ArrayTreatedMethod m0 = methodsBySignature.get(signature + '#' + numOfParams + '#' + VALUES);
    if (m0 != null)
      listMethods.add(m0);
    ArrayTreatedMethod m1 = methodsBySignature.get(signature + '#' + numOfParams + '#' + KEYS);
    if (m1 != null)
      listMethods.add(m1);
    ArrayTreatedMethod m2 = methodsBySignature.get(signature + '#' + numOfParams + '#' + BOTH);
    if (m2 != null)
      listMethods.add(m2);
    return ArrayHelper.castArray(listMethods.toArray(), ArrayTreatedMethod.class);
  }
}
