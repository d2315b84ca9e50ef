/*
 * Base visitor whose addTuple either collects attribute domains into the symbol table or emits
 * tuples to a dump, depending on myBuildDomainsMode. In output mode a relation handle must already
 * exist for the signature, so initRelations has to run on the dump before addTuple is called with
 * that signature. The metadata and description methods return empty defaults.
 */
package com.jetbrains.sourceglider.visitors;

import com.jetbrains.sourceglider.atttributes.Attribute;
import com.jetbrains.sourceglider.relations.RelationSignature;
import com.jetbrains.sourceglider.relations.dump.Dump;
import com.jetbrains.sourceglider.relations.dump.RelationHandle;
import com.jetbrains.sourceglider.symtable.SymbolTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VisitorImpl implements Visitor {

  protected boolean myBuildDomainsMode;
  protected SymbolTable mySymbolTable;
  /**
   * One handle per output relation, filled by initRelations and read by addTuple in output mode.
   */
  private Map<RelationSignature, RelationHandle> relationHandles = new HashMap<RelationSignature, RelationHandle>();

  @Override
  public String getMetaInfo(String key) {
    return null;
  }

  @Override
  public Map<String, String> getMetaInfos(String stage) {
    return new HashMap<String, String>();
  }

  protected VisitorImpl(SymbolTable symbolTable) {
    mySymbolTable = symbolTable;
  }

  public void setMyBuildDomainsMode(boolean myBuildDomainsMode) {
    this.myBuildDomainsMode = myBuildDomainsMode;
  }

  @Override
  public void init() {}

  @Override
  public String getName() {
    return getClass().getName();
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void initRelations(Dump dump) {
    // A signature listed twice registers twice, and the later handle replaces the earlier one in
    // the map.
    for (RelationSignature signature : getOutputRelations()) {
      relationHandles.put(signature, dump.addRelation(signature));
    }
  }

  /**
   * Arguments are matched to the signature's columns by position, so args[i] must correspond to
   * signature.getType(i).
   */
  public void addTuple(RelationSignature signature, Attribute... args) {
    if (myBuildDomainsMode) {
      for (int i = 0; i < args.length; ++i) {
        Attribute arg = args[i];
        try {
          // An untyped argument takes its column type, e.g. the argument at index 1 gets
          // signature.getType(1); an argument that already has a different type aborts with a
          // RuntimeException.
          if (arg.getType() == null) {
            arg.setType(signature.getType(i));
          } else {
            if (!arg.getType().equals(signature.getType(i)))
              throw new RuntimeException("Domain types mismatch");
          }
        } catch (RuntimeException e) {
          throw e;
        }
        mySymbolTable.addAttribute(arg, true);
      }
    } else {
      // Each argument becomes its pretty-name text, kept in argument order, and all of them form
      // one tuple.
      List<String> result = new ArrayList<String>();
      for (Attribute arg : args) {
        result.add(arg.getPrettyName().getText());
      }
      relationHandles.get(signature).addTuple(result.toArray(new String[result.size()]));
    }
  }
}
