/*
 * Reports declaration and reference problems in C, C++ and Objective-C code as error and warning
 * annotations, most of them with quick fixes. checkDeclarator is the entry point for a declared
 * name. It first runs checkDuplicates, which compares the declaration's symbol with every symbol
 * resolved under the same name and passes overrides and shadowing to their own checks. It then
 * runs a fixed sequence of type, initializer, ARC, property and array-length checks, and several
 * of these end the sequence once they report. checkReferenceElement is the entry point for a use
 * of a name: it records usage, then checks implicit function declarations, missing tag keywords,
 * member visibility and static or instance access. The annotation helpers, registerQuickFix(es)
 * and the myCppChecker and myOperatorsChecker fields are inherited from OCAnnotator.
 */
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.daemon.clang.OCClangMessageFinder;
import com.jetbrains.cidr.lang.inspections.OCInspection;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCCallExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCCompoundInitializer;
import com.jetbrains.cidr.lang.psi.OCCppUsingStatement;
import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCInstanceVariablesList;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCLoopStatement;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCMethodSelectorPart;
import com.jetbrains.cidr.lang.psi.OCParameterDeclaration;
import com.jetbrains.cidr.lang.psi.OCParameterList;
import com.jetbrains.cidr.lang.psi.OCProperty;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCReferenceExpression;
import com.jetbrains.cidr.lang.psi.OCSizeofExpression;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.psi.OCStructLike;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.psi.OCSynthesizeProperty;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.psi.OCUnaryExpression;
import com.jetbrains.cidr.lang.quickfixes.OCAddInitializerIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCAddTypeModifierIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeARCAttributeIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeMethodStaticnessIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangePropertyAttributeIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCCreateFunctionPredeclarationIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCGenerateConstructorFix;
import com.jetbrains.cidr.lang.quickfixes.OCImportSymbolFix;
import com.jetbrains.cidr.lang.quickfixes.OCMoveDefinitionIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveDeclarationButInitializerIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveDeclarationIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveTypeModifierIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRenameSymbolIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCReuseDeclarationIntentionAction;
import com.jetbrains.cidr.lang.refactoring.OCNameSuggester;
import com.jetbrains.cidr.lang.resolve.OCResolveUtil;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolImpl;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCSymbolOffsetUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbolReference;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCInstanceVariableSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol.PropertyAttribute;
import com.jetbrains.cidr.lang.symbols.symtable.OCFileSymbols;
import com.jetbrains.cidr.lang.types.ARCAttribute;
import com.jetbrains.cidr.lang.types.OCArrayType;
import com.jetbrains.cidr.lang.types.OCBlockPointerType;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCEllipsisType;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.types.visitors.OCArrayToPointerChanger;
import com.jetbrains.cidr.lang.types.visitors.OCTypeEqualityAfterResolvingVisitor;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.cidr.lang.util.OCExpressionEvaluator;
import com.jetbrains.cidr.lang.util.OCParenthesesUtils;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceManager;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks declarations, references to variables, types and so on at daemon time.
 */
public class OCDeclaratorChecker extends OCAnnotator {
  /**
   * Checks the owner's own name and highlights only its name identifier. The symbol is later found
   * by source offset. Returns true when nothing was reported, which lets callers such as
   * checkDeclarator go on with their remaining checks.
   */
  public boolean checkDuplicates(PsiNameIdentifierOwner decl) {
    return checkDuplicates(decl.getName(), decl, Collections.singletonList(decl.getNameIdentifier()));
  }

  /**
   * Passes a null symbol, so the full overload looks for the candidate whose complex offset and
   * file match the declaration.
   */
  public boolean checkDuplicates(String name, final PsiElement declaration, final List<? extends PsiElement> highlightedElements) {
    return checkDuplicates(name, null, declaration, highlightedElements);
  }

  /**
   * Resolves every symbol visible under name from the declaration and compares the declaration's
   * own symbol with each other candidate. Returns false at the first candidate whose branch fills
   * annotations. Returns true when name is null, when the own symbol can't be found, when an
   * undef-macro symbol is met, or when no comparison reports. All annotations go on
   * highlightedElements, so the caller chooses whether the name or a wider range is marked.
   */
  public boolean checkDuplicates(String name,
                                 OCSymbol symbol,
                                 final PsiElement declaration,
                                 final List<? extends PsiElement> highlightedElements) {
    if (name == null) {
      return true;
    }

    final PsiFile file = declaration.getContainingFile();
    final List<OCSymbol> symbols = OCSymbolReference.getLocalReference(name, declaration).resolveToSymbols(false, false, file);
    // Sorts the list in place by descending complex offset, because the comparator puts s2 before
    // s1. With offsets 40 and 10, the symbol at 40 is visited first, so later declarations are
    // compared before earlier ones.
    Collections.sort(symbols, new Comparator<OCSymbol>() {
      @Override
      public int compare(OCSymbol s1, OCSymbol s2) {
        return OCSymbolOffsetUtil.compare(s2.getComplexOffset(), s1.getComplexOffset());
      }
    });

    // With no symbol from the caller, the first candidate at the declaration's virtual complex
    // offset in the same virtual file becomes the symbol. Both tests are needed because offsets
    // taken from different files can be equal.
    if (symbol == null) {
      for (OCSymbol s : symbols) {
        if (s.getComplexOffset() == OCSymbolOffsetUtil.getVirtualComplexOffset(declaration) &&
            Comparing.equal(s.getContainingFile(), declaration.getContainingFile().getVirtualFile())) {
          symbol = s;
          break;
        }
      }
    }

    // If nothing matches, there is nothing to compare against, and this counts as success.
    if (symbol == null) {
      return true;
    }

    final OCType symbolType = symbol.getType();

    for (OCSymbol s : symbols) {
      // Skips the symbol itself. A struct-like tag is never compared with an ordinary name of the
      // same spelling, such as struct S against a variable S.
      if (s.equals(symbol)) continue;
      if (s.getKind().isStructLike() != symbol.getKind().isStructLike()) continue;
      if (s.getKind() == OCSymbolKind.UNDEF_MACRO) {  // no checks after #undef MACRO
        return true;
      }

      // Both are reset for each candidate. annotations stays null unless a branch below reports,
      // and quickFixes is replaced only in the type-mismatch branch.
      List<Annotation> annotations = null;
      List<IntentionAction> quickFixes = Collections.emptyList();
      // Two declarator symbols whose scope ranges are equal and empty are skipped without any
      // check.
      if (s instanceof OCDeclaratorSymbol && symbol instanceof OCDeclaratorSymbol &&
          s.getScope() != null && s.getScope().isEmpty() &&
          symbol.getScope() != null && symbol.getScope().equals(s.getScope())) {
        continue;
      }

      // Duplicates fall into three cases: tags of different kinds, pairs for which
      // isForwardDeclaration holds on both sides, and all other pairs, which are compared by kind
      // and then by type.
      if (OCResolveUtil.isDuplicate(s, symbol)) {
        VirtualFile sourceFile = s.getContainingFile();
        String sourceFileText = "";
        // The other file's name is added only when the earlier declaration lives in a different
        // file. For a duplicate in the same file, sourceFileText stays empty and the messages
        // below leave out the location.
        if (sourceFile != null && !sourceFile.equals(declaration.getContainingFile().getVirtualFile())) {
          sourceFileText = " in '" + sourceFile.getName() + "'";
        }
        // Both are tags of different kinds, for example struct X followed by union X, which is
        // reported as an error.
        if (s.getKind().isStructLike() && symbol.getKind().isStructLike() && s.getKind() != symbol.getKind()) {
          String message = "Duplicate declaration of tag '"+OCSymbolImpl.getTagOfStructLike(symbol)+"' with different type";
          annotations = addErrorAnnotations(highlightedElements, OCInspections.DuplicateDeclarations.class,
                                            "err_use_with_wrong_tag", message);
        }
        else if (isForwardDeclaration(symbol) && isForwardDeclaration(s)) {
          // Handles typedef conflicts: two typedefs, or a typedef against a tag. The three empty
          // branches accept a pair if both typedefs resolve to the same canonical name, or if one
          // typedef's canonical resolved type name equals the other symbol's name. Every other
          // such pair is an error.
          boolean isTypedef = symbol.getKind() == OCSymbolKind.TYPEDEF;
          boolean otherIsTypedef = s.getKind() == OCSymbolKind.TYPEDEF;
          if (isTypedef && otherIsTypedef ||
              isTypedef && s.getKind().isStructLike() ||
              otherIsTypedef && symbol.getKind().isStructLike()) {
            if (isTypedef && otherIsTypedef &&
                symbol.getResolvedType().getCanonicalName(declaration).equals(s.getType().resolve(file).getCanonicalName(declaration))) {
              // no error
            }
            else if (isTypedef && symbol.getResolvedType().getCanonicalName(declaration).equals(s.getName())) {
              // no error
            }
            else if (otherIsTypedef && s.getResolvedType().getCanonicalName(declaration).equals(symbol.getName())) {
              // no error
            }
            else {
              annotations = addErrorAnnotations(highlightedElements, OCInspections.DuplicateDeclarations.class,
                                                "err_use_of_tag_name_without_tag",
                                                "Typedef redefinition with different types");
            }
          }
          else {
            // Struct symbols are named by their tag and all others by name and kind. A duplicated
            // category class gives a warning with no inspection class, and a macro gives a warning
            // under HidesUpperScope. Anything else is an error.
            String name2 = symbol instanceof OCStructSymbol ? "tag '"+OCSymbolImpl.getTagOfStructLike(symbol)+"'" : symbol.getNameWithKindLowercase();
            String message = "Duplicate declaration of " + name2 +
                             (!sourceFileText.isEmpty() ? "; previous one was" + sourceFileText : "");
            if (s instanceof OCClassSymbol && ((OCClassSymbol)s).getCategoryName() != null) {
              annotations = addWarningAnnotations(highlightedElements, null,
                                                  "warn_dup_category_def", message);
            } else if (s instanceof OCMacroSymbol) {
              annotations = addWarningAnnotations(highlightedElements, OCInspections.HidesUpperScope.class,
                                                  "err_redefinition", message);
            } else {
              annotations = addErrorAnnotations(highlightedElements, OCInspections.DuplicateDeclarations.class,
                                                "err_redefinition", message);
            }
          }
        }
        else {
          // The pair is not accepted by isForwardDeclaration on both sides, so the earlier
          // symbol's type is resolved in this file and compared with symbolType.
          OCType sType = s.getType().resolve(file);
          String declaration2 = String.format("all declarations of '%s'", symbol.getName());
          final OCResolveContext context = new OCResolveContext(symbol.getContainingOCFile());

          // This flag is false only when the earlier symbol is an extern array without a length
          // and the new type is an array, as in extern int a[]; followed by int a[10];. The flag
          // is passed as the second argument of the equality visitor.
          final boolean toDereferenceSymbol = !(sType instanceof OCArrayType && !((OCArrayType)sType).hasLength() &&
            symbolType instanceof OCArrayType && (s instanceof OCDeclaratorSymbol) && ((OCDeclaratorSymbol)s).isExtern());
          // The condition is an exclusive or: exactly one symbol of the pair is a class symbol, so
          // the same name was used for a class and for a different kind of symbol.
          if (!(s instanceof OCClassSymbol && symbol instanceof OCClassSymbol) &&
              !(!(s instanceof OCClassSymbol) && !(symbol instanceof OCClassSymbol)))
          {
            // redeclaration of @class XXX with different kind of symbol
            String message = symbol.getNameWithKindUppercase() +
                             " was redeclared with different kind of symbol, previous one was \"" +
                             s.getKindUppercase() + "\"" + sourceFileText;

            annotations = addErrorAnnotations(highlightedElements, OCInspections.DuplicateDeclarations.class,
                                              "err_redefinition_different_kind", message);
          } else if (!new OCTypeEqualityAfterResolvingVisitor(sType, false, context).equal(symbolType, toDereferenceSymbol))
          {
            String message = symbol.getNameWithKindUppercase() + " was redeclared with different type '" +
                             symbolType.getName(declaration) + "'; previous was '" +
                             sType.getName(declaration) + "'" + sourceFileText;

            annotations = addErrorAnnotations(highlightedElements, OCInspections.DuplicateDeclarations.class,
                                              "err_redefinition_different_type", message);
            // Type-change fixes are offered only when both symbols have qualified names. One fix
            // gives the new declaration the earlier type, the other gives it symbolType again, and
            // declaration2 labels both as applying to all declarations.
            if (symbol instanceof OCSymbolWithQualifiedName && s instanceof OCSymbolWithQualifiedName) {
              quickFixes = Arrays.<IntentionAction>asList(new OCChangeTypeIntentionAction(symbol, s.getType(), declaration2),
                                                          new OCChangeTypeIntentionAction(symbol, symbolType, declaration2));
            }
          }
        }
      }
      else if (!(symbol instanceof OCDeclaratorSymbol)) {
        // The symbols are not duplicates and the new one is not a declarator, so same-named
        // methods are checked as an override of the other method.
        if (declaration instanceof OCMethod && symbol instanceof OCMethodSymbol && s instanceof OCMethodSymbol) {
          checkOverridingMethod((OCMethod)declaration, (OCMethodSymbol)symbol, (OCMethodSymbol)s);
        }
        else if (symbol instanceof OCPropertySymbol && s instanceof OCPropertySymbol &&
                 (((OCPropertySymbol)symbol).getParent() != ((OCPropertySymbol)s).getParent()))
        {
          // Properties with different parent classes are checked as an override.
          // declaration.getParent() is cast to OCDeclaration, so the property name must sit
          // directly inside a declaration.
          checkOverridingProperty((OCDeclaration)declaration.getParent(), (OCPropertySymbol)symbol, (OCPropertySymbol)s);
        }
        else if (symbol instanceof OCPropertySymbol && s instanceof OCMethodSymbol &&
                 ((OCMethodSymbol)s).getGeneratedFromProperty() == null)
        {
          // A hand-declared method, one not generated from a property, shares its name with a
          // property. The property's class is searched under the method's name for the accessor
          // generated from this property. If one is found, the hand-written method is checked
          // against it as an override.
          final PsiElement sDecl = s.locateDefinition();
          final OCPropertySymbol property = (OCPropertySymbol)symbol;
          final CommonProcessors.FindFirstProcessor<OCMethodSymbol> p = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
            @Override
            protected boolean accept(OCMethodSymbol sym) {
              return sym.getGeneratedFromProperty() == property;
            }
          };
          ((OCClassSymbol)property.getParent()).processMembers(
            s.getName(),
            OCMethodSymbol.class,
            p
          );
          if (sDecl instanceof OCMethod && p.isFound()) {
            checkOverridingMethod((OCMethod)sDecl, (OCMethodSymbol)s, (OCMethodSymbol)p.getFoundValue());
          }
        }
        else if (symbol instanceof OCInstanceVariableSymbol && s instanceof OCInstanceVariableSymbol) {
          // Two instance variables are reported only when isClang4ImplicitIvar is false for the
          // earlier one, it belongs to a different class, and it is not private.
          OCInstanceVariableSymbol sI = (OCInstanceVariableSymbol)s;
          OCInstanceVariableSymbol symbolI = (OCInstanceVariableSymbol)symbol;
          if (!sI.isClang4ImplicitIvar(file) &&
              !sI.getParent().isSameClass(symbolI.getParent()) &&
              sI.getVisibility() != OCVisibility.PRIVATE)
          {
            String message = symbolI.getNameWithKindUppercase() +
                             " overrides " + sI.getNameWithKindLowercase() +
                             " in inherited " + sI.getParent().getNameWithKindLowercase();
            annotations = addErrorAnnotations(highlightedElements, OCInspections.HidesUpperScope.class,
                                              "err_duplicate_member", message);
          }
        }
      }
      else {
        // Both are declarators and they are not duplicates, so the only thing left to report is
        // one hiding the other.
        annotations = checkShadowing(highlightedElements, symbol, s, declaration);
      }

      // Fixes are attached after the branch, to whatever annotations were produced for this
      // candidate.
      for (IntentionAction quickFix : quickFixes) {
        registerQuickFixes(annotations, quickFix);
      }
      // A repeated local variable is offered reuse of the earlier declaration. Other kinds are
      // offered removal, either of the whole declaration or of everything except its initializer.
      if (symbol.getKind() == OCSymbolKind.LOCAL_VARIABLE) {
        registerQuickFixes(annotations, new OCReuseDeclarationIntentionAction(symbol, "Reuse previous declaration of " + s.getNameWithKindLowercase()));
      }
      else {
        registerQuickFixes(annotations, new OCRemoveDeclarationIntentionAction(symbol));
        registerQuickFixes(annotations, new OCRemoveDeclarationButInitializerIntentionAction(symbol));
      }
      // A parameter is never offered as the previous declaration to remove.
      if (s.getKind() != OCSymbolKind.PARAMETER) {
        registerQuickFixes(annotations, new OCRemoveDeclarationIntentionAction("previous declaration", s));
        registerQuickFixes(annotations, new OCRemoveDeclarationButInitializerIntentionAction("previous declaration", s));
      }
      // Ends the scan at the first candidate whose branch filled annotations. The override checks
      // report through their own calls and leave annotations null, so the scan goes on after them.
      if (annotations != null) return false;
    }

    return true;
  }

  /**
   * Returns true when the symbol is not a predeclaration, and for every method symbol. A
   * predeclared non-friend function or a predeclared declarator returns true only when its parent
   * is a struct symbol, such as a member declared inside a class. Other predeclarations that are
   * not declarator symbols return false.
   */
  private static boolean isForwardDeclaration(final OCSymbol symbol) {
    if (!symbol.isPredeclaration()) {
      return true;
    }
    if (symbol instanceof OCMethodSymbol) {
      return true;
    }
    if (!(symbol instanceof OCFunctionSymbol) || ((OCFunctionSymbol)symbol).isFriendFunction()) {
      if (!(symbol instanceof OCDeclaratorSymbol)) {
        return false;
      }
    }

    if (((OCSymbolWithQualifiedName)symbol).getParent() instanceof OCStructSymbol) {
      return true;
    }
    return false;
  }

  /**
   * Returns the warnings created because symbol hides s, or null when no rule applies. The rename
   * fix is registered on that result in either case.
   */
  @Nullable
  private List<Annotation> checkShadowing(List<? extends PsiElement> highlightedElements,
                                          OCSymbol symbol,
                                          OCSymbol s,
                                          PsiElement declaration) {
    List<Annotation> annotations = null;
    // A declarator other than a struct field hides a declarator s when s's scope range contains
    // its own. For example, a local in a block spanning 20..40, inside an outer local's range
    // 0..100, is reported.
    if (s instanceof OCDeclaratorSymbol && symbol.getKind() != OCSymbolKind.STRUCT_FIELD) {
      TextRange symbolScope = symbol.getScope();
      TextRange sScope = s.getScope();
      // If either scope is null, the containment test is skipped and nothing is reported.
      if (symbolScope != null && sScope != null) {
        if (sScope.contains(symbolScope)) {
          String message = symbol.getNameWithKindUppercase() + " hides previous declaration in the upper scope";
          annotations = addWarningAnnotations(highlightedElements, OCInspections.HidesUpperScope.class, "warn_decl_shadow", message);
        }
      }
    }
    else if (s instanceof OCInstanceVariableSymbol) {
      // An ivar can only be hidden inside an instance method whose parent is an implementation
      // symbol. Outside methods, in class methods and in non-implementation parents, null is
      // returned.
      final OCInstanceVariableSymbol ivar = (OCInstanceVariableSymbol)s;

      OCMethod method = PsiTreeUtil.getContextOfType(declaration, OCMethod.class);
      if (method == null) return null;
      OCMethodSymbol methodSymbol = method.getSymbol();
      if (methodSymbol == null || methodSymbol.isStatic() || !(methodSymbol.getParent() instanceof OCImplementationSymbol)) return null;

      OCClassSymbol enclosingClass = methodSymbol.getParent();
      OCClassSymbol definingClass = ivar.getParent();

      String suffix = "";
      // An ivar from another class names that class in the message, and a private one from another
      // class is not reported at all.
      if (!enclosingClass.isSameSymbol(definingClass)) {
        suffix = " declared in " + definingClass.getNameWithKindLowercase();
        if (ivar.getVisibility() == OCVisibility.PRIVATE) return null;
      }

      String message = symbol.getNameWithKindUppercase() +
                       " hides the " + s.getKind().getNameLowercase() +
                       " with the same name" + suffix;

      annotations = addWarningAnnotations(highlightedElements, OCInspections.HidesClassScope.class, "warn_ivar_use_hidden", message);
    }

    registerQuickFixes(annotations, new OCRenameSymbolIntentionAction(symbol));

    return annotations;
  }

  /**
   * Reports return-type and parameter-type mismatches between a method and the method it
   * overrides, or the property accessor it redeclares. The return type element and the parameter
   * type elements of declaration are marked. The pair is skipped when overridden is symbol's
   * associated symbol, or when one method is static and the other is not.
   */
  private void checkOverridingMethod(OCMethod declaration,
                                     OCMethodSymbol symbol,
                                     OCMethodSymbol overridden) {
    if (overridden.equals(symbol.getAssociatedSymbol())) return;
    if (symbol.isStatic() != overridden.isStatic()) return;

    // When overridden was generated from a property, the messages mention the property's type
    // instead of a base method. sourceOfOverridden names the other class only when the two parents
    // differ.
    OCPropertySymbol propertySymbol = overridden.getGeneratedFromProperty();
    String sourceOfOverridden = "";
    if (!Comparing.equal(symbol.getParent(), overridden.getParent())) {
      sourceOfOverridden = "; " + (propertySymbol != null ? "property" : "base method") +
                           " was declared in " + overridden.getParent().getNameWithKindLowercase();
    }

    String annotationKey = "warn_non_covariant_overriding_ret_types";
    OCType retType = symbol.getReturnType();
    OCType oRetType = overridden.getReturnType();
    // Return types must be covariant: the base return type must be a supertype of the new one. A
    // base returning a pointer to class A and an override returning a pointer to A's subclass
    // passes, and the reverse is reported.
    if (!oRetType.isSuperType(retType, declaration)) {
      // A getter name gets a message about the property type, with fixes that retype either the
      // method or the property. A setter name must return void. Any other method gets a
      // base/override message, with fixes that retype either method.
      if (propertySymbol != null && OCNameSuggester.isObjCGetter(symbol.getName())) {
        String message = "Return type (" + retType.getName(declaration) + ") of getter method for " +
                         propertySymbol.getNameWithKindLowercase() + " doesn't match the type (" +
                         propertySymbol.getType().getName(declaration) + ") of property" +
                         sourceOfOverridden;

        Annotation annotation =
          addWarningAnnotation(declaration.getReturnTypeElement(), OCInspections.AssociatedTypeMismatch.class, annotationKey, message);
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, propertySymbol.getType()));
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(propertySymbol, retType));
      }
      else if (propertySymbol != null && OCNameSuggester.isObjCSetter(symbol.getName())) {
        Annotation annotation =
          addWarningAnnotation(declaration.getReturnTypeElement(), OCInspections.AssociatedTypeMismatch.class, annotationKey,
                               "Return type of setter method must be 'void'");
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, OCVoidType.instance()));
      }
      else {
        String message = "Return type (" + retType.getName(declaration) +
                         ") of overridden method doesn't match the return type (" +
                         oRetType.getName(declaration) + ") of base method";

        Annotation annotation =
          addWarningAnnotation(declaration.getReturnTypeElement(), OCInspections.OverriddenTypeMismatch.class, annotationKey,
                               message);
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, oRetType,
                                                                     "overridden " + symbol.getNameWithKindLowercase()));
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(overridden, retType,
                                                                     "base " + overridden.getNameWithKindLowercase()));
      }
    }


    // Parameters are compared by position. overridden.getSelectors() and
    // declaration.getParameters() use the same index i, so both need at least as many parts as
    // symbol has.
    for (int i = 0; i < symbol.getSelectors().size(); i++) {
      OCMethodSymbol.SelectorPartSymbol selector1 = symbol.getSelectors().get(i);
      OCMethodSymbol.SelectorPartSymbol selector2 = overridden.getSelectors().get(i);

      OCDeclaratorSymbol parameter = selector1.getParameter();
      OCDeclaratorSymbol oParameter = selector2.getParameter();
      // A selector part without a parameter on either side is skipped.
      if (parameter == null || oParameter == null) continue;

      OCType type = parameter.getType();
      OCType oType = oParameter.getType();

      // Parameter types must be contravariant: the new parameter type must be a supertype of the
      // overridden parameter type.
      annotationKey = "warn_non_contravariant_overriding_param_types";
      if (!type.isSuperType(oType, declaration)) {
        OCTypeElement typeElement = ((OCMethodSelectorPart)declaration.getParameters().get(i)).getTypeElement();

        // When the method comes from a property, every parameter mismatch is described as a setter
        // mismatch against the property's type.
        if (propertySymbol != null) {
          String message = "Parameter type (" + type.getName(declaration) + ") of setter method for " +
                           propertySymbol.getNameWithKindLowercase() + " doesn't match the type (" +
                           propertySymbol.getType().getName(declaration) + ") of property" + sourceOfOverridden;
          Annotation annotation = addWarningAnnotation(typeElement, OCInspections.AssociatedTypeMismatch.class, annotationKey, message);
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(parameter, propertySymbol.getType()));
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(propertySymbol, type));
        }
        else {
          String message = "Parameter type (" + type.getName(declaration) +
                           ") of overridden method doesn't match the parameter type (" +
                           oType.getName(declaration) + ") of base method";

          Annotation annotation =
            addWarningAnnotation(typeElement, OCInspections.OverriddenTypeMismatch.class, annotationKey, message);
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(parameter, oType,
                                                                       "overridden " + parameter.getNameWithKindLowercase()));
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(oParameter, type,
                                                                       "base " + oParameter.getNameWithKindLowercase()));
        }
      }
    }
  }

  /**
   * Compares an overriding property with its base property. Their types go through
   * checkPropertyTypesCompatible first. Then three attribute groups are checked: atomicity,
   * read/write access and ownership semantics.
   */
  private void checkOverridingProperty(OCDeclaration declaration, OCPropertySymbol property, OCPropertySymbol other) {
    OCType type = property.getResolvedType();
    OCType oType = other.getResolvedType();

    checkPropertyTypesCompatible(
      other, "base property",
      property, "overridden property",
      declaration.getTypeElement(),
      OCInspections.OverriddenTypeMismatch.class);

    OCPropertySymbol.PropertyAttribute[] attributesToCheck = {PropertyAttribute.ATOMIC, PropertyAttribute.READWRITE, PropertyAttribute.STRONG};

    OCClassSymbol parent = property.getParent();
    OCClassSymbol oParent = other.getParent();

    // The parent is cast to OCProperty, so declaration must lie directly inside a property
    // element. Its attribute list is preferred as the highlight target when it exists.
    PsiElement placeToReport = declaration.getParent(); // property list
    if(((OCProperty)placeToReport).getPropertyAttributesList() != null) {
      placeToReport = ((OCProperty)placeToReport).getPropertyAttributesList();
    }

    Annotation annotation = null;
    for (PropertyAttribute propertyAttribute : attributesToCheck) {
      String annotationKey;
      String message;
      // getAttributeOfGroup returns each side's effective attribute in the group for its resolved
      // type, so an unwritten default is compared too. The default fixes swap one side's attribute
      // for the other's.
      PropertyAttribute pa_property = property.getAttributeOfGroup(propertyAttribute, type, declaration);
      PropertyAttribute pa_other = other.getAttributeOfGroup(propertyAttribute, oType, declaration);
      boolean shouldAttachAttribute = false;
      boolean isError = false;
      annotationKey = "err_objc_property_attr_mutually_exclusive";
      message = "Overridden property is " + pa_property.toString().toLowerCase()
                       +"; the base property is "
                       +pa_other.toString().toLowerCase();
      List<IntentionAction> quickFixes = Arrays.<IntentionAction>asList(
        new OCChangePropertyAttributeIntentionAction(property, pa_property, pa_other, null, "overridden property"), 
        new OCChangePropertyAttributeIntentionAction(other, pa_other, pa_property, null, "base property"));
      // Atomicity must match exactly, otherwise a warning is produced.
      if (propertyAttribute == PropertyAttribute.ATOMIC) {
        shouldAttachAttribute = (pa_property != pa_other);
      } else if (propertyAttribute == PropertyAttribute.READWRITE) {
        // A category with an empty name redeclares a property of the uncategorized class of the
        // same name. The base declaration must be readonly and the redeclaration readwrite. Either
        // violation is an error with a single fix, and a valid pair reports nothing.
        if ("".equals(parent.getCategoryName()) && oParent.getCategoryName() == null && parent.getName().equals(oParent.getName())) {
          if (!other.isReadonly()) {
            quickFixes = Arrays.<IntentionAction>asList(
              new OCChangePropertyAttributeIntentionAction(other, PropertyAttribute.READWRITE, PropertyAttribute.READONLY, null, "base property"));
            message = "Overridden properties must be 'readonly' in the interface";
            annotationKey = "err_use_continuation_class_redeclaration_readwrite";
            isError = true;
            shouldAttachAttribute = true;
          }
          else if (property.isReadonly()) {
            quickFixes =
              Arrays.<IntentionAction>asList(new OCChangePropertyAttributeIntentionAction(property, PropertyAttribute.READONLY, PropertyAttribute.READWRITE, null, "category property"));
            message = "Overridden properties must be 'readwrite' in the private category";
            isError = true;
            shouldAttachAttribute = true;
          }
        }
        else {
          // In every other parent pairing, only a readonly override of a readwrite base is
          // reported, as a warning.
          shouldAttachAttribute = property.isReadonly() && !other.isReadonly();
        }
      }
      else if (propertyAttribute == PropertyAttribute.STRONG) {
        // Ownership attributes conflict only when their semantics groups differ, so two attributes
        // from the same group pass.
        shouldAttachAttribute = (pa_property.getSemanticsGroup() != pa_other.getSemanticsGroup());
      }
      // annotation keeps the last annotation created across the three groups. The removal fix
      // after the loop is attached only to that one.
      if (shouldAttachAttribute) {
        if (isError) {
          annotation = addErrorAnnotation(placeToReport, OCInspections.OverriddenAttributeMismatch.class, annotationKey, message);
        }
        else {
          annotation =
            addWarningAnnotation(placeToReport, OCInspections.OverriddenAttributeMismatch.class, annotationKey, message);
        }

        for (IntentionAction quickFix : quickFixes) {
          registerQuickFix(annotation, quickFix);
        }
      }
    }
    if (annotation != null) {
      registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction("overridden part", property));
    }
  }

  /**
   * Runs the per-declaration checks in order. A duplicate, a bad self/super name, an incomplete
   * struct, an unknown type, a non-instantiable type or a failed ARC check ends the checks that
   * follow. foundType is the declared type before resolving. A null declarator skips the
   * initializer, loop and array checks.
   */
  public void checkDeclarator(@Nullable OCType foundType, @NotNull final PsiNameIdentifierOwner element, @Nullable OCDeclarator declarator, final OCSymbol symbol) {
    String name = element.getName();
    if (!checkDuplicates(element)) return;

    // Outside a block expression, a name for which getSelfSuperToken finds a token is an error. It
    // is offered removal fixes and ends the checks.
    if (PsiTreeUtil.getParentOfType(element, OCBlockExpression.class) == null) {
      if (OCElementUtil.getSelfSuperToken(name, element, new OCResolveContext(element)) != null) {
        PsiNameIdentifierOwner owner = element;
        Annotation annotation =
          addErrorAnnotation(owner, "err_redefinition_different_type", "Can't create a variable with name '" + name + "' inside the method");

        registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction(symbol));
        registerQuickFix(annotation, new OCRemoveDeclarationButInitializerIntentionAction(symbol));

        return;
      }
    }

    if (foundType == null || symbol == null) {
      return;
    }

    OCFile file = (OCFile) element.getContainingFile();

    // owner is the declarator's parent declaration. It is non-null whenever declarator is, which
    // the loop-statement test below relies on.
    PsiElement owner = declarator != null ? declarator.getParent() : null;

    OCType type = foundType.resolve(file);

    // An incomplete struct type that was reported ends the checks here. An unknown type also ends
    // them, so none of the later checks see unresolved types.
    if (checkIncompleteStructType(type, declarator, symbol)) {
      return;
    }

    if (type.isUnknown()) {
      return;
    }

    // Reference types and C++ const types need an initializer unless the variable is extern,
    // already has initializers, or is declared directly in a loop statement (owner's grandparent),
    // such as the variable of a range-based for.
    if (declarator != null &&
        requiresInitializer(type, file) &&
        !(symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)symbol).isExtern()) &&
        declarator.getInitializers().isEmpty() &&
        !(owner.getParent().getParent() instanceof OCLoopStatement)) {
      String message;
      switch (symbol.getKind()) {
        case GLOBAL_VARIABLE_PREDECLARATION:
        case GLOBAL_VARIABLE:
        case LOCAL_VARIABLE:
          // The message says reference or const, based on the type. A struct type can also be
          // satisfied by a default constructor, and a fix can generate one.
          message = "Declaration of " + (type instanceof OCCppReferenceType ? "reference" : "const") +
                    " variable requires an initializer";
          if (type instanceof OCStructType) {
            message = message + " or an explicit default constructor";
          }
          final Annotation annotation = addErrorAnnotation(element, "err_reference_var_requires_init", message);
          registerQuickFix(annotation, new OCAddInitializerIntentionAction(declarator, symbol));
          if (type instanceof OCStructType) {
            registerQuickFix(annotation, new OCGenerateConstructorFix(((OCStructType)type).getSymbol(), false));
          }
          break;

        // For instance variables, only reference types are reported here, with a fix that changes
        // the type to the referenced type. Const ivars pass.
        case INSTANCE_VARIABLE:
          if (type instanceof OCCppReferenceType) {
            Annotation ivarAnnotation = addErrorAnnotation(element, "err_ivar_reference_type", "Instance variables can't have reference type");
            registerQuickFix(ivarAnnotation, new OCChangeTypeIntentionAction(symbol, ((OCCppReferenceType)type).getRefType()));
          }
          break;

        default:
          break;
      }
    }

    // In non-C++ function definitions that have a body, an unnamed parameter is an error. An
    // ellipsis and a lone void parameter are the exceptions. Declarations without a body and C++
    // files are not checked.
    if (!file.isCpp() && element.getNameIdentifier() == null &&
        element.getParent() instanceof OCParameterDeclaration && element.getParent().getParent() instanceof OCParameterList) {
      OCParameterList parameterList = (OCParameterList) element.getParent().getParent();
      PsiElement parentParent = parameterList.getParent().getParent();
      if (parentParent instanceof OCFunctionDefinition) {
        OCFunctionDefinition functionDefinition = (OCFunctionDefinition) parentParent;
        if (functionDefinition.getBody() != null) {
          if (!(type instanceof OCEllipsisType)) {
            if (type instanceof OCVoidType && parameterList.getParameterDeclarations().size() == 1) {
              // alone "(void)" is allowed
            }
            else {
              addErrorAnnotation(element.getParent(), "err_parameter_name_omitted", "Parameter name is omitted");
            }
          }
        }
      }
    }

    // A non-function type must be instantiable. For a function type, the non-void return type is
    // checked instead, anchored on the definition's return type element or else on the name.
    if (!(type instanceof OCFunctionType)) {
      if (!checkInstanceable(type, element.getNameIdentifier(), symbol, false)) {
        return;
      }
    } else {
      OCType returnType = ((OCFunctionType) type).getReturnType();
      final PsiElement returnTypeAnchor = element.getParent() instanceof OCFunctionDefinition ?
          ((OCFunctionDefinition) element.getParent()).getReturnTypeElement() : element.getNameIdentifier();
      if (!returnType.isVoid() && !checkInstanceable(returnType, returnTypeAnchor, symbol, true)) {
        return;
      }
    }

    checkSameSymbolsDeclarations(element, symbol, file);

    if (file.isCpp() && owner instanceof OCFunctionDeclaration && symbol instanceof OCFunctionSymbol) {
      myCppChecker.checkCppFunction((OCFunctionDeclaration) owner, (OCFunctionSymbol) symbol);
    }

    // A failing ARC check has already reported, and it ends the remaining checks.
    if (!checkArcOwnership(type, element, symbol, file)) return;

    if (symbol instanceof OCPropertySymbol) {
      checkPropertyAttributes(element, (OCPropertySymbol)symbol);
    }
    else if (symbol instanceof OCInstanceVariableSymbol){
      OCInstanceVariableSymbol ivar = (OCInstanceVariableSymbol)symbol;
      final OCPropertySymbol variableProperty = ivar.getAssociatedProperty();
      if (variableProperty != null) {
        // Ivar and property types are compared only when autosynthesis isn't supported or some
        // accessor of the property is still unimplemented.
        if (!OCCompilerHelper.supportsAutosynthesis(file) ||
            !variableProperty.hasAllAccessorsImplemented(false)) {
          checkPropertyTypesCompatible(variableProperty, OCSymbolKind.PROPERTY.getNameLowercase(),
                                       ivar, OCSymbolKind.INSTANCE_VARIABLE.getNameLowercase(), element,
                                       OCInspections.PropertyAndIvarTypeMismatch.class);
        }
      }

      if (OCCompilerHelper.isArcEnabled(file)) {
        checkIvarArcAttribute(element, ivar, ivar.getARCAttribute(file), variableProperty);
      }
    }

    // Without a declarator there are no array lengths and no initializers to check.
    if (declarator == null) return;

    // typecheck array expressions
    checkArrayLengths(declarator);

    OCExpression initializer = declarator.getInitializer();
    // checkInitializer returns true when its checks passed. Only then, or when there is no
    // initializer, is the C++ constructor resolved through the declarator's reference and its call
    // checked. Parameters and catch variables are excluded from this.
    if (initializer == null || checkInitializer(declarator, symbol, type, element, null)) {
      PsiReference reference = declarator.getReference();
      OCSymbol constructorSymbol = null;
      if (file.isCpp() && reference instanceof OCReference &&
          symbol.getKind() != OCSymbolKind.PARAMETER && symbol.getKind() != OCSymbolKind.CATCH_EXCEPTION_VARIABLE)
      {
        constructorSymbol = ((OCReference)reference).resolveToSymbol();
        if (!myCppChecker.checkConstructorCall(
              declarator, declarator.getInitializers(), constructorSymbol, initializer == null))
          return;
      }

      // With no single initializer, checkInitializer still runs against getInitializers(), now
      // with the resolved constructor symbol.
      if (initializer == null) {
        checkInitializer(declarator, symbol, type, element, constructorSymbol);
      }
    }
  }

  /**
   * Returns true for any C++ reference type. For C++ const types: arrays need no initializer,
   * non-struct types need one, and structs need one unless some constructor has no non-initialized
   * parameters. The processor returns false at the first constructor callable without arguments,
   * and under the Processor convention processConstructors then returns false.
   */
  protected static boolean requiresInitializer(OCType type, OCFile file) {
    // C++ symbols
    if (type instanceof OCCppReferenceType) {
      return true;
    }
    // for C++ constant symbols, either an initializer or default constructor
    // for their classes must be present
    if (file.isCpp() && type.isConst()) {
      if (type instanceof OCArrayType) {
        return false;
      }
      if (!(type instanceof OCStructType)) {
        return true;
      }
      return ((OCStructType)type).getSymbol().processConstructors(new Processor<OCFunctionSymbol>() {
        @Override
        public boolean process(OCFunctionSymbol symbol) {
          return symbol.getNonInitializedParametersCount() > 0;
        }
      });
    }
    return false;
  }

  /**
   * Returns false once it has reported, which tells checkDeclarator to stop. The check applies
   * only with ARC enabled. A non-C++ struct field of object pointer type must carry an ARC
   * attribute, with one fix offered per ARCAttribute value. All other cases go to the operators
   * checker.
   */
  private boolean checkArcOwnership(OCType type, PsiNameIdentifierOwner element, OCSymbol symbol, OCFile file) {
    if (OCCompilerHelper.isArcEnabled(file)) {
      OCType st = symbol.getResolvedType();
      if (symbol.getKind() == OCSymbolKind.STRUCT_FIELD && st.isPointerToObject() && !file.isCpp()) {
        while (st instanceof OCCppReferenceType) st = ((OCCppReferenceType)st).getRefType();
        if (!(st instanceof OCPointerType) || ((OCPointerType) st).getARCAttribute() != null) {
          // A field that is not a pointer, or that already has an ARC attribute, is not reported,
          // and the remaining checks in checkDeclarator go on.
          return true;
        }
        String message = OCClangMessageFinder.getInstance().getUsageOfArcObjectInStruct();
        Annotation annotation = addErrorAnnotation(element, OCInspections.ARCIssues.class, message, "Object struct fields must have an attribute in ARC");
        for (ARCAttribute att : ARCAttribute.values()) {
          registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, att));
        }

        return false;
      }
      else if (!myOperatorsChecker.checkARCPointerTypes(type, element, symbol)) return false;
    }

    return true;
  }

  /**
   * Applies to function declarations, constructor declarations and declarator symbols. Warns when
   * a same-symbol's resolved type differs from this one's by canonical name, unless
   * isForwardDeclaration holds for either. The warning is raised only when the other declaration's
   * file holds no reference to it.
   */
  private void checkSameSymbolsDeclarations(final PsiNameIdentifierOwner element, final OCSymbol symbol, final OCFile file) {
    final OCResolveContext context = new OCResolveContext(element);
    if (symbol.getKind() == OCSymbolKind.FUNCTION_DECLARATION ||
        symbol.getKind() == OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION ||
        symbol instanceof OCDeclaratorSymbol) {
      symbol.processSameSymbols(new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol sameSymbol) {
          // Returning false stops processSameSymbols. The walk therefore ends when it reaches the
          // symbol itself, and only the same-symbols visited before it are compared.
          if (sameSymbol == symbol) {
            return false;
          }

          final PsiElement sElement = sameSymbol.locateDefinition();
          if (sElement instanceof PsiNameIdentifierOwner) {
            final OCType type = symbol.getResolvedType();
            final OCType sType = sameSymbol.getResolvedType();
            if (sType != null && !type.isSimilarByCanonicalName(sType, file) &&
                !(isForwardDeclaration(sameSymbol) || isForwardDeclaration(symbol))) {
              final PsiNameIdentifierOwner declarationName = (PsiNameIdentifierOwner)sElement;
              final List<PsiReference> usages = new ArrayList<PsiReference>();
              // An unnamed declaration can't be searched for usages; the walk goes on to the next
              // same-symbol.
              if (declarationName.getName() == null) return true;

              // Scans the whole file of the other declaration and stops at the first reference
              // that resolves to it. One usage is enough to suppress the warning.
              declarationName.getContainingFile().accept(new PsiRecursiveElementWalkingVisitor() {
                @Override
                public void visitElement(PsiElement child) {
                  if (child instanceof OCReferenceElement) {
                    PsiReference reference = child.getReference();
                    if (reference != null && reference.isReferenceTo(declarationName)) {
                      usages.add(reference);
                      stopWalking();
                    }
                  }
                  super.visitElement(child);
                }
              });

              if (usages.isEmpty()) {
                final String message = "Different type than previous declaration";
                final Annotation annotation =
                  addWarningAnnotation(element, "err_different_CIDRcovariant_returns", message);
                registerQuickFix(annotation, new OCRemoveDeclarationButInitializerIntentionAction("previous declaration", sameSymbol));
                registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, sType));
                // Only the first conflicting same-symbol is reported, because returning false ends
                // the walk.
                return false;
              }
            }
          }
          return true;
        }
      });
    }
  }

  /**
   * Returns true when it has reported a variable of an incomplete tag type, and that ends
   * checkDeclarator. Typedefs, extern variables and enums with base classes may use such a type.
   */
  private boolean checkIncompleteStructType(OCType type, OCDeclarator declarator, OCSymbol symbol) {
    int indirections = 0;
    if (declarator != null) {
      indirections = declarator.getArrayLengths().size();
    }
    // Peels one pointer level per array length of the declarator. With two lengths and a type that
    // points to a pointer to struct S, the loop ends at struct S after two steps.
    while (type instanceof OCPointerType && indirections > 0) {
      indirections -= 1;
      type = ((OCPointerType)type).getRefType();
    }

    final String typeName = type.getName(declarator);
    // An unresolved reference whose name starts with struct, union or enum counts as incomplete,
    // and so does a struct type that is only predeclared. A completely defined struct returns
    // false.
    final boolean tagReferenceType = type instanceof OCReferenceType && (typeName.startsWith("struct") || typeName.startsWith("union") || typeName.startsWith("enum"));
    if (!tagReferenceType && !(type instanceof OCStructType)) return false;
    if (!tagReferenceType && !((OCStructType)type).isPredeclaration()) return false;

    final boolean isSymbolExtern = (symbol instanceof OCDeclaratorSymbol) && ((OCDeclaratorSymbol)symbol).isExtern();
    boolean isEnumWithBase = ((type instanceof OCStructType) && ((OCStructType)type).getKind() == OCSymbolKind.ENUM && !((OCStructType)type).getSymbol().getBaseCppClasses(declarator).isEmpty());
    if (!(symbol.getKind() == OCSymbolKind.TYPEDEF || isSymbolExtern || isEnumWithBase)) {
      final Annotation annotation =
        addErrorAnnotation(declarator, OCInspections.CannotResolve.class, "err_typecheck_decl_incomplete_type", "Instantiating an unknown structure without a reference");
      // For the import fix, an unresolved reference is resolved in the declarator's file, and the
      // definition symbol of the first struct found is offered. Without a definition or a
      // declarator, the error stays without a fix but true is still returned.
      OCType structType = type;
      if (type instanceof OCReferenceType && declarator != null) {
        structType = type.resolve(declarator.getContainingFile(), true);
      }
      if (structType instanceof OCStructType) {
        OCSymbol ref_symbol = ((OCStructSymbol)((OCStructType)structType).getStructs().get(0)).getDefinitionSymbol();
        if (ref_symbol == null || declarator == null) return true;

        final OCTypeElement typeElement = ((OCDeclaration)declarator.getParent()).getTypeElement();
        registerQuickFix(annotation, new OCImportSymbolFix(typeElement, ref_symbol, false, false));
      }
      return true;
    }
    return false;
  }

  /**
   * Checks a property declaration: array and function types are forbidden, object pointers need an
   * ownership attribute, and a redeclaration in a private category must agree. The ARC attributes
   * of the property and its ivar are checked, and so is type compatibility with that ivar.
   */
  private void checkPropertyAttributes(PsiNameIdentifierOwner declaration, OCPropertySymbol property) {
    final PsiFile file = declaration.getContainingFile();
    final OCType type;
    type = property.getType().resolve(file);

    if (type instanceof OCArrayType || type instanceof OCFunctionType) {
      addErrorAnnotation(declaration, "err_property_type", "Properties can't have the array or function type");
      return;
    }

    // Applies only when supportsExplicitAtomic is false for the file. Readonly properties and any
    // explicit ownership attribute are exempt. Strong and weak fixes are offered only with ARC;
    // assign, retain and copy fixes are always offered.
    if (!OCCompilerHelper.supportsExplicitAtomic(declaration.getContainingFile()) &&
        type.isPointerToObject() &&
        !(property.hasAttribute(PropertyAttribute.STRONG) || property.hasAttribute(PropertyAttribute.WEAK) ||
          property.hasAttribute(PropertyAttribute.ASSIGN) || property.hasAttribute(PropertyAttribute.RETAIN) ||
          property.hasAttribute(PropertyAttribute.COPY) || property.hasAttribute(PropertyAttribute.UNSAFE_UNRETAINED) ||
          property.hasAttribute(PropertyAttribute.READONLY))) {
      // The warning is placed on the grandparent of the name owner, not on the name itself.
      final PsiElement nameElement = declaration.getParent().getParent();
      final String attributes = "No 'strong', 'weak', 'assign', 'retain', or 'copy' attribute is specified " +
                                "- 'assign' is assumed";
      final Annotation annotation =
        addWarningAnnotation(nameElement, OCInspections.NoAttributeForProperty.class,
                             "warn_objc_property_no_assignment_attribute", attributes);

      if (OCCompilerHelper.isArcEnabled(file)) {
        registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.STRONG, null));
        registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.WEAK, null));
      }
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.ASSIGN, null));
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.RETAIN, null));
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.COPY, null));
    }

    OCPropertySymbol symbol = property;
    // For a property of an uncategorized class, a redeclaration in the private category is checked
    // as an override, with the category property as the overriding one.
    if (symbol.getParent().getCategoryName() == null) {
      OCPropertySymbol propertyInPrivateCategory = symbol.getAssociatedPropertyInPrivateCategory();
      if (propertyInPrivateCategory != null) {
        checkOverridingProperty((OCDeclaration)declaration.getParent(), propertyInPrivateCategory, symbol);
      }
    }
    final OCInstanceVariableSymbol symbolIvar = symbol.getAssociatedIvar();
    if (OCCompilerHelper.isArcEnabled(file)) {
      if (symbolIvar != null) {
        checkIvarArcAttribute(declaration, symbolIvar, symbolIvar.getARCAttribute(file), symbol);
      }
      // The property's own pointer ARC attribute is checked too, with the property passed as both
      // the symbol and the property.
      if(type instanceof OCPointerType) {
        checkIvarArcAttribute(declaration, symbol, ((OCPointerType) type).getARCAttribute(), symbol);
      }
    }
    // Mirrors the ivar-side check in checkDeclarator. checkPropertyTypesCompatible returns at once
    // when there is no associated ivar.
    if (!OCCompilerHelper.supportsAutosynthesis(file) || !symbol.hasAllAccessorsImplemented(false)) {
      checkPropertyTypesCompatible(symbol, OCSymbolKind.PROPERTY.getNameLowercase(),
                                   symbolIvar, OCSymbolKind.INSTANCE_VARIABLE.getNameLowercase(),
                                   declaration, OCInspections.PropertyAndIvarTypeMismatch.class);
    }
  }

  /**
   * Reports when an ivar's ARC attribute, or a property's pointer attribute, differs from the
   * attribute that fits the property's semantics group. Nothing is reported when the property, the
   * symbol or the ARC attribute is missing, or when the type is not object-pointer compatible.
   * Readonly assign properties and symbols from SDK files are not reported either.
   */
  private void checkIvarArcAttribute(PsiNameIdentifierOwner declaration,
                                     OCSymbol symbol,
                                     ARCAttribute ivarARCAttribute,
                                     OCPropertySymbol property) {
    OCType propType = property != null ? property.getResolvedType() : null;
    if (property == null || symbol == null ||
        ivarARCAttribute == null || !propType.isPointerToObjectCompatible()) return;
    // Takes the property's effective attribute in the group of ASSIGN, resolved for its type, and
    // compares its ivar-compatible ARC attribute with the one given.
    OCPropertySymbol.PropertyAttribute gePropAttribute = property.getAttributeOfGroup(PropertyAttribute.ASSIGN, propType, declaration);
    if (ivarARCAttribute == gePropAttribute.getIvarCompatibleARCAttribute()) return;
    if (gePropAttribute == PropertyAttribute.ASSIGN && property.isReadonly()) return;
    String details;
    String key;
    // An ivar gets a message naming the required ARC attribute. A property, passed as its own
    // symbol, is told that the two attributes exclude each other. Any other symbol kind returns
    // without a report.
    if (symbol instanceof OCInstanceVariableSymbol) {
      details =
        "Ivar for " + gePropAttribute.getTokenName() + " " + property.getNameWithKindLowercase() +
        " must be " + gePropAttribute.getIvarCompatibleARCAttribute().getTokenName();
      key = "error_weak_property";
    }
    else if (symbol instanceof OCPropertySymbol) {
      details = "Attributes '" + gePropAttribute.getTokenName() + "' and '" + ivarARCAttribute.getTokenName() +
                "' are mutually exclusive";
      key = "err_objc_property_attr_mutually_exclusive";
    }
    else return;
    if (OCWorkspaceManager.getWorkspace(declaration.getProject()).isInSDK(symbol.getContainingFile())) return;
    final Annotation annotation = addErrorAnnotation(declaration, OCInspections.ARCIssues.class, key, details);
    // One fix changes the symbol's ARC attribute to the compatible one. The other changes the
    // property attribute to the one matching the existing ARC attribute.
    registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, gePropAttribute.getIvarCompatibleARCAttribute()));
    PropertyAttribute attribute = ivarARCAttribute.getPropertyCompatibleSemantics(propType, declaration).getPropertyAttribute();
    registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, gePropAttribute, attribute, null));
  }

  /**
   * Checks that the types of the property and the given symbol are assignable to each other.
   */
  private boolean checkPropertyTypesCompatible(OCPropertySymbol property, String kindOfProperty,
                                            OCSymbol symbol, String kindOfSymbol,
                                            PsiElement declaration,
                                            Class<? extends OCInspection> inspection) {
    // A null property or symbol counts as compatible. First the symbol's type, with arrays decayed
    // to pointers, must be assignable to the property's type. Only a writable property that passed
    // also needs the reverse direction, which is reported with a fix adding readonly. Returns
    // false only after that reverse check.
    if (property == null || symbol == null) return true;
    OCType sType = property.getType().resolve(declaration.getContainingFile());
    OCType type = symbol.getType().resolve(declaration.getContainingFile());
    String sTypename = sType.getName(declaration);
    String typename = type.getName(declaration);
    String message =
      "The type of " + kindOfProperty +
      " (" + sTypename + ") isn't assignable from the type of " + kindOfSymbol +
      " (" + typename + ")";
    String annKey = "warn_property_types_are_incompatible";
    Annotation annotation = checkAssignment(null, symbol, kindOfSymbol,
                                            declaration, sType, type,
                                            property, kindOfProperty,
                                            type.transformType(OCArrayToPointerChanger.INSTANCE), false, inspection, annKey, message);
    if (annotation != null || property.isReadonly()) {
      return true;
    }
    message = "The type of " + kindOfSymbol +" (" + typename + ") isn't assignable from the type of " + kindOfProperty +
              " (" + sTypename + ")" +
              " - probably you forgot to mark the " + kindOfProperty + " 'readonly'";
    annotation = checkAssignment(null, property, kindOfProperty,
                                 declaration, type, sType,
                                 symbol, kindOfSymbol,
                                 sType.transformType(OCArrayToPointerChanger.INSTANCE), false, inspection, "CIDRcovariant_properties", message);
    registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, PropertyAttribute.READONLY, null));
    return false;
  }

  /**
   * Returns true when later checks may go on, such as the C++ constructor check in
   * checkDeclarator. Returns false when it has reported an error or there is no first initializer.
   */
  private boolean checkInitializer(final OCDeclarator declarator, OCSymbol symbol, OCType type, PsiNameIdentifierOwner element,
                                   OCSymbol constructorSymbol) {

    final List<OCExpression> initializers = declarator.getInitializers();
    final OCExpression initializer = ContainerUtil.getFirstItem(initializers);

    // Non-struct types take one initializer. The excess is marked starting at the second one, and
    // checking continues.
    if (!(type instanceof OCStructType) && initializers.size() > 1) {
      PsiElement excessInitializers = initializers.get(1);
      addErrorAnnotation(excessInitializers, "err_excess_initializers", "Only one initializer is permitted");
    }

    if (initializer == null) {
      return false;
    }

    // An extern variable with an initializer gets a warning and a removal fix, and no further
    // checks.
    if (symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)symbol).isExtern()) {
      Annotation annotation =
        addWarningAnnotation(initializer, OCInspections.IncompatibleInitializers.class, "warn_extern_init",
      "Extern variable can't have an initializer");

      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove initializer"));

      return false;
    }

    // The nearest enclosing property, ivar list, callable, parameter list or struct-like element
    // decides whether an initializer is allowed here at all.
    PsiElement parentOfType =
      PsiTreeUtil.getContextOfType(declarator, OCProperty.class, OCInstanceVariablesList.class, OCCallable.class, OCParameterList.class,
                                   OCStructLike.class);
    if (parentOfType instanceof OCProperty) {
      final Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "err_expected_semi_decl_list",
                                                       "Property can't have an initializer");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove initializer"));
      return false;
    }
    else {
      PsiElement parent = element.getParent();
      // In C++, an initializer on a member function declaration inside a struct-like returns false
      // without a report.
      if (initializer.getContainingOCFile().isCpp()) {
        if (parent instanceof OCFunctionDeclaration && parent.getParent() instanceof OCStructLike) {
          return false;
        }
      }
      // In C, a field of a struct or union can't be initialized; enum members and C++ fields are
      // exempt. An initializer inside an ivar list is likewise an error.
      if (parent instanceof OCDeclaration && parent.getParent() instanceof OCStructLike &&
          ((OCStructLike)parent.getParent()).getKind() != OCSymbolKind.ENUM &&
          !((OCDeclaration)parent).getContainingOCFile().isCpp()) {
        final Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "CIDR", "Structure field can't have an initializer");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove initializer"));
        return false;
      }
      else if (parentOfType instanceof OCInstanceVariablesList) {
        final Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "CIDR", "Instance variable can't have an initializer");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove initializer"));
        return false;
      }
    }

    // In plain C, initializers at file scope and initializers of static locals must be constant.
    // The word static is added to the message in the local case.
    if (OCCodeInsightUtil.isInPlainOldC(initializer) &&
        (!(parentOfType instanceof OCCallable) || symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol) symbol).isStatic())) {
      checkConstantExpression(initializer, "CIDR", "Initializer of the " + (parentOfType instanceof OCCallable ? "static " : "") + symbol.getKind().getNameLowercase() + " must be const");
    }

    // Several initializers, a compound initializer, or a compound initializer behind parentheses
    // or casts outside C++ end with true before the single-expression type checks below.
    if (initializers.size() != 1 ||
        initializer instanceof OCCompoundInitializer ||
        !declarator.getContainingOCFile().isCpp() &&
        OCParenthesesUtils.diveIntoParenthesesAndCasts(initializer) instanceof OCCompoundInitializer) {
      return true;
    }

    final OCType initializerType = initializer.getResolvedType().getGuessedType();
    final OCExpression diveOfExpr = OCParenthesesUtils.diveIntoParentheses(initializer);

    // A C string initialized from a string literal goes to checkCharArrayInit. Any other single
    // expression given to an array type is an error.
    if (type.isCString() && diveOfExpr instanceof OCLiteralExpression && initializerType.isCString()) {
      new MyArgumentsChecker().checkCharArrayInit(type, (OCLiteralExpression)diveOfExpr);
    }
    else if (type instanceof OCArrayType) {
      addErrorAnnotation(element, OCInspections.ArrayIssues.class, "err_array_init_not_init_list",
                         "Compound array initializer is expected");
      return false;
    }

    // Without a constructor, the initializer's guessed type, with arrays decayed to pointers, must
    // be assignable to the declared type. With a resolved constructor, that check is skipped here.
    if (constructorSymbol == null) {
      OCType fromType = initializerType.transformType(OCArrayToPointerChanger.INSTANCE);
      return checkAssignment(initializer, element, type, initializerType, symbol, fromType) == null;
    }
    else {
      return true;
    }
  }

  /**
   * Returns false after reporting a type that can't be used for a variable or a return value.
   * returnType is passed to the fix so that it retypes the return type. A null element returns
   * true with no checks.
   */
  @SuppressWarnings({"ConstantConditions"})
  public boolean checkInstanceable(OCType type,
                                  @Nullable final PsiElement element,
                                  final OCSymbol symbol,
                                  boolean returnType) {
    if (element == null) return true;

    // A block pointer must point to a function type. This runs before the typedef and null-symbol
    // exits, so it applies to them too.
    if (type instanceof OCBlockPointerType && !(((OCBlockPointerType)type).getRefType() instanceof OCFunctionType)) {
      addErrorAnnotation(element, "err_nonfunction_block_type", "Block pointer to non-function is invalid");
      return false;
    }


    if (symbol == null || symbol.getKind() == OCSymbolKind.TYPEDEF) return true;

    if (type.isUnknown()) return true;
    if (type.isInstanceable()) return true;
    // An ellipsis is accepted only for parameters and template value parameters. Otherwise
    // callables get a return-type message and everything else a variable message, with a hint for
    // object and function types and a fix that turns the type into a pointer to it.
    if (!((type instanceof OCEllipsisType) && (symbol.getKind() == OCSymbolKind.PARAMETER || symbol.getKind() == OCSymbolKind.TEMPLATE_VALUE_PARAMETER))) {
      String message;
      String key;
      if (symbol.isCallable()) {
        message = "Can't return type '" + type.getName(element) + "'";
        key = "err_object_cannot_be_passed_returned_by_value";
      }
      else {
        message = "Can't instantiate the variables of type '" + type.getName(element) + "'";
        key = "err_statically_allocated_object";
      }
      if (type instanceof OCObjectType || type instanceof OCFunctionType) {
        message += " (probably you forgot '*')";
      }

      final Annotation annotation =
        addErrorAnnotation(element, OCInspections.PointerTypeRequired.class, key, message);
      registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, OCPointerType.to(type), returnType));
      return false;
    }
    return true;
  }

  /**
   * Checks the array length expressions of the declarator.
   */
  private void checkArrayLengths(OCDeclarator declarator) {
    // isFirst marks the first array dimension, because only that dimension may be left empty.
    boolean isFirst = true;
    for (OCExpression elem : declarator.getArrayLengths()) {
      // A null length means empty brackets. int a[][3] passes, but in int a[3][] the null arrives
      // with isFirst false and is reported. An empty first dimension is allowed outside function
      // bodies, where the search stops at parameter lists so parameters count as outside, or when
      // an initializer is present.
      if (elem == null) {
        if (!isFirst) {
          addErrorAnnotation(declarator, OCInspections.ArrayIssues.class, "err_illegal_decl_array_incomplete_type",
                             "Empty array length is allowed only at the first dimension");
          return;
        }
        else if (PsiTreeUtil.getContextOfType(declarator, OCCallable.class, true, OCParameterList.class) == null
                 || // not inside a function body, or the array is initialized
                 declarator.getInitializer() != null || declarator.getInitializerList() != null
          ) {
          isFirst = false;
          continue;
        }
        else {
          addErrorAnnotation(declarator, OCInspections.ArrayIssues.class, "err_typecheck_incomplete_array_needs_initializer",
                             "Local incomplete array must be initialized");
          return;
        }
      }

      // Outside callables and parameter lists, that is at file scope, every length must be a
      // constant expression.
      if (PsiTreeUtil.getContextOfType(declarator, OCCallable.class) == null &&
          PsiTreeUtil.getContextOfType(declarator, OCParameterList.class) == null) {
        checkConstantExpression(elem, "err_vla_decl_in_file_scope", "Array length expression must be const");
      }

      OCType type = elem.getResolvedType();
      // A length whose type is not integer-compatible is reported, unless the type is unknown.
      if (!type.isUnknown() && !type.isIntegerCompatible(declarator)) {
        String message = "Array length expression must have an integer type instead of '" + type.getName(declarator) + "'";
        Annotation annotation =
          addErrorAnnotation(elem, OCInspections.IntegerTypeRequired.class, "err_array_size_non_int", message);
        registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(elem, OCIntType.CHAR));
      }

      // Lengths that evaluate to a number are reported when singAsInC gives a negative value.
      // Lengths that can't be evaluated return null and are skipped.
      Number number = OCExpressionEvaluator.evaluate(elem);
      if (number != null && OCExpressionEvaluator.singAsInC(number) < 0) {
        addErrorAnnotation(elem, OCInspections.ArrayIssues.class, "err_decl_negative_array_size", "Array length can't be negative");
      }

      isFirst = false;
    }
  }

  /**
   * Walks the expression and reports each reference to a global or static symbol that is neither a
   * macro nor of const type. The walk does not descend into a reported reference. Unresolved
   * references and symbols that are neither global nor static count as constant.
   */
  private void checkConstantExpression(OCExpression expression, final String key, final String message) {
    expression.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof OCReferenceElement) {
          final OCSymbol symbol = ((OCReferenceElement)element).resolveToSymbol();
          if (!checkConstant(symbol)) {
            addErrorAnnotation(element, key, message);
            return;
          }
        }
        super.visitElement(element);
      }

      private boolean checkConstant(OCSymbol symbol) {
        return symbol == null ||
               !symbol.isGlobal() && !(symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)symbol).isStatic()) ||
               symbol instanceof OCMacroSymbol ||
               symbol.getResolvedType().isConst();
      }
    });
  }

  /**
   * Runs for a reference to a name; references that don't resolve are ignored. A missing tag
   * keyword ends the checks, and a failed visibility check skips the instance-use check.
   */
  public void checkReferenceElement(final OCReferenceElement referenceElement) {
    final OCSymbol symbol = referenceElement.resolveToSymbol();
    if (symbol == null) return;

    final OCFile file = referenceElement.getContainingOCFile();

    // Uses of globals and ivars are recorded through OCFileSymbols.markSymbolAsUsed, with the
    // reference's parent as the place of use.
    if (symbol.isGlobal() || symbol instanceof OCInstanceVariableSymbol) {
      OCFileSymbols.markSymbolAsUsed(file, symbol, referenceElement.getParent());
    }

    if (symbol.getKind() == OCSymbolKind.FUNCTION_DECLARATION) {
      // the current or earlier-declared function declaration
      final CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol arg) {
          // Only candidates earlier in the code, or in the same struct, reach the find-first
          // logic. Other candidates return true so the search continues.
          if (OCResolveUtil.isEarlierInCode(arg, referenceElement) || OCResolveUtil.isInSameStructInCode(arg, referenceElement)) {
            return super.process(arg);
          }
          return true;
        }
      };
      // The symbol itself is tried first. process returns true while nothing has been found, and
      // only then are its same-symbols searched in the file.
      if (processor.process(symbol)) ((OCSymbolWithQualifiedName)symbol).processSameSymbols(processor, file);

      // No declaration precedes the use. In C++, a call inside a reference expression that is not
      // dependent code is an undeclared-function error. Other C++ reference expressions get no
      // annotation. Non-C++ files, and C++ references whose parent is not a reference expression,
      // get an implicit-declaration warning.
      if (!processor.isFound()) {
        Annotation annotation = null;
        if (file.isCpp() && referenceElement.getParent() instanceof OCReferenceExpression) {
          final OCReferenceExpression expression = (OCReferenceExpression)referenceElement.getParent();
          final OCResolveContext context = new OCResolveContext(referenceElement.getContainingFile());
          if (expression.getParent() instanceof OCCallExpression &&
              !OCResolveUtil.isDependentCode((OCExpression)expression.getParent(), context)) {
            annotation =
              addErrorAnnotation(referenceElement, OCInspections.CannotResolve.class, "CIDR", "Undeclared function '" + symbol.getName() + "'");
          }
        } else {
          annotation =
            addWarningAnnotation(referenceElement, OCInspections.FunctionImplicitDeclarationInspection.class, "ext_implicit_function_decl",
                                 "Implicit declaration of function '" + symbol.getName() + "'");

        }
        if (annotation != null) {
          // The fixes add a predeclaration, or move the definition above the use.
          registerQuickFix(annotation, new OCCreateFunctionPredeclarationIntentionAction(referenceElement, (OCFunctionSymbol)symbol));
          registerQuickFix(annotation,
                           new OCMoveDefinitionIntentionAction(OCSymbolKind.FUNCTION_DECLARATION, referenceElement, null, symbol, " above"));
        }
      }
    }
    // In non-C++ files, a struct tag used without its keyword outside a struct-like element is an
    // error. The fix inserts the keyword at the reference, and checking stops there.
    if (!file.isCpp() && symbol instanceof OCStructSymbol && !(referenceElement.getParent() instanceof OCStructLike)) {
      String keyword = symbol.getKind().getNameLowercase();
      final Annotation annotation =
        addErrorAnnotation(referenceElement, "err_use_of_tag_name_without_tag", "Missing '" + keyword + "' keyword");
      registerQuickFix(annotation, new OCChangeTextIntentionAction(file, referenceElement.getTextOffset(), 0, keyword + " ", "Insert '" + keyword + "'"));
      return;
    }

    // Constructors skip the visibility check. A failed visibility check ends processing before the
    // instance-use check.
    if (!((symbol instanceof OCFunctionSymbol) && ((OCFunctionSymbol)symbol).isCppConstructor()) &&
        !myOperatorsChecker.checkFieldVisibility(symbol, referenceElement, null)) return;

    checkInstanceVariableUse(referenceElement, symbol);
  }

  /**
   * Has two branches. C++ members, or this, used where an instance is needed are one; ivars and
   * properties used outside instance methods are the other.
   */
  private void checkInstanceVariableUse(OCReferenceElement referenceElement, OCSymbol symbol) {
    if (!(symbol instanceof OCInstanceVariableSymbol) && !(symbol instanceof OCPropertySymbol)) {
      if (referenceElement.getParent() instanceof OCCppUsingStatement) return;

      boolean symbolInInstanceScope = false;
      OCStructSymbol symbolScopeClass = null;
      // this counts as instance scope. Otherwise the symbol must be owned by a struct symbol,
      // recorded in symbolScopeClass, or the method returns.
      if (referenceElement.isCppThis()) {
        symbolInInstanceScope = true;
      } else if (symbol instanceof OCSymbolWithQualifiedName) {
        OCSymbolWithQualifiedName resolvedOwner = ((OCSymbolWithQualifiedName)symbol).getResolvedOwner();
        if (!(resolvedOwner instanceof OCStructSymbol)) return;
        symbolScopeClass = ((OCStructSymbol)resolvedOwner);
      } else {
        return;
      }

      // The nearest enclosing function definition or struct gives the context. function is set
      // only when its symbol is a function symbol.
      OCSymbolDeclarator scope =
        (OCSymbolDeclarator)PsiTreeUtil.getContextOfType(referenceElement, OCFunctionDefinition.class, OCStruct.class);
      final OCSymbol scopeSymbol = scope != null ? scope.getSymbol() : null;
      OCFunctionSymbol function = (scopeSymbol instanceof OCFunctionSymbol) ? ((OCFunctionSymbol)scopeSymbol) : null;

      boolean inStaticContext;
      // inStaticContext is true for this, or when symbolScopeClass.isAncestor holds for the
      // enclosing function's owner. It is also true for the enclosing struct itself when in-class
      // initialization is supported. With no function and no supported struct context it is false.
      if (function != null) {
        final OCSymbolWithQualifiedName parent = function.getResolvedOwner();
        inStaticContext = symbolInInstanceScope ||
          (parent instanceof OCStructSymbol) && symbolScopeClass.isAncestor((OCStructSymbol)parent);
      } else if (OCCompilerHelper.supportsInClassInitialization(referenceElement.getContainingOCFile()) && scopeSymbol instanceof OCStructSymbol) {
        //handle InClassInitialization
        inStaticContext = (symbolInInstanceScope || symbolScopeClass.isAncestor((OCStructSymbol)scopeSymbol));
      }
      else {
        inStaticContext = false;
      }

      final PsiElement parent = referenceElement.getParent().getParent();
      final boolean takesAddress = parent instanceof OCUnaryExpression && ((OCUnaryExpression) parent).isGetAddress();
      // In that context, access from a non-static function, or from an in-class initializer, needs
      // no report.
      if (inStaticContext && (function == null || !function.resolveIsStatic())) {
        return;
      }
      // A symbol that isInstanceMember rejects needs no object, for example a static member, a
      // constructor or an operator.
      if (!referenceElement.isCppThis() && !isInstanceMember(symbol)) {
        return;
      }

      String key = inStaticContext ? " is accessed from the static function" : " must be static";
      String message = symbol.getNameWithKindUppercase() + key;
      // Taking the address of the member or applying sizeof to it does not need an object, so no
      // error is added.
      if (takesAddress || parent instanceof OCSizeofExpression) return;

      Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.StaticnessMismatch.class, "CIDR", message);
      // In a static function the fix removes static from the function. A function or declarator
      // symbol can instead be given static itself.
      if (inStaticContext) {
        registerQuickFix(annotation, new OCRemoveTypeModifierIntentionAction(function.getDeclarationInParent(), OCTokenTypes.STATIC_KEYWORD));
      }
      if (symbol instanceof OCFunctionSymbol) {
        registerQuickFix(annotation,
                         new OCAddTypeModifierIntentionAction(((OCFunctionSymbol)symbol).getDeclarationInParent(), OCTokenTypes.STATIC_KEYWORD, false));
      }
      else if (symbol instanceof OCDeclaratorSymbol) {
        registerQuickFix(annotation, new OCAddTypeModifierIntentionAction((OCSymbolWithQualifiedName)symbol, OCTokenTypes.STATIC_KEYWORD, false));
      }
    } else {
      // Ivars and properties must appear inside a method or a @synthesize. Inside a class method,
      // the fix turns that method into an instance method.
      PsiElement scope = PsiTreeUtil.getContextOfType(referenceElement, OCMethod.class, OCSynthesizeProperty.class);
      if (scope == null) {
        addErrorAnnotation(referenceElement, OCInspections.ConstructionIsNotAllowed.class, "CIDR",
                           symbol.getNameWithKindUppercase() +
                           " is accessed outside of a method");
      }
      else if (scope instanceof OCMethod && !((OCMethod) scope).isInstanceMethod()) {
        Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.StaticnessMismatch.class, "error_ivar_use_in_class_method",
                                symbol.getNameWithKindUppercase() +
                                " is accessed from the class method");

        registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction(((OCMethod)scope).getSymbol(), false));
      }
    }
  }

  /**
   * Non-static functions other than constructors and operators are instance members. So are
   * non-static declarators whose kind is a struct field or a global-variable kind. Everything else
   * needs no instance.
   */
  private static boolean isInstanceMember(OCSymbol symbol) {
    if ((symbol instanceof OCFunctionSymbol) &&
        !((OCFunctionSymbol)symbol).isCppConstructor() &&
        !((OCFunctionSymbol)symbol).isCppOperator() &&
        !((OCFunctionSymbol)symbol).resolveIsStatic()) {
      return true;
    }
    else if ((symbol instanceof OCDeclaratorSymbol) && !((OCDeclaratorSymbol)symbol).resolveIsStatic()) {
      return symbol.getKind() == OCSymbolKind.STRUCT_FIELD || symbol.getKind().isGlobalVariable();
    }

    return false;
  }
}
