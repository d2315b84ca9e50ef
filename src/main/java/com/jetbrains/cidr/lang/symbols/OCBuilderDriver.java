package com.jetbrains.cidr.lang.symbols;

import com.intellij.lang.NodeStructure;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.parser.OCElementTypes;
import com.jetbrains.cidr.lang.parser.OCPragmaOnceContentElementType;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil;
import com.jetbrains.cidr.lang.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.cidr.lang.preprocessor.OCModuleResolverHack;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCLambdaExpression;
import com.jetbrains.cidr.lang.refactoring.OCNameSuggester;
import com.jetbrains.cidr.lang.symbols.cpp.OCAliasUsingSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCLocalFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceAliasSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCTypeParameterTypeSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCTypeParameterValueSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCUndefMacroSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCUsingSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCBinaryExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCCallExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCCastExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCCommaExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCConditionalExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCInitializerListExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCLambdaExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCLiteralExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCQualifiedExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCReferenceExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCSizeofExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCUnaryExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCUnknownExpressionSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCCompatibilityAliasSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCInstanceVariableSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCSynthesizeSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.cidr.lang.types.OCAutoType;
import com.jetbrains.cidr.lang.types.OCExpressionTypeArgument;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCIdType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCTypeArgument;
import com.jetbrains.cidr.lang.types.OCTypeBuilder;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeParentSymbolSetter;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the tree's node type; every tree access goes through the inherited helpers getChildren,
 * type, nodeText and nodeStructure, so the same code works for any tree that fits
 * FlyweightCapableTreeStructure. Inherited fields used below include builder, project, file,
 * context, text, myVirtualFile and myLanguageKind.
 */
public class OCBuilderDriver<T> extends BuilderDriverBase<T, OCFile> {

  /**
   * Set only by the first constructor, and only when the inclusion context has a resolve
   * configuration; otherwise it stays null. processNamespace compares it against the clang
   * compiler kind.
   */
  protected OCCompilerKind myCompilerKind;
  protected boolean myImplicitBridgingOn;

  /**
   * Takes the file text explicitly and looks up the compiler for the context's language kind,
   * which the namespace code needs.
   */
  public OCBuilderDriver(OCFile virtualFile, OCInclusionContext context, String fileText,
                         FlyweightCapableTreeStructure<T> tree,
                         NodeStructure<T> nodeStructure, Processor<OCSymbol> builder) {
    super(virtualFile, context, fileText, tree, nodeStructure, builder, OCInclusionContextUtil.getVirtualFile(virtualFile));

    // The configuration may be missing; in that case myCompilerKind stays null and compares
    // unequal to clang.
    OCResolveConfiguration config = context.getConfiguration();
    if (config != null) {
      myCompilerKind = config.getCompilerSettings().getCompiler(context.getLanguageKind());
    }
  }

  /**
   * Passes null as the file text and never sets myCompilerKind, so processNamespace sees a null
   * compiler kind.
   */
  public OCBuilderDriver(OCFile file, OCInclusionContext context, FlyweightCapableTreeStructure<T> tree,
                         NamedNodeStructure<T> namedNodeStructure, Processor<OCSymbol> symbolsProcessor) {
    super(file, context, null, tree, namedNodeStructure, symbolsProcessor, OCInclusionContextUtil.getVirtualFile(file));
  }

  /**
   * Entry point for a list of top-level children; it also recurses into predeclaration lists and
   * extern blocks, which adds no scope level. Each child may run through two dispatches: the
   * leading declaration test, then the else-if chain for classes, C++ constructs and similar.
   * Every child is also passed to processNodeDirectives so that directives nested inside it are
   * found.
   */
  public void processDeclarationsList(final T node) {
    // Remembers the most recent @class or @protocol keyword seen in this list, so that a following
    // CLASS_PREDEF node knows whether to build a protocol or an interface symbol.
    IElementType lastClassType = null;
    for (T child : getChildren(node)) {
      final IElementType child_type = type(child);

      // Only function definitions get an expected kind (FUNCTION_DECLARATION). The other
      // declaration kinds pass null, which leaves processDeclarator to pick the kind from the type
      // and initializer.
      if (child_type == OCElementTypes.DECLARATION || child_type == OCElementTypes.FUNCTION_DECLARATION ||
          child_type == OCElementTypes.FUNCTION_DEFINITION || child_type == OCElementTypes.FUNCTION_KR_DEFINITION) {
        processDeclaration(child, builder, new DeclarationContext(
          child_type == OCElementTypes.FUNCTION_DEFINITION ? OCSymbolKind.FUNCTION_DECLARATION : null));
      }
      // This chain is separate from the declaration test above, so a DECLARATION child matches
      // none of its branches and goes straight on to the directive scan.
      if (child_type == OCElementTypes.OBJC_KEYWORD) {
        for (T objKeywordChild : getChildren(child)) {
          final IElementType keyword_type = type(objKeywordChild);
          if (keyword_type == OCTokenTypes.CLASS_KEYWORD || keyword_type == OCTokenTypes.PROTOCOL_KEYWORD) {
            lastClassType = keyword_type;
          }
        }
      }
      else if (OCElementTypes.CLASSES.contains(child_type) || child_type == OCElementTypes.CLASS_PREDEF) {
        processClassDeclaration(child, builder, lastClassType);
      }
      else if (child_type == OCElementTypes.COMPATIBILITY_ALIAS) {
        processCompatibilityAlias(child, builder, new DeclarationContext());
      }
      else if (child_type == OCElementTypes.IMPORT_MODULE_STATEMENT) {
        processImportModuleStatement(child);
      }
      else if (child_type == OCElementTypes.CLASS_PREDEF_LIST) {
        processDeclarationsList(child);
      }

      // C++ content
      else if (child_type == OCElementTypes.CPP_NAMESPACE) {
        processNamespace(child, builder, new DeclarationContext(), null);
      }
      else if (child_type == OCElementTypes.CPP_NAMESPACE_ALIAS) {
        processNamespaceAlias(child, builder, new DeclarationContext());
      }
      else if (child_type == OCElementTypes.CPP_USING_STATEMENT) {
        processUsingStatement(child, builder, new DeclarationContext());
      }
      else if (child_type == OCElementTypes.CPP_EXTERN_BLOCK) {
        processDeclarationsList(child);// extern blocks do not create extra nesting levels
      }

      // Preprocessor
      processNodeDirectives(child);
    }
  }

  private void processNodeDirectives(T child) {
    final IElementType child_type = type(child);
    if (child_type == OCElementTypes.MACRO_DEFINITION) {
      processDefineDirective(child, true);
    }
    else if (child_type == OCElementTypes.MACRO_UNDEFINITION) {
      processDefineDirective(child, false);
    }
    else if (child_type == OCElementTypes.IMPORT_DIRECTIVE) {
      processImportDirective(child);
    }
    else if (child_type == OCElementTypes.CPP_PRAGMA) {
      // The string literal text still includes its quotes, which is why both comparisons are
      // against quoted text. Only these two exact strings change the flag.
      for (T pragramChild : getChildren(child)) {
        if (type(pragramChild) == OCTokenTypes.STRING_LITERAL) {
          String pargmaText = nodeText(pragramChild);
          if ("\"clang arc_cf_code_audited begin\"".equals(pargmaText)) {
            myImplicitBridgingOn = true;
          }
          if ("\"clang arc_cf_code_audited end\"".equals(pargmaText)) {
            myImplicitBridgingOn = false;
          }
        }
      }
    }
    else if (child_type == OCElementTypes.PRAGMA) {
      processPragmaOnce(child);
    }
    // Namespaces and extern blocks are not entered: their own scan handles their directives.
    else if (child_type != OCElementTypes.CPP_NAMESPACE && child_type != OCElementTypes.CPP_EXTERN_BLOCK) {
      for (T grandchild : getChildren(child)) {
        processNodeDirectives(grandchild);
      }
    }
  }

  /**
   * Builds an OCCompatibilityAliasSymbol from an identifier (the alias name, with its offset) and
   * a reference element (the aliased type). If several identifiers are present, the last one wins.
   * Nothing is emitted when the name is blank or no type was found.
   */
  private void processCompatibilityAlias(T child, Processor<OCSymbol> builder, @NotNull DeclarationContext context) {
    String symbolName = null;
    long offset = -1;
    OCType symbolType = null;
    for (T subChild : getChildren(child)) {
      final IElementType subChild_type = type(subChild);
      if (subChild_type == OCTokenTypes.IDENTIFIER) {
        symbolName = nodeText(subChild);
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, subChild);
      }
      else if (subChild_type == OCElementTypes.REFERENCE_ELEMENT) {
        symbolType = processTypeElement(subChild, new OCTypeBuilder(myLanguageKind, project, context), builder, context);
      }
    }
    if (!StringUtil.isEmptyOrSpaces(symbolName) && symbolType != null) {
      final OCCompatibilityAliasSymbol symbol = new OCCompatibilityAliasSymbol(project, myVirtualFile, offset, symbolName, symbolType);
      builder.process(symbol);
    }
  }

  public void processClassDeclaration(T child, Processor<OCSymbol> builder, IElementType lastClassType) {
    final IElementType classType = type(child);

    String classIdentifier = null;
    String category = null;
    // Defaults to the empty string, so the base reference type always gets a name even for classes
    // without a superclass.
    String superClass = "";
    long offset = -1;

    final List<T> regularMethods = new ArrayList<>();
    final List<T> optionalMethods = new ArrayList<>();
    final List<T> regularProperties = new ArrayList<>();
    final List<T> optionalProperties = new ArrayList<>();
    final List<T> synthesizeLists = new ArrayList<>();

    List<String> attributes = Collections.emptyList();
    T ivarsList = null;
    List<String> protocols = Collections.emptyList();
    // Flipped by @optional and flipped back by @required; it only affects methods and properties
    // that come after the keyword.
    boolean optionalContext = false;
    for (T subChild : getChildren(child)) {
      final IElementType subChild_type = type(subChild);
      if (subChild_type == OCTokenTypes.IDENTIFIER) {
        String newIdentifier = nodeText(subChild);
        // The loop stops at the second identifier, so any children after it are never collected.
        if (classIdentifier != null) {
          break;
        }
        classIdentifier = newIdentifier;
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, subChild);
      }
      else if (subChild_type == OCElementTypes.CATEGORY_NAME) {
        // The empty string marks a category node that has no identifier, which keeps it apart from
        // null, meaning no category at all.
        category = "";
        for (T grandChild : getChildren(subChild)) {
          if (type(grandChild) == OCTokenTypes.IDENTIFIER) {
            category = nodeText(grandChild);
          }
        }
      }
      else if (subChild_type == OCElementTypes.OBJC_KEYWORD) {
        for (T grandChildd : getChildren(subChild)) {
          if (type(grandChildd) == OCTokenTypes.OPTIONAL_KEYWORD) {
            optionalContext = true;
          }
          else if (type(grandChildd) == OCTokenTypes.REQUIRED_KEYWORD) {
            optionalContext = false;
          }
        }
      }
      else if (subChild_type == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST) {
        synthesizeLists.add(subChild);
      }
      else if (subChild_type == OCElementTypes.METHOD) {
        if (optionalContext) {
          optionalMethods.add(subChild);
        }
        else {
          regularMethods.add(subChild);
        }
      }
      else if (subChild_type == OCElementTypes.PROPERTY) {
        if (optionalContext) {
          optionalProperties.add(subChild);
        }
        else {
          regularProperties.add(subChild);
        }
      }
      else if (subChild_type == OCElementTypes.INSTANCE_VARIABLES_LIST) {
        ivarsList = subChild;
      }
      else if (subChild_type == OCElementTypes.SUPER_CLASS_REF) {
        List<String> superClasses = collectReferenceNames(subChild);
        // Only the first referenced name becomes the superclass; any further names are dropped.
        if (superClasses.size() > 0) {
          superClass = superClasses.get(0);
        }
      }
      else if (subChild_type == OCElementTypes.ATTRIBUTES) {
        attributes = processAttributeList(subChild);
      }
      else if (subChild_type == OCElementTypes.PROTOCOL_LIST) {
        protocols = collectReferenceNames(subChild);
      }
      else if (subChild_type == OCElementTypes.DECLARATION || subChild_type == OCElementTypes.FUNCTION_DECLARATION ||
               subChild_type == OCElementTypes.FUNCTION_DEFINITION) {
        // Declarations nested in the class default to GLOBAL_VARIABLE, and function definitions to
        // FUNCTION_DECLARATION. They reach the outer builder directly and are emitted whether or
        // not a class name is found later.
        processDeclaration(subChild, builder, new DeclarationContext(
          subChild_type == OCElementTypes.FUNCTION_DEFINITION ? OCSymbolKind.FUNCTION_DECLARATION : OCSymbolKind.GLOBAL_VARIABLE));
      }
    }

    // Without a class identifier nothing is emitted for the class itself, and collected methods,
    // properties and ivars are dropped.
    if (classIdentifier != null) {
      // The map goes to the symbol constructor while it is still empty; the loops below then add
      // members to this same map object.
      MostlySingularMultiMap<String, OCMemberSymbol> members = new MostlySingularMultiMap<>();
      OCReferenceType base = new OCReferenceType(superClass, Collections.emptyList());

      final OCClassSymbol symbol;
      if (classType == OCElementTypes.INTERFACE) {
        symbol = new OCInterfaceSymbol(project, myVirtualFile, offset, classIdentifier, attributes, category, members, protocols, base);
      }
      else if (classType == OCElementTypes.IMPLEMENTATION) {
        symbol = new OCImplementationSymbol(project, myVirtualFile, offset, classIdentifier, attributes, category, members, base);
      }
      else if (classType == OCElementTypes.PROTOCOL) {
        symbol = new OCProtocolSymbol(project, myVirtualFile, offset, classIdentifier, attributes, category, members, protocols, base);
      }
      else if (classType == OCElementTypes.CLASS_PREDEF) {
        // A forward declaration carries no member map, category or protocol list. Whether it
        // becomes a protocol or an interface depends only on the last @class/@protocol keyword
        // seen in the enclosing list.
        if (lastClassType == OCTokenTypes.PROTOCOL_KEYWORD) {
          symbol = new OCProtocolSymbol(project, myVirtualFile, offset, classIdentifier, attributes, null, null, Collections.emptyList(), base);
        }
        else {
          symbol = new OCInterfaceSymbol(project, myVirtualFile, offset, classIdentifier, attributes, null, null, Collections.emptyList(), base);
        }
      }
      else {
        // Any element type in CLASSES other than these four ends up here.
        throw new AssertionError("Unknown class kind");
      }


      // Required methods go in first, then optional ones, then properties, synthesize lists and
      // ivars. The multimap can hold more than one symbol per name, so accessors created for a
      // property sit beside any explicitly declared method of the same name.
      for (T method : regularMethods) {
        processMethodSymbol(method, members, symbol, false);
      }
      for (T method : optionalMethods) {
        processMethodSymbol(method, members, symbol, true);
      }

      for (T property : regularProperties) {
        processProperty(property, members, symbol, classType, false);
      }
      for (T property : optionalProperties) {
        processProperty(property, members, symbol, classType, true);
      }

      for (T synthesize : synthesizeLists) {
        processSynthesizedProperties(synthesize, members, symbol);
      }
      if (ivarsList != null) {
        // Ivar declarations are added to the member map and also sent to the outer builder.
        processInstanceVariablesWithBuilder(ivarsList, members, symbol, builder);
      }
      // The class symbol is emitted last, once its member map is complete.
      builder.process(symbol);
    }
  }
  /**
   * Turns each SYNTHESIZED_PROPERTY into an OCSynthesizeSymbol keyed by property name. When the
   * list started with a SYNTHESIZE_KEYWORD, it also adds an instance variable symbol of unknown
   * type. Once set, isRealSynthesized holds for every later property in the same list.
   */
  private void processSynthesizedProperties(T synthesizedProperties, final MostlySingularMultiMap<String, OCMemberSymbol> members, final OCClassSymbol parent) {
    boolean isRealSynthesized = false;
    for (T child : getChildren(synthesizedProperties)) {
      final IElementType elementType = type(child);
      if (elementType == OCElementTypes.OBJC_KEYWORD) {
        for (T grandChildd : getChildren(child)) {
          if (type(grandChildd) == OCTokenTypes.SYNTHESIZE_KEYWORD) {
            isRealSynthesized = true;
          }
        }
      }
      else if (elementType == OCElementTypes.SYNTHESIZED_PROPERTY) {
        T ivarElement = null;
        T propertyNameElement = null;
        for (T grandChild : getChildren(child)) {
          // The first reference element is the property name and the last one after it is the
          // ivar. For "foo = _foo" this gives property "foo" and ivar "_foo"; for "foo" alone
          // there is no second reference.
          if (type(grandChild) == OCElementTypes.REFERENCE_ELEMENT) {
            if (propertyNameElement == null) {
              propertyNameElement = grandChild;
            }
            else {
              ivarElement = grandChild;
            }
          }
        }
        // With no explicit ivar the property node doubles as the ivar, so both names are equal.
        // The symbol then gets null as its ivar name, because the two elements are the same
        // object.
        if (ivarElement == null) {
          ivarElement = propertyNameElement;
        }
        final String propertyName = nodeText(propertyNameElement);
        final String ivarName = nodeText(ivarElement);

        final OCSynthesizeSymbol synt = new OCSynthesizeSymbol(project, parent.getContainingFile(), getComplexOffsetFromNode (child), propertyName,
                                                               Collections.emptyList(), parent, isRealSynthesized, ivarElement != propertyNameElement ? ivarName : null);
        members.add(propertyName, synt);
        if (isRealSynthesized) {
          // The ivar is keyed by its own name and records the property it backs. It is private and
          // has no real type.
          members.add(ivarName, new OCInstanceVariableSymbol(project, parent.getContainingFile(), getComplexOffsetFromNode (ivarElement), ivarName,
                                                             Collections.emptyList(), parent, OCUnknownType.INSTANCE, OCVisibility.PRIVATE,
                                                             propertyName));

        }
      }
    }
  }
  /**
   * Returns the trimmed, interned text of each direct REFERENCE_ELEMENT child in order, or the
   * shared empty list when there are none, so no list is allocated in the common empty case.
   */
  private List<String> collectReferenceNames(T node) {
    List<String> result = null;
    for (T child : getChildren(node)) {
      if (type(child) == OCElementTypes.REFERENCE_ELEMENT) {
        if (result == null) result = new ArrayList<>();
        result.add(OCNamesInternary.intern(nodeTextNoIntern(child).trim()));
      }
    }
    return result != null ? result : Collections.emptyList();
  }

  public void processProperty(T property, final MostlySingularMultiMap<String, OCMemberSymbol> members, final OCClassSymbol parent,
                              IElementType propertyType, final boolean optional) {
    final EnumSet<OCPropertySymbol.PropertyAttribute> attributes = EnumSet.noneOf(OCPropertySymbol.PropertyAttribute.class);
    final EnumMap<OCPropertySymbol.PropertyAttribute, String> withArgumentAttributes =
      new EnumMap<>(OCPropertySymbol.PropertyAttribute.class);
    for (T child : getChildren(property)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCElementTypes.PROPERTY_ATTRIBUTES_LIST) {
        for (T subChild : getChildren(child)) {
          final IElementType subChildElementType = type(subChild);
          if (subChildElementType == OCElementTypes.PROPERTY_ATTRIBUTE) {
            // In each attribute, the first identifier names it and a second identifier is its
            // argument. For "getter=isOn", GETTER is parsed first and "isOn" is stored as its
            // argument. GETTER and SETTER are kept only in the argument map; other attributes go
            // in the flag set and any argument they have is ignored.
            OCPropertySymbol.PropertyAttribute attribute = null;
            for (T subSubChild : getChildren(subChild)) {
              if (type(subSubChild) == OCTokenTypes.IDENTIFIER) {
                if (attribute == null) {
                  attribute = OCPropertySymbol.parseAttribute(nodeText(subSubChild));
                  if (attribute != null && attribute != OCPropertySymbol.PropertyAttribute.GETTER && attribute != OCPropertySymbol.PropertyAttribute.SETTER) {
                    attributes.add(attribute);
                  }
                }
                else if (attribute == OCPropertySymbol.PropertyAttribute.GETTER || attribute == OCPropertySymbol.PropertyAttribute.SETTER) {
                  withArgumentAttributes.put(attribute, nodeText(subSubChild));
                }
              }
            }
          }
        }
      }
      else if (childElementType == OCElementTypes.DECLARATION || childElementType == OCElementTypes.FUNCTION_DECLARATION) {
        // The attribute set and map are filled before the declaration child is reached only if the
        // attribute list comes first among the children; the processor reads whatever they hold
        // when each declarator arrives.
        processDeclaration(child, new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol symbol) {
            // Symbols that are not declarators, such as a struct defined inline in the property's
            // type, are dropped here and never reach the member map.
            if (!(symbol instanceof OCDeclaratorSymbol)) return true;
            final OCPropertySymbol prop =
              new OCPropertySymbol(project, symbol.getContainingFile(), symbol.getOffset(), symbol.getName(), symbol.getAttributes(), parent,
                                   symbol.getType(), attributes, withArgumentAttributes);
            members.add(symbol.getName(), prop);

            final String getterName = prop.getGetterName();
            // The getter has a single selector part with no parameter and returns the property
            // type. It uses the declarator's offset and attributes and points back to the property
            // symbol.
            members.add(getterName, new OCMethodSymbol(project, symbol.getContainingFile(), symbol.getOffset(), getterName,
                                                       symbol.getAttributes(), parent, false, optional, false, symbol.getType(),
                                                       Collections.singletonList(new OCMethodSymbol.SelectorPartSymbol(null, getterName)),
                                                       prop));
            if (!prop.isReadonly()) {
              final String setterName = prop.getSetterName();
              // The setter's single parameter is named after the property and has its type. The
              // setter returns void and is not added for readonly properties.
              OCDeclaratorSymbol arg = new OCDeclaratorSymbol(project, symbol.getContainingFile(), symbol.getOffset(), null, symbol.getName(),
                                                              symbol.getAttributes(), symbol.getType(), OCSymbolKind.PARAMETER);
              members.add(setterName, new OCMethodSymbol(project, symbol.getContainingFile(), symbol.getOffset(), setterName,
                                                         symbol.getAttributes(), parent, false, optional, false,
                                                         OCVoidType.instance(), Collections.singletonList(
                                                              new OCMethodSymbol.SelectorPartSymbol(arg, setterName)),
                                                         prop));

            }
            if (propertyType == OCElementTypes.INTERFACE) { // Clang 4: implicit ivar
              // The ivar's offset is a fixed constant rather than the declarator's offset, and it
              // records the property name it belongs to.
              String ivarName = OCNameSuggester.getClang4ImplicitIvarName(symbol.getName());
              members.add(ivarName, new OCInstanceVariableSymbol(project, symbol.getContainingFile(), 4294967296L, ivarName,
                                                                 Collections.emptyList(), parent,
                                                                 symbol.getType(), OCVisibility.PRIVATE, prop.getName()));
            }
            return true;
          }
        }, new DeclarationContext());
      }
    }
  }

  /**
   * Builds the selector name by letting processSelectorPart append each part. For "-
   * (void)setX:(int)x y:(int)y" the parts append "setX", ':', "y" and ':', giving "setX:y:". A '+'
   * child marks a class method and an ellipsis marks a variadic method. The method is added to the
   * member map only when the name is non-empty.
   */
  private void processMethodSymbol(T method, MostlySingularMultiMap<String, OCMemberSymbol> members, OCClassSymbol parent, boolean optional) {
    final StringBuilder methodName = new StringBuilder();
    boolean isClassMethod = false;
    boolean isVariadic = false;
    OCType type = null;
    List<OCMethodSymbol.SelectorPartSymbol> parts = new ArrayList<>();
    List<String> attributes = null;
    long offset = -1;
    for (T child : getChildren(method)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCElementTypes.METHOD_SELECTOR_PART) {
        // Each selector part reports the offset of its first identifier through this Ref; the
        // method keeps the first one reported.
        Ref<Long> listOffsetRef = new Ref<>();
        OCMethodSymbol.SelectorPartSymbol part = processSelectorPart(child, methodName, null, listOffsetRef);
        if (part != null) {
          parts.add(part);
        }
        if (offset == -1 && !listOffsetRef.isNull()) {
          offset = listOffsetRef.get();
        }
      }
      else if (childElementType == OCElementTypes.PARAMETER_DECLARATION) {
        // A bare parameter declaration adds a selector part with no name, holding only the first
        // declarator it yields, or null if there is none.
        CommonProcessors.FindFirstProcessor<OCDeclaratorSymbol> proc = new CommonProcessors.FindFirstProcessor<>();
        processParameterDeclaration(child, proc);
        parts.add(new OCMethodSymbol.SelectorPartSymbol(proc.getFoundValue(), null));
      }
      else if (childElementType == OCElementTypes.ATTRIBUTES) {
        // Attributes from attribute nodes and from the return type element are merged.
        // processAttributeList returns a new ArrayList, so adding to it changes no shared list.
        if (attributes != null) {
          attributes.addAll(processAttributeList(child));
        }
        else {
          attributes = processAttributeList(child);
        }
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
        DeclarationContext context = new DeclarationContext();
        type = processTypeElement(child, new OCTypeBuilder(myLanguageKind, project, context), builder, context);
        List<String> typeElementAttributes = context.getAttributes();
        if (attributes != null) {
          if (typeElementAttributes != null) {
            attributes.addAll(typeElementAttributes);
          }
        }
        else {
          attributes = typeElementAttributes;
        }
      }
      else if (childElementType == OCTokenTypes.PLUS) {
        isClassMethod = true;
      }
      else if (childElementType == OCTokenTypes.ELLIPSIS) {
        isVariadic = true;
      }
    }
    if (attributes == null) {
      attributes = Collections.emptyList();
    }

    // Falls back to the method node's own offset when no selector part had an identifier.
    if (offset == -1) {
      offset = getComplexOffsetFromNode(method);
    }

    if (methodName.length() > 0) {
      final OCMethodSymbol symbol =
        new OCMethodSymbol(project, myVirtualFile, offset, methodName.toString(), attributes, parent, isClassMethod, optional, isVariadic,
                           type != null ? type : OCIdType.pointerToID(project), parts, null);
      members.add(methodName.toString(), symbol);
    }
  }

  /**
   * Routes ivar symbols two ways: member symbols also go into the class's member map under their
   * name, and every symbol, member or not, goes to the outer builder.
   */
  private void processInstanceVariablesWithBuilder(final T ivarsList, final MostlySingularMultiMap<String, OCMemberSymbol> members,
                                                   final OCClassSymbol parent, final Processor<OCSymbol> builder) {
    processInstanceVariables(ivarsList, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCMemberSymbol) {
          members.add(symbol.getName(), (OCMemberSymbol)symbol);
        }
        builder.process(symbol);
        return true;
      }
    }, parent);
  }

  /**
   * Parses one selector part. The first identifier is the keyword and is appended to methodName; a
   * colon appends ':'; a later identifier is the parameter name. For "y:(int)y" the part name
   * becomes "y:", methodName grows by "y:", the type is int and a parameter named y is built.
   * Returns null when the part has neither an identifier nor a colon.
   */
  @Nullable
  public OCMethodSymbol.SelectorPartSymbol processSelectorPart(T selectorPart, StringBuilder methodName,
                                                                @Nullable TextRange attributesRange, Ref<Long> lhOffset) {
    String partName = null;
    String realName = null;

    // Untyped selector parameters default to a pointer to id.
    OCType partType = OCIdType.pointerToID(project);

    boolean isPassByReference = false;
    List<String> attributes = null;
    long offset = getComplexOffsetFromNode(selectorPart);
    for (T child : getChildren(selectorPart)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCTokenTypes.IDENTIFIER) {
        // Every identifier moves the offset, so a parameter ends up at its name's offset, while
        // lhOffset keeps the keyword's offset.
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
        if (partName == null) {
          lhOffset.set(offset);
          partName = nodeText(child);
          methodName.append(partName);
        }
        else {
          realName = nodeText(child);
        }
      }
      else if (childElementType == OCTokenTypes.COLON) {
        if (partName != null) {
          partName += ":";
        }
        else {
          // A part that is only a colon gets the name ":".
          partName = ":";
        }
        methodName.append(':');
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
        DeclarationContext context = new DeclarationContext();
        OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, context);
        partType = processTypeElement(child, typeBuilder, builder, context);
        // Whether the parameter is passed by reference comes from the type builder after the type
        // is parsed, and it is the only flag set on the parameter below.
        isPassByReference = typeBuilder.isPassByReference();
        List<String> typeElementAttributes = context.getAttributes();
        if (typeElementAttributes != null) {
          if (attributes != null) {
            attributes.addAll(typeElementAttributes);
          }
          else {
            attributes = typeElementAttributes;
          }
        }
      }
      else if (childElementType == OCElementTypes.ATTRIBUTES) {
        if (attributes != null) {
          attributes.addAll(processAttributeList(child));
        }
        else {
          attributes = processAttributeList(child);
        }
      }
    }
    if (partName != null) {
      OCDeclaratorSymbol parameter = null;
      // A part without a parameter name gets no declarator, only the selector text.
      if (realName != null) {
        if (attributes == null) {
          attributes = Collections.emptyList();
        }
        OCQualifiedName name = OCQualifiedName.interned(realName);
        final int flags = OCDeclaratorSymbol.Attributes.create(false, false, false, false, false, false, isPassByReference, false);
        parameter =
          new OCDeclaratorSymbol(project, myVirtualFile, offset, null, name, attributes, partType, OCSymbolKind.PARAMETER, ArrayUtil.EMPTY_INT_ARRAY,
                                 null, Collections.emptyList(), flags, attributesRange, null);
      }

      return new OCMethodSymbol.SelectorPartSymbol(parameter, partName);
    }

    return null;
  }

  /**
   * Scans an ivar list in order. Visibility keywords change the visibility used for the
   * declarations after them, starting from the default ivar visibility.
   */
  private void processInstanceVariables(T instanceVariablesList,
                                         final Processor<OCSymbol> builder,
                                         final OCClassSymbol parent) {
    OCVisibility visibility = OCVisibility.getDefaultObjCVisibility(OCSymbolKind.INSTANCE_VARIABLE);
    for (T child : getChildren(instanceVariablesList)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCElementTypes.OBJC_KEYWORD) {
        for (T grandChild : getChildren(child)) {
          final IElementType keywordType = type(grandChild);
          if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(keywordType)) {
            visibility = OCVisibility.getVisibilityFromElementType(keywordType);
          }
        }
      }
      else if (childElementType == OCElementTypes.DECLARATION) {
        // The class symbol goes in as the context's parent, together with a non-null visibility;
        // processDeclarator uses exactly that pair to build OCInstanceVariableSymbol results.
        processDeclaration(child, builder, new DeclarationContext(null, parent, null, visibility, null));
      }
    }
  }


  /**
   * Builds an alias symbol from the last identifier (the alias) and a reference element (the
   * target namespace). The target becomes a global reference limited to namespaces and is also
   * recorded on the context. Nothing is emitted when there is no reference element.
   */
  public void processNamespaceAlias(T namespaceNode, Processor<OCSymbol> builder, @NotNull DeclarationContext context) {
    String namespaceAlias = null;
    OCQualifiedName qualifiedName = null;
    final Object parent = context.getParent();
    // A range is available only when the context's parent is a PSI element; otherwise it is null.
    final TextRange namespaceAliasAttrsRange = parent instanceof OCElement ? ((OCElement)parent).getTextRange() :  null;
    for (T child : getChildren(namespaceNode)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCTokenTypes.IDENTIFIER) {
        namespaceAlias = nodeText(child);
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        qualifiedName = processQualifiedName(child, qualifiedName, context);
      }
    }

    if (qualifiedName != null) {
      final long namespaceOffset = getComplexOffsetFromNode(namespaceNode);
      final OCSymbolReference reference =
        OCSymbolReference.getGlobalReference(qualifiedName, context.getParentSymbol(), OCSymbolReference.SymbolKindFilter.ONLY_NAMESPACE);
      context.addSymbolReference(reference);
      builder.process(new OCNamespaceAliasSymbol(
        project, myVirtualFile, namespaceOffset, context.getParentSymbol(), OCQualifiedName.interned(namespaceAlias), reference, namespaceAliasAttrsRange));
    }
  }

  /**
   * Handles three forms of using. A namespace keyword makes a namespace-using symbol. A reference
   * element with no identifier before it makes a symbol-using symbol. An identifier followed by a
   * type element makes an OCAliasUsingSymbol. Template parameter lists seen earlier become
   * parameters of an alias.
   */
  public void processUsingStatement(T usingNode, Processor<OCSymbol> builder, @NotNull DeclarationContext<T> context) {
    OCSymbolKind symbolKind = OCSymbolKind.SYMBOL_USING_SYMBOL;
    OCQualifiedName qualifiedName = null;
    String refName = null;
    OCType type = null;
    long offset = 0;
    final Object parent = context.getParent();
    final TextRange namespaceAttributesRange = parent instanceof OCElement ? ((OCElement)parent).getTextRange() :  null;
    OCSymbolWithParent symbol = null;
    for (T child : getChildren(usingNode)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
        context.getTemplateParameters().add(child);
      }
      else if (childElementType == OCTokenTypes.USING_CPP_KEYWORD) {
      }
      else if (childElementType == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {
        symbolKind = OCSymbolKind.NAMESPACE_USING_SYMBOL;
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        refName = nodeText(child);
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
      }
      // This if is not chained to the branches above, so tokens already handled there are tested
      // again here. A leading "::" makes the name global.
      if (childElementType == OCTokenTypes.COLON2X && qualifiedName == null) {
        qualifiedName = OCQualifiedName.GLOBAL;
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        // Once an identifier has been seen, a reference element is no longer read as the target
        // name.
        if (refName == null) {
          qualifiedName = processQualifiedName(child, qualifiedName, context);
          offset = getComplexOffsetFromNode(child);
        }
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) { // alias to type
        final List<OCTypeParameterSymbol> parameters;
        // Template parameter lists collected in the context, either here or by an enclosing
        // declaration, become the alias's type parameters.
        if (!context.getTemplateParameters().isEmpty()) {
          parameters = new ArrayList<>();
          for (T t : context.getTemplateParameters()) {
            processTemplateParameterList(t, parameters, context);
            ((ArrayList)parameters).trimToSize();
          }
        }
        else {
          parameters = Collections.emptyList();
        }
        symbol =
          new OCAliasUsingSymbol(project, myVirtualFile, offset, refName != null ? refName : "", context.getParentSymbol(), parameters,
                                 namespaceAttributesRange);

        // The aliased type is built in a context whose parent symbol is the alias itself.
        DeclarationContext typeContext = new DeclarationContext(null, null, (OCSymbolWithQualifiedName)symbol, null, null);
        type = processTypeElement(child, new OCTypeBuilder(myLanguageKind, project, typeContext), builder, typeContext);
        ((OCAliasUsingSymbol)symbol).setType(type);
      }
    }
    // When a named target exists, an OCUsingSymbol replaces any alias symbol built above, and the
    // reference is recorded on the context.
    if (qualifiedName != null && qualifiedName.getName() != null) {
      OCSymbolReference.SymbolFilter filter = OCSymbolReference.SymbolFilter.NONE;
      if (symbolKind == OCSymbolKind.NAMESPACE_USING_SYMBOL) {
        filter = OCSymbolReference.SymbolKindFilter.ONLY_NAMESPACE;
      }

      final OCSymbolReference reference;
      // A PSI local context gives a local reference; anything else gives a global one relative to
      // the parent symbol.
      if (context.getLocalContext() instanceof PsiElement) {
        reference = OCSymbolReference.getLocalReference(qualifiedName, context.getLocalContext(), filter);
      }
      else {
        reference = OCSymbolReference.getGlobalReference(qualifiedName, context.getParentSymbol(), filter);
      }
      context.addSymbolReference(reference);

      symbol = new OCUsingSymbol(project, myVirtualFile, offset, context.getParentSymbol(), reference, symbolKind, context.getVisibility(), Collections.emptyList(), namespaceAttributesRange);
    }
    // Neither an alias nor a named target means nothing is emitted.
    if (symbol != null) {
      builder.process(symbol);
    }
  }

  /**
   * Creates the namespace symbol lazily, when the first body element (a brace or a member)
   * arrives, so the name and the inline keyword must come before it. Members are processed into
   * the namespace symbol's own builder. A namespace without a name uses the enclosing parent
   * symbol and builder, so its members land in the enclosing scope. The namespace symbol is
   * emitted to the outer builder only after its whole body has been processed.
   */
  public void processNamespace(T namespaceNode, Processor<OCSymbol> builder, DeclarationContext context, @Nullable String inheritedName) {
    boolean isInline = false;
    String namespaceName = inheritedName;
    OCSymbolWithQualifiedName ns = null;
    Processor<OCSymbol> subBuilder = null;
    for (T child : getChildren(namespaceNode)) {
      final IElementType childElementType = type(child);

      if (childElementType == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {

      }
      else if (childElementType == OCTokenTypes.INLINE_KEYWORD) {
        isInline = true;
      }
      else if (childElementType == OCElementTypes.CPP_EXTERN_BLOCK) {
        // An extern block inside a namespace is processed as another namespace with the same
        // inherited name, using the outer builder and context, so it gets its own namespace symbol
        // under that name.
        processNamespace(child, builder, context, namespaceName);
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        namespaceName = nodeText(child);
        // When the compiler kind is not clang, or is null, a namespace named "__1" directly inside
        // "std" is treated as inline.
        if (myCompilerKind != OCCompilerKind.clang() && namespaceName.equals("__1") &&
            context.getParentSymbol() != null && "std".equals(context.getParentSymbol().getNameWithParent())) {
          isInline = true;
        }
      }
      else if (childElementType == OCElementTypes.DECLARATION ||
               childElementType == OCElementTypes.FUNCTION_DECLARATION ||
               childElementType == OCElementTypes.FUNCTION_DEFINITION ||
               childElementType == OCElementTypes.CPP_NAMESPACE ||
               childElementType == OCElementTypes.CPP_NAMESPACE_ALIAS ||
               childElementType == OCElementTypes.CPP_USING_STATEMENT ||
               childElementType == OCTokenTypes.LBRACE) {
        // The first body element decides which builder and parent symbol apply to every later
        // member.
        if (subBuilder == null) {
          if (namespaceName != null) {
            long namespaceOffset = getComplexOffsetFromNode(namespaceNode);

            final OCNamespaceSymbol namespaceSymbol = new OCNamespaceSymbol(project, myVirtualFile, namespaceOffset,
                                                                            context.getParentSymbol(), OCQualifiedName.interned(namespaceName), Collections.emptyList(), null, null, null, isInline);
            ns = namespaceSymbol;
            subBuilder = namespaceSymbol.getBuilder();
          } else {
            ns = context.getParentSymbol();
            subBuilder = builder;
          }
        }
        if (childElementType == OCElementTypes.DECLARATION || childElementType == OCElementTypes.FUNCTION_DECLARATION ||
            childElementType == OCElementTypes.FUNCTION_DEFINITION) {
          processDeclaration(child, subBuilder, new DeclarationContext(
            childElementType == OCElementTypes.FUNCTION_DEFINITION ? OCSymbolKind.FUNCTION_DECLARATION : null, null, ns, null,
            null));
        }
        else if (childElementType == OCElementTypes.CPP_NAMESPACE) {
          processNamespace(child, subBuilder, new DeclarationContext(null, null, ns, null, null), null);
        }
        else if (childElementType == OCElementTypes.CPP_NAMESPACE_ALIAS) {
          processNamespaceAlias(child, subBuilder, new DeclarationContext(null, null, ns, null, null));
        }
        else if (childElementType == OCElementTypes.CPP_USING_STATEMENT) {
          processUsingStatement(child, subBuilder, new DeclarationContext(null, null, ns, null, null));
        }
      }

      // Preprocessor
      processNodeDirectives(child);
    }

    // Anonymous namespaces are not emitted themselves. Emitting happens after the body, so the
    // symbol's builder has received all members first.
    if (namespaceName != null && ns != null && builder != null) {
      builder.process(ns);

      // An inline namespace also adds a namespace-using symbol to the enclosing scope, with no
      // file and offset 0, so that its members can be reached from there.
      if (isInline) {
        final OCSymbolReference reference = OCSymbolReference.getGlobalReference(OCQualifiedName.with(namespaceName), context.getParentSymbol());
        context.addSymbolReference(reference);
        builder.process(new OCUsingSymbol(project, null, 0, context.getParentSymbol(),
                                          reference, OCSymbolKind.NAMESPACE_USING_SYMBOL, null, Collections.emptyList(), null));
      }
    }
  }

  /**
   * Handles one declaration. Specifier keywords set flags on the context, the type element feeds a
   * type builder shared by all declarators, and each declarator is turned into a symbol by
   * processDeclarator with its own copy of that builder. Children are handled in order, so
   * specifiers and the type element must come before the declarators they apply to.
   * pushDeclaration and popDeclaration bracket the work on the context.
   */
  public void processDeclaration(@NotNull T declaration, @NotNull Processor<OCSymbol> builder, @NotNull DeclarationContext context) {
    final List<T> nodes = ContainerUtil.collect(getChildren(declaration).iterator());
    boolean typeFound = false;
    OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, context);
    context.pushDeclaration();
    // For a K&R definition the scan runs backwards and keeps overwriting the field, so it ends
    // holding the first PARAMETER_LIST in document order. processDeclarator then uses that list in
    // place of the declarator's own parameter list.
    if (type(declaration) == OCElementTypes.FUNCTION_KR_DEFINITION) {
      for (int i = nodes.size() - 1; i >= 0; --i) {
        T child = nodes.get(i);
        if (type(child) == OCElementTypes.PARAMETER_LIST) {
          context.myKRParamterList = child;
        }
      }
    }

    for (int i = 0; i < nodes.size(); ++i) {
      T child = nodes.get(i);
      final IElementType childElementType = type(child);
      if (childElementType == OCElementTypes.ATTRIBUTES) {
        context.addAttributes(processAttributeList(child));
      }
      else if (childElementType == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
        context.getTemplateParameters().add(child);
      }
      else if (childElementType == OCTokenTypes.EXTERN_KEYWORD) {
        // extern makes the expected kind a global predeclaration, which processDeclarator passes
        // through as the final kind.
        context.setDeclaratorType(OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION);
        context.setExtern(true);
      }
      else if (childElementType == OCTokenTypes.EXPLICIT_CPP_KEYWORD) {
        context.setExplicit(true);
      }
      else if (childElementType == OCTokenTypes.STATIC_KEYWORD) {
        context.setStatic(true);
      }
      else if (childElementType == OCTokenTypes.MUTABLE_CPP_KEYWORD) {
        context.setMutable(true);
      }
      else if (childElementType == OCTokenTypes.VIRTUAL_CPP_KEYWORD) {
        context.setVirtual(true);
      }
      else if (childElementType == OCTokenTypes.CONSTEXPR_CPP_KEYWORD) {
        context.setConstexpr(true);
      }
      else if (childElementType == OCTokenTypes.FRIEND_CPP_KEYWORD) {
        context.setFriend(true);
      }
      else if (childElementType == OCElementTypes.DECLARATOR) {
        // A declarator reached before any type element is flagged as having no type. The
        // constructor test in processDeclarator reads this flag.
        if (!typeFound) {
          context.setDeclarationWithoutType(true);
        }
        processDeclarator(child, typeBuilder, builder, context);
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
        typeFound = true;
        boolean declaratorFound = false;
        // Looks ahead for a declarator after the type. A bare type, such as a struct definition
        // standing alone, is flagged as having no declarators; processStruct reads this flag to
        // detect anonymous members.
        for (int j = i + 1; j < nodes.size(); ++j) {
          if (type(nodes.get(j)) == OCElementTypes.DECLARATOR) {
            declaratorFound = true;
            break;
          }
        }
        context.setDeclarationWithoutDeclarators(!declaratorFound);
        processTypeElement(child, typeBuilder, builder, context);
      }
      else if (childElementType == OCTokenTypes.AUTO_KEYWORD) {
        typeBuilder.learn(childElementType);
      }
    }

    // For an enum type, every enum constant gets the enum as its type and inherits the enum
    // symbol's attributes. This only works after all declarators have run, since the constants
    // come from the enum's field list.
    final OCType type = typeBuilder.getResult();
    if ((type instanceof OCStructType) && ((OCStructType)type).getKind() == OCSymbolKind.ENUM) {
      for (OCDeclaratorSymbol var : ((OCStructType)type).getFields()) {
        var.setType(type);
        var.addAttributes(((OCStructType)type).getSymbol().getAttributes());
      }
    }
    context.popDeclaration();
  }

  /**
   * Starts from the node's own complex offset and adjusts it with the offset of its first child,
   * recursing down the leftmost chain of children. A leaf returns its own offset.
   */
  public long getComplexOffsetFromNode(T declarator) {
    final List<T> children = ContainerUtil.collect(getChildren(declarator).iterator());
    final long offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, declarator);
    if (children.isEmpty()) {
      return offset;
    } else {
      return OCSymbolOffsetUtil.adjust(offset, getComplexOffsetFromNode(children.get(0)));
    }
  }

  /**
   * Feeds a type element's children to the type builder. Struct, enum and union bodies go to
   * processStruct, names to processReference, and other tokens are passed to learn directly. A
   * parameter list turns the result into a function type. typeof and decltype switch on expression
   * mode: the expression becomes an OCAutoType base and parentheses are no longer learned.
   */
  public OCType processTypeElement(T typeElement, final OCTypeBuilder typeBuilder, final Processor<OCSymbol> builder,
                                   @NotNull DeclarationContext context) {
    List<OCType> paramTypes = null;
    List<String> attributes = null;

    boolean isDecltype = false;

    boolean first = true;
    for (T child : getChildren(typeElement)) {
      final IElementType childElementType = type(child);
      // A left parenthesis is skipped only when it is the very first child; later ones reach the
      // builder.
      if (first && childElementType == OCTokenTypes.LPAR) {
        first = false;
      }
      else if (childElementType == OCElementTypes.STRUCT || childElementType == OCElementTypes.ENUM ||
               childElementType == OCElementTypes.UNION) {
        processStruct(child, typeBuilder, builder, context);
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        processReference(child, typeBuilder, context);
      }
      else if (childElementType == OCElementTypes.PARAMETER_LIST) {
        // The presence of a parameter list is what tells getResult below to build a function type.
        paramTypes = new ArrayList<>();
        attributes = new ArrayList<>();
        processParameterList(child, null, paramTypes, context, attributes);
      }
      else if (childElementType == OCTokenTypes.BLOCK_KEYWORD) {
        context.setBlockModifiable(true);
      }
      else if (childElementType == OCElementTypes.ATTRIBUTES) {
        context.addAttributes(processAttributeList(child));
      }
      else if (childElementType == OCTokenTypes.STATIC_KEYWORD) {
        context.setStatic(true);
      }
      else if (childElementType == OCTokenTypes.MUTABLE_CPP_KEYWORD) {
        context.setMutable(true);
      }
      else if (childElementType == OCTokenTypes.TYPEOF_KEYWORD || childElementType == OCTokenTypes.DECLTYPE_CPP_KEYWORD) {
        isDecltype = true;
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        typeBuilder.learn(childElementType, nodeText(child));
      }
      else if (OCElementTypes.EXPRESSIONS.contains(childElementType) && isDecltype) {
        typeBuilder.learnBaseType(createAutoType(child, (OCType)null, context));
      }
      else if (!isDecltype ||
               !(childElementType == OCTokenTypes.LPAR || childElementType == OCTokenTypes.RPAR)) {
        typeBuilder.learn(childElementType);
      }

      // Cleared after every child, including the first, so only a leading parenthesis is ever
      // skipped.
      first = false;
    }

    final OCType type = typeBuilder.getResult(paramTypes != null);
    return typeBuilder.createFunction(type, paramTypes, attributes, true, type.isConst());
  }

  /**
   * Handles struct, class, union and enum nodes, both definitions and plain references. The symbol
   * is created when the first body element arrives, so the name, qualifier, base clause and
   * template arguments must come before the body. Members are processed into the symbol's own
   * builder. If no body element appears, a member-less symbol is built after the loop. At the end
   * the caller's type builder learns either a named type (no body) or an OCStructType wrapping the
   * symbol (with body).
   */
  public void processStruct(T node, OCTypeBuilder typeBuilder, Processor<OCSymbol> builder, @NotNull DeclarationContext<T> context) {
    T baseClause = null;
    T templateArgumentList = null;
    OCStructSymbol symbol = null;

    String structName = null;
    OCQualifiedName qualifier = null;
    OCQualifiedNameWithArguments specialization = null;
    List<OCTypeArgument> templateArguments = null;
    OCSymbolKind structKind = OCSymbolKind.STRUCT;
    OCSymbolKind fieldKind = OCSymbolKind.STRUCT_FIELD;
    // Starts from the attributes collected on the context; attribute nodes inside the struct are
    // added to this list.
    List<String> attribs = context.getAttributes();

    boolean isScopedEnum = false;
    boolean isFinal = false;
    long offset = getComplexOffsetFromNode(node);
    final Object parent = context.getParent();
    final TextRange structAttrsRange = parent instanceof OCElement ? ((OCElement)parent).getTextRange() : null;
    // Stays null until a struct or class keyword sets the default, public for struct and private
    // for class. Visibility keywords in the body then change it for later members, while
    // baseVisibility keeps the keyword default for the base clause.
    OCVisibility visibility = null;
    OCVisibility baseVisibility = null;
    for (T child : getChildren(node)) {
      final IElementType childElementType = type(child);

      if (childElementType == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (childElementType == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (childElementType == OCTokenTypes.FINAL_CPP_KEYWORD) {
        isFinal = true;
      }
      else if (childElementType == OCTokenTypes.LBRACE ||
               childElementType == OCElementTypes.CPP_USING_STATEMENT ||
               childElementType == OCElementTypes.DECLARATION ||
               childElementType == OCElementTypes.FUNCTION_DECLARATION ||
               childElementType == OCElementTypes.FUNCTION_DEFINITION) {
        if (symbol == null) {
          // The base list is handed to the symbol empty and filled by processBaseClauses right
          // after construction.
          final List<Pair<OCType, OCVisibility>> bases = baseClause != null ? new ArrayList<>() : Collections.emptyList();
          final OCQualifiedName name = OCQualifiedName.interned(qualifier, structName);
          final List<OCTypeParameterSymbol> parameters;
          if (!context.getTemplateParameters().isEmpty()) {
            parameters = new ArrayList<>();
          }
          else {
            parameters = Collections.emptyList();
          }
          if (templateArgumentList != null) {
            templateArguments = new ArrayList<>();
          }
          // A non-null member list and map mark this symbol as a definition. Attributes start
          // empty and are added after the loop.
          symbol =
            new OCStructSymbol(project, myVirtualFile, offset, context.getParentSymbol(), name, Collections.emptyList(), structKind, bases,
                               parameters, templateArguments, new ArrayList<>(),
                               new MostlySingularMultiMap<>(), structAttrsRange, context.getVisibility(), false, isScopedEnum, isFinal);
          if (templateArgumentList != null) {
            // Specialization arguments are parsed in a context that has the new struct as its
            // parent symbol and is marked as inside template parameters.
            DeclarationContext subContext = new DeclarationContext(null, null, symbol, null, null);
            subContext.setInsideTemplateParams(true);
            processTemplateArgumentList(templateArgumentList, templateArguments, subContext);
          }
          processBaseClauses(baseClause, symbol, baseVisibility, bases, context);

          for (T t : context.getTemplateParameters()) {
            processTemplateParameterList(t, parameters, new DeclarationContext(null, null, symbol, null, null));
            ((ArrayList)parameters).trimToSize();
          }
        }

        // An opening brace only triggers creation of the symbol; it adds nothing itself.
        if (childElementType == OCTokenTypes.LBRACE) {

        }
        else if (childElementType == OCElementTypes.CPP_USING_STATEMENT) {
          DeclarationContext subContext = new DeclarationContext(null, null, symbol, visibility, null);
          processUsingStatement(child, symbol.getBuilder(), subContext);
        }
        else {
          final OCStructSymbol thisSymbol = symbol;
          final Processor<OCSymbol> nestedBuilder = symbol.getBuilder();
          final OCSymbolKind thisStructKind = structKind;
          final boolean isEnumClass = isScopedEnum;
          // An anonymous member is a struct-like type with no name whose declaration has no
          // declarators, such as an unnamed union inside a struct.
          final boolean isAnonymous = context.isDeclarationWithoutDeclarators && structName == null && structKind.isStructLike();
          final OCSymbolKind varKind = childElementType == OCElementTypes.FUNCTION_DEFINITION ? OCSymbolKind.FUNCTION_DECLARATION : fieldKind;
          // Members of an anonymous struct and constants of an unscoped enum get the struct's
          // parent symbol as their parent symbol, which places their names in the enclosing scope;
          // everything else gets the struct itself.
          DeclarationContext declarationContext = new DeclarationContext(varKind, context.getParent(),
                                                                         isAnonymous || (thisStructKind == OCSymbolKind.ENUM && !isEnumClass) ? symbol.getParent() : symbol,
                                                                         visibility, context.getLocalContext());
          processDeclaration(child, new Processor<OCSymbol>() {
            @Override
            public boolean process(OCSymbol symbol) {
              boolean putForwardDef = false;
              if (symbol instanceof OCDeclaratorSymbol) {
                OCDeclaratorSymbol var = (OCDeclaratorSymbol)symbol;
                // Constants of an unscoped enum and friend functions are also forwarded to the
                // outer builder, in addition to the struct's own builder.
                putForwardDef = !isEnumClass && thisStructKind == OCSymbolKind.ENUM && var.getKind() == OCSymbolKind.ENUM_CONST;
              }
              else if (symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isFriendFunction()) {
                putForwardDef = true;
              }
              nestedBuilder.process(symbol);
              // Members of an anonymous struct nested directly in another struct are forwarded
              // too, when the outer builder is not null.
              if (putForwardDef ||
                  (isAnonymous && thisSymbol.getParent() instanceof OCStructSymbol && builder != null)) {
                builder.process(symbol);
              }
              return true;
            }
          }, declarationContext);
        }
      }
      else if (childElementType == OCTokenTypes.STRUCT_KEYWORD || childElementType == OCTokenTypes.CLASS_KEYWORD) {
        // A struct or class keyword after enum marks the enum as scoped instead of changing the
        // kind, so this depends on enum coming first.
        if (structKind != OCSymbolKind.ENUM) {
          structKind = OCSymbolKind.STRUCT;
          if (visibility == null) {
            visibility = baseVisibility = (childElementType == OCTokenTypes.STRUCT_KEYWORD ? OCVisibility.PUBLIC : OCVisibility.PRIVATE);
          }
        }
        else { // enum class
          isScopedEnum = true;
        }
      }
      else if (childElementType == OCTokenTypes.ENUM_KEYWORD) {
        structKind = OCSymbolKind.ENUM;
        fieldKind = OCSymbolKind.ENUM_CONST;

      }
      else if (childElementType == OCTokenTypes.UNION_KEYWORD) {
        structKind = OCSymbolKind.UNION;
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        structName = nodeText(child);
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
      }
      else if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(childElementType)) {
        visibility = OCVisibility.getVisibilityFromElementType(childElementType);
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        // A qualified name is split into the struct's simple name and its qualifier. Template
        // arguments on the name make it a specialization, whose full name is used if no body
        // follows.
        OCQualifiedName name = processQualifiedName(child, (OCQualifiedName)null, context);
        structName = name.getName();
        offset = getComplexOffsetFromNode(child);
        qualifier = name.getQualifier();
        if (name instanceof OCQualifiedNameWithArguments) {
          specialization = (OCQualifiedNameWithArguments)name;
        }
      }
      else if (childElementType == OCElementTypes.CPP_BASE_CLAUSE_LIST) {
        baseClause = child;
      }
      else if (childElementType == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        templateArgumentList = child;
      }
      else if (childElementType == OCElementTypes.ATTRIBUTES) {
        if (attribs != null) {
          attribs.addAll(processAttributeList(child));
        } else {
          attribs = processAttributeList(child);
        }
      }
    }

    if (attribs == null) {
      attribs = Collections.emptyList();
    }

    // No body was seen: this is a forward declaration or a use of the type. The symbol has no
    // members and keeps the friend flag from the context.
    if (symbol == null) {
      final List<OCTypeParameterSymbol> parameters;
      if (!context.getTemplateParameters().isEmpty()) {
        parameters = new ArrayList<>();
      }
      else {
        parameters = Collections.emptyList();
      }
      final OCQualifiedName name = specialization != null ? specialization : OCQualifiedName.interned(qualifier, structName);
      final List<Pair<OCType, OCVisibility>> bases = baseClause != null ? new ArrayList<>() : Collections.emptyList();
      symbol = new OCStructSymbol(project, myVirtualFile, offset, context.getParentSymbol(), name, attribs, structKind,
                                  bases, parameters, templateArguments, null, null, structAttrsRange, context.getVisibility(), context.isFriend(),
                                  isScopedEnum, false);
      processBaseClauses(baseClause, symbol, baseVisibility, bases, context);

      for (T t : context.getTemplateParameters()) {
        processTemplateParameterList(t, parameters, new DeclarationContext(null, null, symbol, null, null));
        ((ArrayList)parameters).trimToSize();
      }
    }
    else {
      // For a definition, attributes collected from the struct node are added now, since the
      // symbol was built before they were all known.
      symbol.addAttributes(attribs);
    }


    // Without members, the builder learns a name made from the kind's lowercase name, a space and
    // the struct name, plus the qualifier and any specialization arguments.
    if (symbol.getMembers() == null) {
      typeBuilder.setLocalContext(context);
      typeBuilder.learn(OCTokenTypes.IDENTIFIER, structKind.getNameLowercase() + " " + structName);
      typeBuilder.learnNamespaceQualifier(qualifier);
      if (specialization != null) {
        typeBuilder.learnTypeArguments(specialization.getArguments());
      }
    }
    else {
      // With a body, the builder takes the struct symbol itself as its base type. Any const
      // already learned is removed from the builder and carried by the struct type instead.
      boolean isFlagConst = typeBuilder.eraseWasConst();
      typeBuilder.learnBaseType(new OCStructType(Collections.singletonList(symbol), null, isFlagConst));
    }

    // Unnamed structs are never emitted on their own; they are reachable only through the type or
    // typedef that uses them.
    if (structName != null && symbol != null && builder != null) {
      builder.process(symbol);
    }
  }


  /**
   * Each base named by a reference or type element becomes a type paired with a visibility. A
   * visibility keyword applies only to the next base and then falls back to baseVisibility. For
   * "class D : public A, B", A is public and B gets the class default, private.
   */
  private void processBaseClauses(T baseClause,
                                  OCStructSymbol parent,
                                  OCVisibility baseVisibility, List<Pair<OCType, OCVisibility>> bases, DeclarationContext<T> context) {
    if (baseClause != null) {
      OCVisibility subVisibility = baseVisibility;
      for (T subBaseClauseList : getChildren(baseClause)) {
        for (T subBaseClause : getChildren(subBaseClauseList)) {
          final IElementType subBaseClauseType = type(subBaseClause);
          if (subBaseClauseType == OCElementTypes.REFERENCE_ELEMENT || subBaseClauseType == OCElementTypes.TYPE_ELEMENT) {
            // Each base is built in a fresh context and builder whose parent symbol is the derived
            // struct and which is marked as a base clause.
            DeclarationContext subContext = new DeclarationContext(null, null, parent, null, context.getLocalContext());
            OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, subContext);
            subContext.setBaseClause(true);
            if (subBaseClauseType == OCElementTypes.TYPE_ELEMENT) {
              processTypeElement(subBaseClause, typeBuilder, builder, subContext);
            }
            else {
              processReference(subBaseClause, typeBuilder, subContext);
            }
            final OCType baseType = typeBuilder.getResult();
            bases.add(Pair.create(baseType, subVisibility));
            subVisibility = baseVisibility;
          }
          else if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(subBaseClauseType)) {
            subVisibility = OCVisibility.getVisibilityFromElementType(subBaseClauseType);
          }
        }
      }
      ((ArrayList)bases).trimToSize();
    }
  }


  /**
   * Builds a qualified name from a reference or qualifier node. A nested qualifier extends the
   * qualifier and recurses, a nested reference element returns its result at once, and template
   * arguments produce an OCQualifiedNameWithArguments instead of an interned name. After an
   * operator keyword, operator tokens and a type's canonical name are appended, so "operator"
   * followed by "+" gives "operator+".
   */
  private OCQualifiedName processQualifiedName(T qualifiedName, OCQualifiedName inputQualifier, @NotNull DeclarationContext context) {
    OCQualifiedName qualifier = inputQualifier;
    String name = null;
    List<OCTypeArgument> templateArgs = null;
    boolean nameIsOperator = false;
    for (T child : getChildren(qualifiedName)) {
      final IElementType childElementType = type(child);
      if (nameIsOperator) {
        if (OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(childElementType)) {
          name += nodeText(child);
        }
        else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
          // Types inside operator names are always parsed as C++, whatever the file's language
          // kind.
          final OCType type = processTypeElement(child, new OCTypeBuilder(OCLanguageKind.CPP, project, context), builder, context);
          name += " " + type.getCanonicalName();
        }
      }
      else if (childElementType == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (childElementType == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        // Any children after a nested reference element are ignored, because the method returns
        // here.
        return processQualifiedName(child, qualifier, context);
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        name = nodeText(child);
      }
      else if (childElementType == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        templateArgs = new ArrayList<>();
        processTemplateArgumentList(child, templateArgs, context);
      }
      else if (childElementType == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        nameIsOperator = true;
        name = nodeText(child);
      }
    }

    final OCQualifiedName t;
    if (templateArgs != null) {
      t = new OCQualifiedNameWithArguments(qualifier, name, templateArgs);
    }
    else {
      t = OCQualifiedName.interned(qualifier, name);
    }
    return t;
  }

  /**
   * Converts each type element into a type argument and each expression into an expression
   * argument; null types are skipped. Expressions that cannot be modelled still produce an
   * argument through the unknown-expression fallback.
   */
  private void processTemplateArgumentList(T typeSubArgumentList, @NotNull List<OCTypeArgument> templateArguments, @NotNull DeclarationContext context) {
    for (T typeArg : getChildren(typeSubArgumentList)) {
      if (type(typeArg) == OCElementTypes.TYPE_ELEMENT) {
        OCType argument = processTypeElement(typeArg, new OCTypeBuilder(OCLanguageKind.CPP, project, context), builder, context);
        if (argument != null) {
          templateArguments.add(argument);
        }
      }
      else if (OCElementTypes.EXPRESSIONS.contains(type(typeArg))) {
        templateArguments.add(new OCExpressionTypeArgument(getExpressionSymbol(typeArg, context)));
      }
    }
  }

  /**
   * Builds a template type parameter symbol from its identifier and an optional type element
   * child. The argument list is always empty, and the range comes from the context's parent when
   * that is a PSI element.
   */
  public OCTypeParameterTypeSymbol processTypeParameter(T templateTypeParameterDeclaration, @NotNull DeclarationContext context) {
    final long offset = getComplexOffsetFromNode(templateTypeParameterDeclaration);
    final List<OCTypeArgument> arguments = Collections.emptyList();
    String name = null;
    OCType type = null;
    for (T child : getChildren(templateTypeParameterDeclaration)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCTokenTypes.IDENTIFIER) {
        name = nodeText(child);
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
        type = processTypeElement(child, new OCTypeBuilder(myLanguageKind, project, context), builder, context);
      }
    }
    final TextRange parentRange = context.getParent() instanceof OCElement ? ((OCElement)context.getParent()).getTextRange() : null;
    return new OCTypeParameterTypeSymbol(project, myVirtualFile, offset, name, type, arguments, parentRange);
  }

  /**
   * Feeds a reference's tokens to the type builder, recursing into nested references and learning
   * template arguments. The qualifier is learned only after all children, so it always applies to
   * the final name.
   */
  private void processReference(T reference, OCTypeBuilder typeBuilder, @NotNull DeclarationContext context) {
    OCQualifiedName qualifier = null;
    for (T child : getChildren(reference)) {
      final IElementType childElementType = type(child);
      if (childElementType == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (childElementType == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (childElementType == OCTokenTypes.IDENTIFIER) {
        typeBuilder.learn(childElementType, nodeText(child));
      }
      else if (childElementType == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        List<OCTypeArgument> arguments = new ArrayList<>();
        processTemplateArgumentList(child, arguments, context);
        typeBuilder.learnTypeArguments(arguments);
      }
      else if (childElementType == OCElementTypes.REFERENCE_ELEMENT) {
        processReference(child, typeBuilder, context);
      }
      else {
        typeBuilder.learn(childElementType);
      }
    }
    typeBuilder.learnNamespaceQualifier(qualifier);
  }

  /**
   * Turns one declarator into a symbol. It works on a copy of the declaration's type builder so
   * that pointers, arrays and parameter lists of one declarator do not leak into the next: in "int
   * *a, b", b stays int. The result is an ivar, a variable, typedef or template value parameter,
   * or a function symbol, chosen from the context and the built type. Parameters are filled in
   * last and the result is then sent to the builder.
   */
  private void processDeclarator(@NotNull T declarator, @NotNull OCTypeBuilder parentBuilder, @NotNull Processor<OCSymbol> builder,
                                 @NotNull DeclarationContext<T> context) {
    OCTypeBuilder typeBuilder = parentBuilder;
    typeBuilder = typeBuilder.copy();
    long offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, declarator);
    String name = null;
    OCQualifiedName qualifier = null;
    List<T> paramsTokens = new ArrayList<>();
    List<String> attributes = context.getAttributes();
    Boolean isFuncPtr = null;
    boolean isDestructor = false;
    boolean isOperator = false;
    Boolean inOperatorName = null;
    boolean hasExpression = false;
    boolean inParameterList = false;
    boolean isPointer = false;
    boolean latentConst = false;
    boolean isFinal = false;

    OCType conversionOperatorType = null;

    // The initializer starts as the context's for-collection node, if any, and is replaced by an
    // explicit initializer found below.
    T initializer = context.getForCollection();
    T inlineType = null;
    for (T child : getChildren(declarator)) {
      final IElementType childElementType = type(child);

      // Not chained to the chain below, so a leading "::" still reaches the branches that follow.
      if (childElementType == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      if (childElementType == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (isOperator && !inParameterList &&
               (childElementType == OCTokenTypes.IDENTIFIER || OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(childElementType))) {

        if (inOperatorName == null && childElementType == OCTokenTypes.LPAR) {
          inOperatorName = Boolean.TRUE;
        }
        if (childElementType == OCTokenTypes.RPAR && !Boolean.TRUE.equals(inOperatorName)) {
          continue;
        }

        name = OCElementUtil.getOperatorName(name, childElementType, nodeText(child));
        if (childElementType == OCTokenTypes.RPAR) {
          inOperatorName = Boolean.FALSE;
        }
      }
      else if (isOperator && childElementType == OCElementTypes.TYPE_ELEMENT && !isPointer) {
        // conversion operator
        conversionOperatorType = processTypeElement(child, new OCTypeBuilder(OCLanguageKind.CPP, project, context), builder, context);
        // The conversion operator's name gets the type text appended, so "operator" with type bool
        // becomes "operator bool".
        name += " " + nodeText(child);
      }
      else if ((childElementType == OCTokenTypes.IDENTIFIER || childElementType == OCTokenTypes.OPERATOR_CPP_KEYWORD) && !inParameterList) {
        name = nodeText(child);
        offset = OCSymbolOffsetUtil.adjust(offset, OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child));
        isOperator = childElementType == OCTokenTypes.OPERATOR_CPP_KEYWORD;
        if (isFuncPtr == null) {
          isFuncPtr = false;
        }
      }
      else if (childElementType == OCTokenTypes.TILDE && !inParameterList) {
        isDestructor = true;
      }
      else if (childElementType == OCTokenTypes.DEREF) {
        isPointer = true;
      }
      else if (childElementType == OCElementTypes.PARAMETER_LIST) {
        inParameterList = true;
        if (context.myKRParamterList != null) {
          paramsTokens.add(context.myKRParamterList);
          context.myKRParamterList = null;
        }
        else {
          paramsTokens.add(child);
        }
      }
      else if (childElementType == OCElementTypes.ATTRIBUTES) {
        if (attributes != null) {
          attributes.addAll(processAttributeList(child));
        }
        else {
          attributes = processAttributeList(child);
        }
      }
      else if (childElementType == OCTokenTypes.BLOCK_KEYWORD) {
        context.setBlockModifiable(true);
      }
      else if (childElementType == OCTokenTypes.EQ) {
        // After "=", the next expression is taken as the initializer; a compound initializer
        // counts even without "=".
        hasExpression = true;
      }
      else if (OCElementTypes.EXPRESSIONS.contains(childElementType) &&
               (hasExpression || (childElementType == OCElementTypes.COMPOUND_INITIALIZER))) {
        hasExpression = true;
        initializer = child;
      }
      else if (childElementType == OCElementTypes.ARGUMENT_LIST) {
        for (T argument : getChildren(child)) {
          final IElementType argElementType = type(argument);
          if (OCElementTypes.EXPRESSIONS.contains(argElementType)) {
            if (!hasExpression) {
              hasExpression = true;
              initializer = argument;
            }
            else {
              initializer = null; // can't guess
            }
          }
        }
      }
      else if (childElementType == OCTokenTypes.CONST_KEYWORD) {
        // const is always remembered for the function type, but it is learned into the declared
        // type only outside a parameter list. A const after the parameter list therefore marks the
        // function, not its return type.
        latentConst = true;
        if (!inParameterList) {
          typeBuilder.learn(childElementType);
        }
      }
      else if (childElementType == OCElementTypes.LITERAL_EXPRESSION) {
        // A literal in a declarator is an array bound: "[10]" teaches the builder the length 10.
        Object value = getLiteralValue(child);
        if (value instanceof Number) {
          typeBuilder.learn(((Number)value).intValue());
        }
        else {
          typeBuilder.learn(-1); // array with unknown count
        }
      }
      else if (childElementType == OCElementTypes.CPP_QUALIFIED_POINTER) {
        // A qualified pointer can carry a class qualifier for member pointers. Inside parentheses
        // and before any name, it marks the declarator as a function pointer.
        for (T subChild : getChildren(child)) {
          if (type(subChild) == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
            typeBuilder.setPointerQualifier(processQualifiedName(subChild, (OCQualifiedName)null, context));
          }
        }

        if (typeBuilder.isInsideParentheses() && isFuncPtr == null) {
          isFuncPtr = true;
        }
        typeBuilder.learn(OCTokenTypes.MUL);
      }
      else if (childElementType == OCElementTypes.TYPE_ELEMENT) {
        // Kept aside and processed only in the function branch below, with the function symbol as
        // parent symbol.
        inlineType = child;
      }
      else if (childElementType == OCTokenTypes.DEFAULT_KEYWORD) {
        context.setDefault(true);
      }
      else if (childElementType == OCTokenTypes.DELETE_CPP_KEYWORD) {
        context.setDelete(true);
      }
      else if (childElementType == OCTokenTypes.FINAL_CPP_KEYWORD) {
        isFinal = true;
      }
      else {
        // Other function-pointer modifiers inside parentheses and before a name also mark a
        // function pointer; every token in this branch is then learned.
        if (OCTokenTypes.FUNCTION_PTR_MODIFIERS.contains(childElementType)) {
          if (typeBuilder.isInsideParentheses() && isFuncPtr == null) {
            isFuncPtr = true;
          }
        }
        typeBuilder.learn(childElementType);
      }
    }

    // One list per parameter list. They are passed to createFunction while still empty and are
    // filled by the final loop, after the result symbol exists so that parameters can take it as
    // their parent symbol.
    final List<ArrayList<OCType>> paramTypes = new ArrayList<>(paramsTokens.size());
    final List<ArrayList<OCDeclaratorSymbol>> params = new ArrayList<>(paramsTokens.size());
    final List<List<String>> paramAttributes = new ArrayList<>(paramsTokens.size());
    OCType type = typeBuilder.getResult(!paramsTokens.isEmpty());
    // For an array with an unknown bound and a brace initializer, the element count becomes the
    // bound: "int a[] = {1, 2, 3}" gives 3. A char array initialized with a string literal counts
    // the literal instead (see countArrayElements).
    if (initializer != null && type(initializer) == OCElementTypes.COMPOUND_INITIALIZER) {
      typeBuilder.updateArrayLength(countArrayElements(initializer, type.isPointerToChar())); // changes all arrays without counts
      type = typeBuilder.getResult(!paramsTokens.isEmpty());
    }
    // Wraps the type once per parameter list; only the last wrap is flagged as the final one.
    for (int i = 0; i < paramsTokens.size(); i++) {
      paramAttributes.add(new ArrayList<>());
      paramTypes.add(new ArrayList<>());
      params.add(new ArrayList<>());
      type = typeBuilder.createFunction(type, paramTypes.get(i), paramAttributes.get(i), i == paramsTokens.size() - 1, latentConst);
    }
    boolean valueInitializedOrArrayType = hasExpression | typeBuilder.wasNonArrayExpression();

    // For an auto declaration with an initializer, the type becomes an OCAutoType built from the
    // initializer expression.
    if (initializer != null && typeBuilder.wasAuto()) {
      type = createAutoType(initializer, type, context);
    }
    if (myImplicitBridgingOn) {
      if (attributes == null) attributes = Collections.singletonList("ImplicitBridging");
      else attributes.add("ImplicitBridging");
    }
    if (attributes == null) {
      attributes = Collections.emptyList();
    }
    // A typedef of an unnamed struct names the struct after the typedef. The parent builder learns
    // the named type so that later declarators in the same declaration share it, as in "typedef
    // struct {...} Foo, *PFoo".
    if (typeBuilder.isTypedef() && type instanceof OCStructType) {
      List<OCStructSymbol> structs = ((OCStructType)type).getStructs();
      if (structs.size() == 1) {
        OCStructSymbol struct = structs.get(0);
        if (struct.isUnnamed()) {
          type = new OCStructType(struct, name);
          parentBuilder.learnBaseType(type);
        }
        struct.addAttributes(attributes);
      }
    }
    // A tilde with no name following it does not make a destructor.
    if (isDestructor) {
      if (name == null) {
        isDestructor = false;
      }
      else {
        name = "~" + name;
      }
    }
    final OCSymbolKind expectedDeclaratorType = context.getDeclaratorType();
    OCSymbolWithParent result;
    final Object parent = context.getParent();
    // Friend declarations get NULL visibility whatever the context says.
    final OCVisibility visibility = context.isFriend() ? OCVisibility.NULL : context.getVisibility();
    OCSymbolWithQualifiedName contextSymbol = context.getParentSymbol();

    // A parameter declared with a function type is given a pointer to that function type.
    if (type instanceof OCFunctionType && context.getDeclaratorType() == OCSymbolKind.PARAMETER) {
      type = OCPointerType.to(type);
    }

    // Only ivar lists put a class symbol in the context's parent, so this is the ivar case.
    if (parent instanceof OCClassSymbol && visibility != null) {
      OCClassSymbol classSymbol = (OCClassSymbol)parent;
      result = new OCInstanceVariableSymbol(project, myVirtualFile, offset, name, attributes, classSymbol, type, visibility, null);
    }
    else {
      final OCQualifiedName qname = OCQualifiedName.interned(qualifier, name);
      final List<OCTypeParameterSymbol> typeParameters;

      if (!context.getTemplateParameters().isEmpty()) {
        typeParameters = new ArrayList<>();
      } else {
        typeParameters = Collections.emptyList();
      }

      // Function pointers, declarators without parameter lists, typedefs and any non-function type
      // all become declarators; everything else becomes a function symbol.
      if (Boolean.TRUE.equals(isFuncPtr) || paramsTokens.isEmpty() || typeBuilder.isTypedef() ||
          !(type instanceof OCFunctionType)) {
        OCSymbolKind kind = null;
        if (typeBuilder.isTypedef()) {
          kind = OCSymbolKind.TYPEDEF;
        }
        else if (expectedDeclaratorType != null) {
          // Only these expected kinds are kept as given. Other expected kinds, such as
          // FUNCTION_DECLARATION or GLOBAL_VARIABLE, fall to the default rule below.
          switch (expectedDeclaratorType) {
          case ENUM_CONST:
          case STRUCT_FIELD:
          case PARAMETER:
          case CATCH_EXCEPTION_VARIABLE:
          case GLOBAL_VARIABLE_PREDECLARATION:
          case TEMPLATE_VALUE_PARAMETER:
            kind = expectedDeclaratorType;
            break;
          }
        }
        // With a parent this is a local variable. At file level, "int x = 1;" has an initializer
        // and becomes GLOBAL_VARIABLE; without an initializer or array expression it becomes a
        // predeclaration.
        if (kind == null) {
          kind = parent != null ? OCSymbolKind.LOCAL_VARIABLE
                                : (valueInitializedOrArrayType ? OCSymbolKind.GLOBAL_VARIABLE : OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION);
        }
        final TextRange parentRange = parent instanceof OCElement ? ((OCElement)parent).getTextRange() : null;

        // Template parameter lists are parsed with the declaration's own context and fill the list
        // already held by the symbol.
        for (T t : context.getTemplateParameters()) {
          processTemplateParameterList(t, typeParameters, context);
          ((ArrayList)typeParameters).trimToSize();
        }
        final int flags = OCDeclaratorSymbol.Attributes.create(typeBuilder.isConst(),
                                                                context.isConstexpr(),
                                                                context.isMutable(),
                                                                context.isStatic(),
                                                                context.isExtern(),
                                                                context.isBlockModifiable(),
                                                                false,
                                                                valueInitializedOrArrayType);


        OCExpressionSymbol expressionSymbol = initializer != null ? processExpression(initializer, context) : null;
        if (context.isTemplateValueParameter()) {
          result = new OCTypeParameterValueSymbol(project, myVirtualFile, offset, contextSymbol, qname, expressionSymbol, Collections.emptyList(), type,
                                                  OCSymbolKind.TEMPLATE_VALUE_PARAMETER, typeBuilder.getArrayLengths(), typeParameters, flags, parentRange, visibility);
        }
        else {
          result = new OCDeclaratorSymbol(project, myVirtualFile, offset, contextSymbol, qname, attributes, type, kind,
                                          typeBuilder.getArrayLengths(), expressionSymbol, typeParameters, flags, parentRange, visibility);
        }

        if (!typeParameters.isEmpty()) {
          // For templated declarators the type is rewritten so that its references point at the
          // new symbol as parent.
          final OCType fixedType = type.accept(new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName)result));
          ((OCDeclaratorSymbol)result).setType(fixedType);
        }
      }
      else {
        OCType resulType;

        // Virtual together with an initializer marks the function as pure. Static and friend both
        // count as static here, and the template flag is set whenever template parameter lists are
        // present.
        final int flags = OCFunctionSymbol.Attributes.create(
          context.isVirtual(),
          context.isConstexpr(),
          context.isVirtual() && valueInitializedOrArrayType,
          context.isStatic() || context.isFriend(),
          context.isExplicit(),
          context.isDefault(),
          context.isDelete(),
          isOperator,
          conversionOperatorType != null,
          !context.getTemplateParameters().isEmpty(),
          context.isFriend(),
          isFinal
        );
        // constructors and destructors
        final boolean isConstructor = !(!isDestructor && (qualifier == null || name == null || !name.equals(qualifier.getName())) &&
                                        (!(contextSymbol instanceof OCStructSymbol) || name == null || !name.equals(contextSymbol.getName())) &&
                                        (!(contextSymbol instanceof OCStructSymbol) || !context.isDeclarationWithoutType || isOperator ||
                                         (conversionOperatorType != null)));

        // Inside a function definition, constructors become declarations and other functions keep
        // FUNCTION_DECLARATION; otherwise they are predeclarations.
        OCSymbolKind finalKind = isConstructor ?
                                 (expectedDeclaratorType == OCSymbolKind.FUNCTION_DECLARATION ? OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION
                                                                                              : OCSymbolKind.CPP_CONSTRUCTOR_PREDECLARATION)
                                               : (expectedDeclaratorType == OCSymbolKind.FUNCTION_DECLARATION ? expectedDeclaratorType
                                                                                                              : OCSymbolKind.FUNCTION_PREDECLARATION);

        final TextRange parentRange = parent instanceof OCElement ? ((OCElement)parent).getTextRange() : null;

        // A function whose PSI parent lies inside a callable becomes a local function symbol
        // carrying the parent's range.
        if (parent instanceof OCElement && PsiTreeUtil.getContextOfType((OCElement)parent, OCCallable.class) != null) {
          result = new OCLocalFunctionSymbol(project, myVirtualFile, offset, contextSymbol, qname, typeParameters, flags, attributes,
                                             (OCFunctionType)type,
                                             params.get(0), finalKind, parentRange);
        }
        else {
          result = new OCFunctionSymbol(project, myVirtualFile, offset, contextSymbol, qname, typeParameters, flags, attributes, (OCFunctionType)type,
                                        params.get(0), finalKind, visibility);
        }

        // Template parameters and any inline type are processed with the function as parent
        // symbol, and global references gathered during the declaration are repointed to it.
        final DeclarationContext subContext = new DeclarationContext(null, null, (OCSymbolWithQualifiedName)result, null, null);
        for (T t : context.getTemplateParameters()) {
          processTemplateParameterList(t, typeParameters, subContext);
          ((ArrayList)typeParameters).trimToSize();
        }
        typeBuilder.setLocalContext(subContext);
        for (OCSymbolReference newReference : context.getReferencesInDeclaration()) {
          if (newReference instanceof OCSymbolReference.GlobalReference) {
            ((OCSymbolReference.GlobalReference)newReference).setSymbolContext((OCSymbolWithQualifiedName)result);
          }
        }
        if (inlineType != null) {
          processTypeElement(inlineType, typeBuilder, builder, subContext);
        }

        // The return type is read again here because processing the inline type may have taught
        // the builder more. For templates it is also rewritten to point at the function, and so is
        // the qualifier.
        if (typeParameters.isEmpty()) {
          resulType = typeBuilder.getResult();
        } else {
          final OCTypeParentSymbolSetter setter = new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName)result);
          resulType = typeBuilder.getResult().accept(setter);
          if (conversionOperatorType != null) {
            conversionOperatorType = conversionOperatorType.accept(setter);
          }
          ((OCFunctionSymbol)result).setQualifier(setter.replaceQualifiedName(qualifier));
        }

        OCFunctionType funType = (OCFunctionType)typeBuilder.createFunction(resulType, paramTypes.get(0), paramAttributes.get(0), false, latentConst);

        // Constructor-like functions get a fixed return type: void for destructors, the struct
        // type for in-class constructors, and otherwise a reference type to the qualifier, which
        // is also recorded on the context.
        if (isConstructor) {
          if (isDestructor) {
            funType = new OCFunctionType(OCVoidType.instance(), paramTypes.get(0), paramAttributes.get(0));
          }
          else if ((contextSymbol instanceof OCStructSymbol) && (name != null && name.equals(contextSymbol.getName()))) {
            funType = new OCFunctionType(new OCStructType((OCStructSymbol)contextSymbol), paramTypes.get(0), paramAttributes.get(0));
          }
          else {
            final OCReferenceType referenceType = new OCReferenceType(qualifier, Collections.emptyList(), contextSymbol, null, false, false);
            context.addSymbolReference(referenceType.getReference());
            funType = new OCFunctionType(referenceType, paramTypes.get(0), paramAttributes.get(0));
          }
        }
        // A conversion operator returns its conversion type, and the latent const is kept on the
        // function type.
        if (conversionOperatorType != null) {
          funType = new OCFunctionType(conversionOperatorType, paramTypes.get(0), paramAttributes.get(0), latentConst);
        }

        ((OCFunctionSymbol)result).setType(funType);
      }
    }

    // The lists are paired in reverse: with parameter lists A then B in source order, index 0
    // receives B and index 1 receives A. Parameters take the result as parent symbol when it has a
    // qualified name, and otherwise the context's parent symbol.
    for (int i = 0; i < paramsTokens.size(); i++) {
      ArrayList<OCDeclaratorSymbol> paramsList = params.get(i);
      ArrayList<OCType> paramTypesList = paramTypes.get(i);
      List<String> paramsAttributesList = paramAttributes.get(i);
      DeclarationContext subContext = new DeclarationContext();
      subContext.myParentSymbol = result instanceof OCSymbolWithQualifiedName ? (OCSymbolWithQualifiedName)result : contextSymbol;
      processParameterList(paramsTokens.get(paramsTokens.size() - i - 1), paramsList, paramTypesList, subContext, paramsAttributesList);
      paramsList.trimToSize();
      paramTypesList.trimToSize();
    }
    // Emitted only after all parameter lists are filled.
    builder.process(result);
  }


  /**
   * Wraps an initializer expression as a deduced type. The PSI expression is attached only when
   * the node is a CompositeElement backed by an OCExpression; otherwise it is null and only the
   * expression symbol is used.
   */
  private OCAutoType createAutoType(T initializer, OCType type, @NotNull DeclarationContext<T> context) {
    OCExpression expression = null;
    if (initializer instanceof CompositeElement) {
      PsiElement element = ((CompositeElement)initializer).getPsi();
      if (element instanceof OCExpression) {
        expression = (OCExpression)element;
      }
    }
    return new OCAutoType(getExpressionSymbol(initializer, context), expression, type, false);
  }

  /**
   * Counts the expression children of an initializer list. In quiet mode, used for char arrays,
   * the first string literal ends the count at its text length minus one: "abc" with quotes is 5
   * characters long, giving 4.
   */
  private int countArrayElements(T initializerList, boolean quietly) {
    int count = 0;
    for (T child : getChildren(initializerList)) {
      final IElementType childElementType = type(child);
      if (quietly) {
        if (childElementType == OCElementTypes.LITERAL_EXPRESSION) {
          Iterator<T> iterator = getChildren(child).iterator();
          if (iterator.hasNext()) {
            T t = iterator.next();
            if (type(t) == OCTokenTypes.STRING_LITERAL) {
              return nodeText(t).length() - 1;
            }
          }
        }
      }
      if (OCElementTypes.EXPRESSIONS.contains(childElementType)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns a new mutable list, which callers append to. Each attribute's identifier is added by
   * itself, and parameters are added again as the identifier, "#" and the parameters' text, so
   * "aligned" followed by parameters yields both "aligned" and "aligned#" plus that text.
   */
  public List<String> processAttributeList(T attributes) {
    List<String> result = new ArrayList<>();
    for (T child : getChildren(attributes)) {
      if (type(child) == OCElementTypes.ATTRIBUTE) {
        String attribName = "";
        for (T t : getChildren(child)) {
          if (type(t) == OCTokenTypes.IDENTIFIER) {
            attribName = nodeText(t);
            result.add(attribName);
          }
          if (type(t) == OCElementTypes.ATTRIBUTE_PARAMETERS) {
            result.add(attribName + "#" + nodeText(t));
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the constant value of the first C or C++ literal token under the node, or null when
   * there is none.
   */
  private Object getLiteralValue(T child) {
    for (T literal : getChildren(child)) {
      final IElementType type = type(literal);
      if (OCTokenTypes.LITERALS.contains(type)) {
        return OCElementUtil.getConstValue(type, nodeText(literal), file, context);
      }
      if (OCTokenTypes.CPP_LITERALS.contains(type)) {
        return OCElementUtil.getConstValue(type, nodeText(literal), file, context);
      }
    }
    return null;
  }

  /**
   * Never returns null: expressions that processExpression cannot model become an
   * unknown-expression symbol holding their text.
   */
  @NotNull
  private OCExpressionSymbol getExpressionSymbol(@NotNull T child, @NotNull DeclarationContext context) {
    OCExpressionSymbol expressionSymbol = processExpression(child, context);
    if (expressionSymbol == null) {
      expressionSymbol = new OCUnknownExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child));
    }
    return expressionSymbol;
  }

  /**
   * Builds an expression symbol tree by node kind, recursing into operands. Returns null for
   * unsupported kinds, and for supported kinds whose required parts are missing or could not be
   * built.
   */
  @Nullable
  private OCExpressionSymbol processExpression(@NotNull T child, @NotNull DeclarationContext context) {
    final IElementType childElementType = type(child);
    if (childElementType == OCElementTypes.BINARY_EXPRESSION) {
      T leftChild = null;
      T rightChild = null;
      OCElementType type = null;
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        // The first expression child is the left operand; every later one overwrites the right
        // operand, so the last one wins.
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          if (leftChild == null) {
            leftChild = grandChild;
          }
          else {
            rightChild = grandChild;
          }
        }
        else if (OCTokenTypes.BINARY_OPERATIONS.contains(grandChildElementType)) {
          type = (OCElementType)grandChildElementType;
        }
      }

      OCExpressionSymbol left = leftChild != null ? processExpression(leftChild, context) : null;
      OCExpressionSymbol right = rightChild != null ? processExpression(rightChild, context) : null;
      if (type != null && left != null && right != null) {
        return new OCBinaryExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), type, left, right);
      }
    }
    else if (childElementType == OCElementTypes.UNARY_EXPRESSION) {
      T operand = null;
      OCElementType type = null;
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          if (operand == null) {
            operand = grandChild;
          }
        }
        else if (OCTokenTypes.UNARY_OPERATIONS.contains(grandChildElementType)) {
          type = (OCElementType)grandChildElementType;
        }
      }

      OCExpressionSymbol operandSymbol = operand != null ? processExpression(operand, context) : null;
      if (type != null && operandSymbol != null) {
        return new OCUnaryExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), type, operandSymbol);
      }
    }
    else if (childElementType == OCElementTypes.CONDITIONAL_EXPRESSION) {
      T condition = null;
      T thenBlock = null;
      T elseBlock = null;
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          if (condition == null) {
            condition = grandChild;
          }
          else if (thenBlock == null) {
            thenBlock = grandChild;
          }
          else {
            elseBlock = grandChild;
          }
        }
      }

      OCExpressionSymbol conditionSymbol = condition != null ? processExpression(condition, context) : null;
      OCExpressionSymbol thenBlockSymbol = thenBlock != null ? processExpression(thenBlock, context) : null;
      OCExpressionSymbol elseBlockSymbol = elseBlock != null ? processExpression(elseBlock, context) : null;
      if (conditionSymbol != null && thenBlockSymbol != null && elseBlockSymbol != null) {
        return new OCConditionalExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), conditionSymbol,
                                                 thenBlockSymbol, elseBlockSymbol);
      }
    }
    else if (childElementType == OCElementTypes.LITERAL_EXPRESSION) {
      final Object literal = getLiteralValue(child);
      if (literal != null) {
        // Only the node's first child is checked as the literal token.
        T operand = null;
        for (T grandChild : getChildren(child)) {
          operand = grandChild;
          break;
        }
        final IElementType operandType = type(operand);
        if (OCTokenTypes.LITERALS.contains(operandType) || OCTokenTypes.CPP_LITERALS.contains(operandType)) {
          return new OCLiteralExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), literal, operandType,
                                               nodeText(operand));
        }
      }
    }
    else if (childElementType == OCElementTypes.REFERENCE_EXPRESSION) {
      OCQualifiedName qName = processQualifiedName(child, (OCQualifiedName)null, context);
      // References are local when the context has a local context and global otherwise. Either way
      // they are recorded on the context, so a later function symbol can take them over.
      OCSymbolReference reference = context.getLocalContext() != null
                                    ? OCSymbolReference.getLocalReference(qName, context.getLocalContext())
                                    : OCSymbolReference.getGlobalReference(qName, context.getParentSymbol());
      context.addSymbolReference(reference);
      return new OCReferenceExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), reference);
    }
    else if (childElementType == OCElementTypes.QUALIFIED_EXPRESSION) {
      OCExpressionSymbol qualifier = null;
      String id = null;
      List<OCTypeArgument> templateArguments = Collections.emptyList();
      boolean isIndirect = false;
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          // The last expression child is the qualifier; a DEREF token in the accessor marks "->"
          // access.
          qualifier = processExpression(grandChild, context);
        }
        else if (grandChildElementType == OCTokenTypes.IDENTIFIER) {
          id = nodeText(grandChild);
        }
        else if (grandChildElementType == OCElementTypes.QUALIFIED_EXPRESSION_ACCESSOR) {
          for (T t3 : getChildren(grandChild)) {
            if (type(t3) == OCTokenTypes.DEREF) {
              isIndirect = true;
            }
          }
        }
        else if (grandChildElementType == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
          templateArguments = new ArrayList<>();
          processTemplateArgumentList(grandChild, templateArguments, context);
        }
      }

      if (qualifier != null && id != null) {
        return new OCQualifiedExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), qualifier,
                                               id, isIndirect, templateArguments);
      }
    }
    else if (childElementType == OCElementTypes.SIZEOF_EXPRESSION) {
      // Only the first expression or type child is used, and the method returns from inside the
      // loop.
      for (T operand : getChildren(child)) {
        final IElementType operandType = type(operand);
        if (OCElementTypes.EXPRESSIONS.contains(operandType)) {
          final OCExpressionSymbol operandSymbol = processExpression(operand, context);
          return operandSymbol != null ? new OCSizeofExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child),
                                                                      operandSymbol) : null;
        }
        else if (OCElementTypes.TYPE_ELEMENT == operandType) {
          // A null builder is passed, so struct definitions inside the type are not emitted, since
          // processStruct checks for a null builder.
          OCType type = processTypeElement(operand, new OCTypeBuilder(myLanguageKind, project, context), null, context);
          return new OCSizeofExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), type);
        }
      }
    }
    else if (childElementType == OCElementTypes.CALL_EXPRESSION) {
      OCExpressionSymbol function = null;
      List<OCExpressionSymbol> arguments = new ArrayList<>();
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          function = processExpression(grandChild, context);
        }
        else if (OCElementTypes.ARGUMENT_LIST == grandChildElementType) {
          for (T t2 : getChildren(grandChild)) {
            if (OCElementTypes.EXPRESSIONS.contains(type(t2))) {
              final OCExpressionSymbol expressionSymbol = processExpression(t2, context);
              // If any argument cannot be modelled, the whole call yields null.
              if (expressionSymbol != null) {
                arguments.add(expressionSymbol);
              }
              else {
                return null;
              }
            }
          }
        }
      }

      if (function != null) {
        final OCCallExpressionSymbol result =
          new OCCallExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), function,
                                     arguments);
        // The callee is linked back to the call symbol that contains it.
        if (function instanceof OCReferenceExpressionSymbol) {
          ((OCReferenceExpressionSymbol)function).setParent(result);
        }
        else if (function instanceof OCQualifiedExpressionSymbol) {
          ((OCQualifiedExpressionSymbol)function).setParent(result);
        }
        return result;
      }
    }
    else if (childElementType == OCElementTypes.PAREN_EXPRESSION) {
      for (T grandChild : getChildren(child)) {
        if (OCElementTypes.EXPRESSIONS.contains(type(grandChild))) {
          return processExpression(grandChild, context);
        }
      }
    }
    else if (childElementType == OCElementTypes.CAST_EXPRESSION) {
      OCExpressionSymbol operand = null;
      OCType castType = null;
      for (T t1 : getChildren(child)) {
        final IElementType grandChildElementType = type(t1);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          operand = processExpression(t1, context);
        }
        else if (OCElementTypes.TYPE_ELEMENT == grandChildElementType) {
          castType = processTypeElement(t1, new OCTypeBuilder(myLanguageKind, project, context), null, context);
        }
      }
      // A cast is built even when its operand could not be modelled; only the cast type is
      // required.
      if(castType != null) {
        return new OCCastExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), operand, castType);
      }
    }
    else if (childElementType == OCElementTypes.COMPOUND_INITIALIZER) {
      List<OCExpressionSymbol> list = new ArrayList<>();
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          list.add(getExpressionSymbol(grandChild, context));
        }
      }
      // Always yields a list; elements that cannot be modelled become unknown-expression symbols.
      return new OCInitializerListExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), list);
    }
    else if (childElementType == OCElementTypes.COMMA_EXPRESSION) {
      List<OCExpressionSymbol> list = new ArrayList<>();
      for (T grandChild : getChildren(child)) {
        final IElementType grandChildElementType = type(grandChild);
        if (OCElementTypes.EXPRESSIONS.contains(grandChildElementType)) {
          list.add(getExpressionSymbol(grandChild, context));
        }
      }
      // Only a comma expression with exactly two operands is modelled.
      if (list.size() == 2) {
        return new OCCommaExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), list.get(0), list.get(1));
      }
    }
    else if (childElementType == OCElementTypes.CPP_LAMBDA_EXPRESSION) {
      OCLambdaExpression lambda = null;
      if (child instanceof CompositeElement) {
        PsiElement element = ((CompositeElement)child).getPsi();
        if (element instanceof OCLambdaExpression) {
          lambda = (OCLambdaExpression)element;
        }
      }
      OCPointerType type = null;
      // Without PSI, the lambda gets a pointer to a function type built from its parameter list
      // and return type element, with an unknown return type if none is given.
      if (lambda == null) {
        List<OCType> params = Collections.emptyList();
        OCType returnType = OCUnknownType.INSTANCE;

        for (T grandChild : getChildren(child)) {
          final IElementType grandChildElementType = type(grandChild);
          if (grandChildElementType == OCElementTypes.PARAMETER_LIST) {
            params = new ArrayList<>();
            processParameterList(grandChild, null, params, context, null);
          }
          else if (grandChildElementType == OCElementTypes.TYPE_ELEMENT) {
            returnType = processTypeElement(grandChild, new OCTypeBuilder(myLanguageKind, project, context), null, context);
          }
        }
        type = OCPointerType.to(new OCFunctionType(returnType, params));
      }
      return new OCLambdaExpressionSymbol(project, myVirtualFile, getComplexOffsetFromNode(child), nodeText(child), lambda, type);
    }

    return null;
  }

  /**
   * Type parameters come from processTypeParameter. Value parameters go through processDeclaration
   * in a context flagged as a template value parameter, and only OCTypeParameterSymbol results are
   * kept.
   */
  private void processTemplateParameterList(T node,
                                            List<OCTypeParameterSymbol> parameters,
                                            @NotNull DeclarationContext context) {
    final DeclarationContext subContext = new DeclarationContext(null, null, context.getParentSymbol(), null, null);
    subContext.setTemplateValueParameter(true);

    for (T t : getChildren(node)) {
      if (type(t) == OCElementTypes.CPP_TYPE_PARAMETER_DECLARATION) {
        parameters.add(processTypeParameter(t, subContext));
      }
      else if (type(t) == OCElementTypes.PARAMETER_DECLARATION) {
        processDeclaration(t, new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol ocSymbol) {
            if (ocSymbol instanceof OCTypeParameterSymbol) {
              parameters.add((OCTypeParameterSymbol)ocSymbol);
            }
            return true;
          }
        }, subContext);
      }
    }
  }

  /**
   * Collects the type of every parameter declaration. Declarators and their encoded attributes are
   * kept only when a declarator list is given.
   */
  private void processParameterList(T parameterList, @Nullable List<OCDeclaratorSymbol> declarators, List<OCType> parameters,
                                    DeclarationContext context, @Nullable List<String> declaratorAttributes) {
    for (T child : getChildren(parameterList)) {
      if (type(child) == OCElementTypes.PARAMETER_DECLARATION) {
        processParameterDeclarationWithContext(child, context, new Processor<OCDeclaratorSymbol>() {
          @Override
          public boolean process(OCDeclaratorSymbol decl) {
            if (declarators != null) {
              declarators.add(decl);
              if (declaratorAttributes != null) {
                declaratorAttributes.add(decl.getEncodedAttributes());
              }
            }
            parameters.add(decl.getType());
            return true;
          }
        });
      }
    }
  }


  private void processParameterDeclaration(T node, final Processor<OCDeclaratorSymbol> builder) {
    processParameterDeclarationWithContext(node, new DeclarationContext(), builder);
  }

  /**
   * Parameters are parsed with kind PARAMETER, and only the parent symbol is taken from the given
   * context. Symbols that are not declarators, such as an inline struct, are filtered out.
   */
  private void processParameterDeclarationWithContext(T node, DeclarationContext context, final Processor<OCDeclaratorSymbol> builder) {
    DeclarationContext subContext = new DeclarationContext(OCSymbolKind.PARAMETER);
    subContext.myParentSymbol = context.myParentSymbol;
    processDeclaration(node, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol ocSymbol) {
        if (ocSymbol instanceof OCDeclaratorSymbol) {
          builder.process((OCDeclaratorSymbol)ocSymbol);
        }
        return true;
      }
    }, subContext);
  }

  /**
   * Joins the module's identifiers into a path, resolves it against the current file and emits an
   * include symbol spanning the statement, resolved or not.
   */
  public void processImportModuleStatement(final T child) {
    final OCModuleResolverHack pathBuilder = new OCModuleResolverHack();

    for (T moduleChild : getChildren(child)) {
      if (type(moduleChild) == OCTokenTypes.IDENTIFIER) {
        pathBuilder.learnNamePart(nodeText(moduleChild));
      }
    }

    final OCIncludeSymbol.IncludePath path = new OCIncludeSymbol.IncludePath(pathBuilder.getPathAndDispose(), true);
    final VirtualFile file1 = context.resolvePath(path, file);

    int startOffset = nodeStructure.getStartOffset(child);
    int endOffset = nodeStructure.getEndOffset(child);

    builder.process(
      new OCIncludeSymbol(project, myVirtualFile, startOffset, file1, path, true, false, endOffset));
    if (file1 == null && LOG_UNRESOLVED_SYMBOLS) {
      System.out.println("Can't resolve: " + path.getPath());
    }
  }

  /**
   * An import token marks the include as a system import and include_next sets next. Only the
   * first content token is handled, because the loop breaks after it.
   */
  public void processImportDirective(T child) {
    boolean next = false;
    boolean system = false;
    for (T grandChild : getChildren(child)) {
      if (type(grandChild) == OCTokenTypes.IMPORT_DIRECTIVE) {
        system = true;
      }
      else if (type(grandChild) == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE) {
        next = true;
      }
      else if (type(grandChild) == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT) {
        String includeText = nodeText(grandChild);
        final OCIncludeSymbol.IncludePath path = OCInclusionContext.extractPath(includeText);

        PsiFile file1 = file;
        IElementType elementType = nodeStructure.getTokenType(grandChild);
        // When the include content came from a macro, the macro name is resolved as a path. The
        // file found becomes the base for resolving the include, if it is valid.
        if (elementType instanceof OCMacroForeignLeafType) {
          String macro = ((OCMacroForeignLeafType)elementType).getMacroName();
          if (macro != null) {
            OCIncludeSymbol.IncludePath includePath = OCInclusionContext.extractPath(macro);
            VirtualFile macrofile = context.resolvePath(includePath, file);
            if (macrofile != null && macrofile.isValid()) {
              file1 = PsiManager.getInstance(((OCFile)file).getProject()).findFile(macrofile);
            }
          }
        }
        VirtualFile resolvedFile = next
                                   ? context.resolveNextImportedFile(includeText, file1)
                                   : context.resolveImportedFile(includeText, file1);

        int startOffset = nodeStructure.getStartOffset(child);
        int endOffset = nodeStructure.getEndOffset(child);

        OCIncludeSymbol includeSymbol =
          new OCIncludeSymbol(project, myVirtualFile, startOffset, resolvedFile, path, system, next, endOffset);
        builder.process(includeSymbol);

        if (resolvedFile == null && LOG_UNRESOLVED_SYMBOLS) {
          System.out.println("Can't resolve: " + includeText);
        }
        break;
      }
    }
  }


  /**
   * The first identifier, keyword or macro reference starts the directive content, which runs to
   * the directive's end. For macro-produced tokens the content is rebuilt from the nodes, with
   * each whitespace or comment node replaced by a single space. A definition is added to the
   * inclusion context and emitted; an undefinition removes the name and is emitted. Only that
   * first name is handled.
   */
  public void processDefineDirective(T child, boolean define) {
    final List<T> all = ContainerUtil.collect(getChildren(child).iterator());
    for (int i = 0; i < all.size(); i++) {
      T t = all.get(i);
      final IElementType type = type(t);
      if (type == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(type) || type == OCElementTypes.MACRO_REF) {
        int startOffset = nodeStructure.getStartOffset(t);
        String content;
        IElementType tokenType = nodeStructure.getTokenType(t);
        if (tokenType instanceof OCMacroForeignLeafType) {
          StringBuilder builder = new StringBuilder();
          for (int k = i; k < all.size(); k++) {
            T t1 = all.get(k);
            if (OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type(t1))) {
              builder.append(" ");
            }
            else {
              builder.append(nodeTextNoIntern(t1));
            }
          }
          content = builder.toString();
        }
        else {
          content = text.substring(startOffset, nodeStructure.getEndOffset(child));
        }
        if (define) {
          OCMacroSymbol symbol = OCMacroSymbol.parseFromDirectiveContent(content, (OCFile)file, startOffset);
          if (symbol != null) {
            context.define(symbol);
            builder.process(symbol);
          }
        }
        else {
          OCUndefMacroSymbol symbol =
            OCUndefMacroSymbol.parseFromDirectiveContent(content, (OCFile)file, nodeStructure.getStartOffset(t));
          if (symbol != null) {
            context.undef(symbol.getName());
            builder.process(symbol);
          }
        }
        break;
      }
    }
  }

  private void processPragmaOnce(T child) {
    for (T directiveChild : getChildren(child)) {
      final IElementType contentChild = type(directiveChild);
      if (contentChild instanceof OCPragmaOnceContentElementType) {
        String macro = OCInclusionContextUtil.pragmaOnceId(((OCPragmaOnceContentElementType)contentChild).getFile());
        builder.process(OCMacroSymbol.inclusionGuard(macro));
        break;
      }
    }
  }
}
