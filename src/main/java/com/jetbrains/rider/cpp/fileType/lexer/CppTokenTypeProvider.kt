/*
 * Maps every token kind that the CIDR lexer framework defines onto an element type from
 * CppTokenTypes, and builds the lexer settings that go with it. Each property is an override of
 * CidrTokenTypeProvider that returns a fixed CppTokenTypes constant or token set. Many distinct
 * kinds share CppTokenTypes.KEYWORD, so a caller cannot tell them apart by element type. The
 * companion object holds a settings factory and a shared INSTANCE. Nothing is mutated after
 * construction, so that one instance can serve every caller and call order does not matter.
 */
package com.jetbrains.rider.cpp.fileType.lexer

import com.intellij.cidr.cpp.lexer.CidrLexerSettings
import com.intellij.cidr.cpp.lexer.CidrTokenTypeProvider
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard

/**
 * Stateless provider. Every property is assigned once from a CppTokenTypes constant, so an
 * identity check such as `type == provider.IF_KEYWORD` compares against the same object that
 * CppTokenTypes exposes.
 */
class CppTokenTypeProvider : CidrTokenTypeProvider {

    /**
     * Holds the settings factory and the shared provider instance, which need no per-file state.
     */
    companion object {
        /**
         * Builds highlighting-mode lexer settings. It starts from the language kind, applies the
         * standard, switches to highlighting, and only then optionally adds the Rider MSVC
         * extensions before building. With withRiderMSVCExtensions = false, the result is the same
         * chain with the extensions step skipped.
         */
        fun createLexerSettings(
                withRiderMSVCExtensions: Boolean,
                languageKind: OCLanguageKind,
                languageStd: OCLanguageStandard): CidrLexerSettings {
            // forLanguage is the entry point that creates the builder, so it must come first. The
            // builder is held in a var because the optional step below may replace it.
            var builder = CidrLexerSettings
                    .forLanguage(languageKind)
                    .setLanguageStandard(languageStd)
                    .forHighlighting()
            // The returned builder is assigned back, so build() runs on whatever
            // allowRiderMsvcExtensions hands back, whether or not it modifies the builder in
            // place.
            if (withRiderMSVCExtensions) builder = builder.allowRiderMsvcExtensions()
            return builder.build()
        }

        @JvmField
        val INSTANCE = CppTokenTypeProvider()
    }

    // Token kinds without a dedicated C++ element type are reported as the generic keyword type.
    override val MSVC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * Identifiers keep their own type, which keeps them separate from every keyword that collapses
     * to KEYWORD.
     */
    override val IDENTIFIER: IElementType = CppTokenTypes.IDENTIFIER

    /**
     * Literal suffixes get no type of their own and share KEYWORD with the collapsed keywords.
     */
    override val UDL_SUFFIX: IElementType = CppTokenTypes.KEYWORD

    override val INTEGER_TYPE_SUFFIX: IElementType = CppTokenTypes.KEYWORD

    override val FLOAT_TYPE_SUFFIX: IElementType = CppTokenTypes.KEYWORD

    /**
     * Hex float literals are reported as KEYWORD rather than FLOAT_LITERAL, so a check for
     * FLOAT_LITERAL does not match them.
     */
    override val HEX_FLOAT_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val EOL_ESCAPE: IElementType = CppTokenTypes.EOL_ESCAPE

    /**
     * Each well-formed literal type has a WRONG_ counterpart below it, so a malformed number or
     * raw string is reported with a type distinct from a valid one.
     */
    override val INTEGER_LITERAL: IElementType = CppTokenTypes.INTEGER_LITERAL

    override val WRONG_INTEGER_LITERAL: IElementType = CppTokenTypes.WRONG_INTEGER_LITERAL

    override val FLOAT_LITERAL: IElementType = CppTokenTypes.FLOAT_LITERAL

    override val WRONG_FLOAT_LITERAL: IElementType = CppTokenTypes.WRONG_FLOAT_LITERAL

    override val CHARACTER_LITERAL: IElementType = CppTokenTypes.CHARACTER_LITERAL

    override val STRING_LITERAL: IElementType = CppTokenTypes.STRING_LITERAL

    override val __NULL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val VERSION_LITERAL: IElementType = CppTokenTypes.KEYWORD

    /**
     * The '@' punctuation token is reported as KEYWORD, unlike the other punctuation, which keeps
     * one-to-one types further down.
     */
    override val AT: IElementType = CppTokenTypes.KEYWORD

    override val RAW_STRING_LITERAL: IElementType = CppTokenTypes.RAW_STRING_LITERAL

    override val WRONG_RAW_STRING_LITERAL: IElementType = CppTokenTypes.WRONG_RAW_STRING_LITERAL

    /**
     * The COMMENTS set near the end is read separately from CppTokenTypes, so changing either
     * comment type here does not change that set.
     */
    override val BLOCK_COMMENT: IElementType = CppTokenTypes.BLOCK_COMMENT

    override val EOL_COMMENT: IElementType = CppTokenTypes.EOL_COMMENT

    /**
     * __auto_type collapses to KEYWORD, while AUTO_KEYWORD below keeps a dedicated type, so the
     * two can be told apart.
     */
    override val __AUTO_TYPE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val AUTO_KEYWORD: IElementType = CppTokenTypes.AUTO_KEYWORD

    override val BREAK_KEYWORD: IElementType = CppTokenTypes.BREAK_KEYWORD

    override val CASE_KEYWORD: IElementType = CppTokenTypes.CASE_KEYWORD

    override val CHAR_KEYWORD: IElementType = CppTokenTypes.CHAR_KEYWORD

    /**
     * Qualifiers such as const, volatile and typedef share KEYWORD. Code that needs to single one
     * of them out cannot do it by element type.
     */
    override val CONST_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CONTINUE_KEYWORD: IElementType = CppTokenTypes.CONTINUE_KEYWORD

    override val DEFAULT_KEYWORD: IElementType = CppTokenTypes.DEFAULT_KEYWORD

    override val DO_KEYWORD: IElementType = CppTokenTypes.DO_KEYWORD

    override val DOUBLE_KEYWORD: IElementType = CppTokenTypes.DOUBLE_KEYWORD

    override val ELSE_KEYWORD: IElementType = CppTokenTypes.ELSE_KEYWORD

    override val CLASS_KEYWORD: IElementType = CppTokenTypes.CLASS_KEYWORD

    /**
     * This run of kinds, from SELECTOR through COMPATIBILITY_ALIAS, all resolves to KEYWORD.
     */
    override val SELECTOR_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val AVAILABLE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ENCODE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val SYNCHRONIZED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val AUTO_RELEASE_POOL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PROPERTY_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val SYNTHESIZE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val DYNAMIC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val COMPATIBILITY_ALIAS_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The three module-related kinds keep their own CppTokenTypes entries instead of collapsing.
     */
    override val MODULE_KEYWORD: IElementType = CppTokenTypes.MODULE_KEYWORD

    override val IMPORT_MODULE_KEYWORD: IElementType = CppTokenTypes.IMPORT_MODULE_KEYWORD

    override val EXPORT_MODULE_KEYWORD: IElementType = CppTokenTypes.EXPORT_MODULE_KEYWORD

    override val GENERIC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The CppTokenTypes names for the sized integer keywords differ in leading underscores from
     * the overridden names. For example, INT128_T_KEYWORD reads __INT128_T_KEYWORD, and
     * __INT8_KEYWORD reads _INT8_KEYWORD.
     */
    override val INT128_T_KEYWORD: IElementType = CppTokenTypes.__INT128_T_KEYWORD

    override val UINT128_T_KEYWORD: IElementType = CppTokenTypes.__UINT128_T_KEYWORD

    override val __INT8_KEYWORD: IElementType = CppTokenTypes._INT8_KEYWORD

    override val __INT16_KEYWORD: IElementType = CppTokenTypes._INT16_KEYWORD

    override val __INT32_KEYWORD: IElementType = CppTokenTypes._INT32_KEYWORD

    override val __INT64_KEYWORD: IElementType = CppTokenTypes._INT64_KEYWORD

    override val __WCHAR_T_KEYWORD: IElementType = CppTokenTypes._WCHAR_T_KEYWORD

    /**
     * The pointer-size and alignment modifiers from here through __LABEL__ all fold into KEYWORD.
     */
    override val __PTR32_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __PTR64_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __SPTR_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __UPTR_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __UNALIGNED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __FORCEINLINE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __UUIDOF_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __LABEL__KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The character and bool kinds drop the _CPP part of their names on the CppTokenTypes side,
     * e.g. BOOL_CPP_KEYWORD reads BOOL_KEYWORD.
     */
    override val BOOL_CPP_KEYWORD: IElementType = CppTokenTypes.BOOL_KEYWORD

    override val CHAR8_T_CPP_KEYWORD: IElementType = CppTokenTypes.CHAR8_T_KEYWORD

    override val CHAR16_T_CPP_KEYWORD: IElementType = CppTokenTypes.CHAR16_T_KEYWORD

    override val CHAR32_T_CPP_KEYWORD: IElementType = CppTokenTypes.CHAR32_T_KEYWORD

    /**
     * The casts, delete, explicit, false, friend and mutable all share KEYWORD.
     */
    override val CONST_CAST_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val DELETE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val DYNAMIC_CAST_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val EXPLICIT_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val FALSE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val FRIEND_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val MUTABLE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STRUCT_KEYWORD: IElementType = CppTokenTypes.STRUCT_KEYWORD

    override val SWITCH_KEYWORD: IElementType = CppTokenTypes.SWITCH_KEYWORD

    override val TYPEDEF_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val UNION_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val UNSIGNED_KEYWORD: IElementType = CppTokenTypes.UNSIGNED_KEYWORD

    override val VOID_KEYWORD: IElementType = CppTokenTypes.VOID_KEYWORD

    override val VOLATILE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val WHILE_KEYWORD: IElementType = CppTokenTypes.WHILE_KEYWORD

    /**
     * The underscore-prefixed C kinds map to CppTokenTypes entries prefixed C11_.
     */
    override val _BOOL_KEYWORD: IElementType = CppTokenTypes.C11_BOOL_KEYWORD

    override val _COMPLEX_KEYWORD: IElementType = CppTokenTypes.C11_COMPLEX_KEYWORD

    override val _IMAGINARY_KEYWORD: IElementType = CppTokenTypes.C11_IMAGINARY_KEYWORD

    override val __REAL__KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __IMAG__KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The attribute, declspec and calling-convention kinds all become KEYWORD.
     */
    override val __ATTRIBUTE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __DECLSPEC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __STDCALL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __THISCALL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __FASTCALL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __CDECL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * __asm keeps a dedicated type, unlike the neighbouring extension keywords.
     */
    override val __ASM_KEYWORD: IElementType = CppTokenTypes.__ASM_KEYWORD

    /**
     * The nullability and variance qualifiers from here through KINDOF are reported as KEYWORD.
     */
    override val _NULLABLE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val _NONNULL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val _NULL_UNSPECIFIED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val _NULLABLE_RESULT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val COVARIANT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CONTRAVARIANT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val KINDOF_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STATIC_ASSERT_C_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __BUILTIN_AVAILABLE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The access and declaration kinds from INTERFACE through PUBLIC all collapse to KEYWORD.
     */
    override val INTERFACE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val IMPLEMENTATION_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PROTOCOL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val END_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PRIVATE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PACKAGE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val OPTIONAL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val REQUIRED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PROTECTED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val PUBLIC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * try, throw, catch and finally each keep a distinct type.
     */
    override val TRY_KEYWORD: IElementType = CppTokenTypes.TRY_KEYWORD

    override val THROW_KEYWORD: IElementType = CppTokenTypes.THROW_KEYWORD

    override val CATCH_KEYWORD: IElementType = CppTokenTypes.CATCH_KEYWORD

    override val FINALLY_KEYWORD: IElementType = CppTokenTypes.FINALLY_KEYWORD

    override val NOEXCEPT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ENUM_KEYWORD: IElementType = CppTokenTypes.ENUM_KEYWORD

    /**
     * extern shares KEYWORD, while the control-flow and arithmetic type keywords around it keep
     * their own.
     */
    override val EXTERN_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val FLOAT_KEYWORD: IElementType = CppTokenTypes.FLOAT_KEYWORD

    override val FOR_KEYWORD: IElementType = CppTokenTypes.FOR_KEYWORD

    override val GOTO_KEYWORD: IElementType = CppTokenTypes.GOTO_KEYWORD

    override val IF_KEYWORD: IElementType = CppTokenTypes.IF_KEYWORD

    override val INLINE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val NORETURN_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val INT_KEYWORD: IElementType = CppTokenTypes.INT_KEYWORD

    override val LONG_KEYWORD: IElementType = CppTokenTypes.LONG_KEYWORD

    /**
     * The storage, thread-local, restrict and ownership qualifiers through BLOCK_KEYWORD all map
     * to KEYWORD.
     */
    override val REGISTER_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val THREAD_LOCAL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val THREAD_LOCAL_C_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val __THREAD_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val RESTRICT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ATOMIC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STRONG_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val WEAK_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val UNSAFE_UNRETAINED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val AUTORELEASING_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val BRIDGE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val BRIDGE_RETAINED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val BRIDGE_TRANSFER_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val BLOCK_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val RETURN_KEYWORD: IElementType = CppTokenTypes.RETURN_KEYWORD

    override val SHORT_KEYWORD: IElementType = CppTokenTypes.SHORT_KEYWORD

    override val SIGNED_KEYWORD: IElementType = CppTokenTypes.SIGNED_KEYWORD

    /**
     * sizeof, alignof, alignas and typeof are reported as KEYWORD rather than as operators.
     */
    override val SIZEOF_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ALIGNOF_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ALIGNAS_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val TYPEOF_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STATIC_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * namespace keeps a dedicated type, while new, operator and the casts next to it collapse.
     */
    override val NAMESPACE_CPP_KEYWORD: IElementType = CppTokenTypes.NAMESPACE_CPP_KEYWORD

    override val NEW_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val NULL_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val OPERATOR_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val REINTERPRET_CAST_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STATIC_CAST_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val TEMPLATE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * this keeps its own type, while true, typeid, typename, using and virtual share KEYWORD.
     */
    override val THIS_CPP_KEYWORD: IElementType = CppTokenTypes.THIS_CPP_KEYWORD

    override val TRUE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val TYPEID_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val TYPENAME_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val USING_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val VIRTUAL_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val WCHAR_T_CPP_KEYWORD: IElementType = CppTokenTypes.WCHAR_T_KEYWORD

    /**
     * decltype, constexpr, the C++ alignof/alignas, static_assert, concept and requires are all
     * KEYWORD.
     */
    override val DECLTYPE_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CONSTEXPR_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ALIGNOF_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val ALIGNAS_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val STATIC_ASSERT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val UNDERLYING_TYPE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CONCEPT_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val REQUIRES_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * The coroutine keywords map to CppTokenTypes names without the _CPP part.
     */
    override val CO_AWAIT_CPP_KEYWORD: IElementType = CppTokenTypes.CO_AWAIT_KEYWORD

    override val CO_RETURN_CPP_KEYWORD: IElementType = CppTokenTypes.CO_RETURN_KEYWORD

    override val CO_YIELD_CPP_KEYWORD: IElementType = CppTokenTypes.CO_YIELD_KEYWORD

    /**
     * consteval and constinit fall back to KEYWORD, unlike the coroutine keywords just above.
     */
    override val CONSTEVAL_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CONSTINIT_CPP_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * Every preprocessor directive kind maps one-to-one onto a same-named CppTokenTypes entry, so
     * conditional and include directives stay distinguishable.
     */
    override val IF_DIRECTIVE: IElementType = CppTokenTypes.IF_DIRECTIVE

    override val IFDEF_DIRECTIVE: IElementType = CppTokenTypes.IFDEF_DIRECTIVE

    override val IFNDEF_DIRECTIVE: IElementType = CppTokenTypes.IFNDEF_DIRECTIVE

    override val ELIF_DIRECTIVE: IElementType = CppTokenTypes.ELIF_DIRECTIVE

    override val ELIFDEF_DIRECTIVE: IElementType = CppTokenTypes.ELIFDEF_DIRECTIVE

    override val ELIFNDEF_DIRECTIVE: IElementType = CppTokenTypes.ELIFNDEF_DIRECTIVE

    override val ELSE_DIRECTIVE: IElementType = CppTokenTypes.ELSE_DIRECTIVE

    override val ENDIF_DIRECTIVE: IElementType = CppTokenTypes.ENDIF_DIRECTIVE

    override val INCLUDE_DIRECTIVE: IElementType = CppTokenTypes.INCLUDE_DIRECTIVE

    override val INCLUDE_NEXT_DIRECTIVE: IElementType = CppTokenTypes.INCLUDE_NEXT_DIRECTIVE

    override val IMPORT_DIRECTIVE: IElementType = CppTokenTypes.IMPORT_DIRECTIVE

    override val DEFINE_DIRECTIVE: IElementType = CppTokenTypes.DEFINE_DIRECTIVE

    override val UNDEF_DIRECTIVE: IElementType = CppTokenTypes.UNDEF_DIRECTIVE

    override val LINE_DIRECTIVE: IElementType = CppTokenTypes.LINE_DIRECTIVE

    override val ERROR_DIRECTIVE: IElementType = CppTokenTypes.ERROR_DIRECTIVE

    override val WARNING_DIRECTIVE: IElementType = CppTokenTypes.WARNING_DIRECTIVE

    override val PRAGMA_DIRECTIVE: IElementType = CppTokenTypes.PRAGMA_DIRECTIVE

    /**
     * CPP_PRAGMA_KEYWORD keeps its own type, while __PRAGMA_KEYWORD below collapses to KEYWORD.
     */
    override val CPP_PRAGMA_KEYWORD: IElementType = CppTokenTypes.CPP_PRAGMA_KEYWORD

    override val __PRAGMA_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    /**
     * Unrecognised and empty directives have types of their own, separate from the named
     * directives.
     */
    override val UNKNOWN_DIRECTIVE: IElementType = CppTokenTypes.UNKNOWN_DIRECTIVE

    override val EMPTY_DIRECTIVE: IElementType = CppTokenTypes.EMPTY_DIRECTIVE

    override val DIRECTIVE_CONTENT: IElementType = CppTokenTypes.DIRECTIVE_CONTENT

    /**
     * Header paths inside include directives get a literal type of their own.
     */
    override val HEADER_PATH_LITERAL: IElementType = CppTokenTypes.HEADER_PATH_LITERAL

    override val PRAGMA_ONCE_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_MARK_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_REGION_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_ENDREGION_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_CLANG_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_IDE_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_DIAGNOSTIC_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_PUSH_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_POP_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_PUSH_MACRO_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_POP_MACRO_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_PACK_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_IGNORED_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_WARNING_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_ERROR_LITERAL: IElementType = CppTokenTypes.KEYWORD

    override val PRAGMA_FATAL_LITERAL: IElementType = CppTokenTypes.KEYWORD

    /**
     * Brackets, braces and parentheses map one-to-one, which keeps them distinguishable for
     * anything that matches pairs.
     */
    override val LBRACKET: IElementType = CppTokenTypes.LBRACKET

    override val RBRACKET: IElementType = CppTokenTypes.RBRACKET

    override val LBRACE: IElementType = CppTokenTypes.LBRACE

    override val RBRACE: IElementType = CppTokenTypes.RBRACE

    override val LPAR: IElementType = CppTokenTypes.LPAR

    override val RPAR: IElementType = CppTokenTypes.RPAR

    /**
     * Member access and pointer-to-member operators each keep their own type.
     */
    override val DOT: IElementType = CppTokenTypes.DOT

    override val DOT_MUL: IElementType = CppTokenTypes.DOT_MUL

    override val DEREF: IElementType = CppTokenTypes.DEREF

    override val DEREF_MUL: IElementType = CppTokenTypes.DEREF_MUL

    override val PLUSPLUS: IElementType = CppTokenTypes.PLUSPLUS

    override val MINUSMINUS: IElementType = CppTokenTypes.MINUSMINUS

    override val AND: IElementType = CppTokenTypes.AND

    override val MUL: IElementType = CppTokenTypes.MUL

    override val PLUS: IElementType = CppTokenTypes.PLUS

    override val MINUS: IElementType = CppTokenTypes.MINUS

    override val TILDE: IElementType = CppTokenTypes.TILDE

    override val EXCL: IElementType = CppTokenTypes.EXCL

    override val DIV: IElementType = CppTokenTypes.DIV

    override val PERC: IElementType = CppTokenTypes.PERC

    /**
     * Shift and comparison operators keep matching types, but the three-way comparison below does
     * not.
     */
    override val LTLT: IElementType = CppTokenTypes.LTLT

    override val GTGT: IElementType = CppTokenTypes.GTGT

    override val LT: IElementType = CppTokenTypes.LT

    override val GT: IElementType = CppTokenTypes.GT

    override val LTEQ: IElementType = CppTokenTypes.LTEQ

    /**
     * The spaceship operator is reported as KEYWORD, so it does not share a type with the other
     * comparison operators.
     */
    override val SPACESHIP: IElementType = CppTokenTypes.KEYWORD

    override val GTEQ: IElementType = CppTokenTypes.GTEQ

    override val EQEQ: IElementType = CppTokenTypes.EQEQ

    override val EXCLEQ: IElementType = CppTokenTypes.EXCLEQ

    override val XOR: IElementType = CppTokenTypes.XOR

    override val OR: IElementType = CppTokenTypes.OR

    override val ANDAND: IElementType = CppTokenTypes.ANDAND

    override val OROR: IElementType = CppTokenTypes.OROR

    override val QUEST: IElementType = CppTokenTypes.QUEST

    override val COLON: IElementType = CppTokenTypes.COLON

    /**
     * The double-colon scope token has a type of its own, distinct from a single COLON.
     */
    override val COLON2X: IElementType = CppTokenTypes.COLON2X

    override val SEMICOLON: IElementType = CppTokenTypes.SEMICOLON

    override val ELLIPSIS: IElementType = CppTokenTypes.ELLIPSIS

    /**
     * Plain and compound assignment operators each map to a same-named CppTokenTypes entry.
     */
    override val EQ: IElementType = CppTokenTypes.EQ

    override val MULTEQ: IElementType = CppTokenTypes.MULTEQ

    override val DIVEQ: IElementType = CppTokenTypes.DIVEQ

    override val PERCEQ: IElementType = CppTokenTypes.PERCEQ

    override val PLUSEQ: IElementType = CppTokenTypes.PLUSEQ

    override val MINUSEQ: IElementType = CppTokenTypes.MINUSEQ

    override val LTLTEQ: IElementType = CppTokenTypes.LTLTEQ

    override val GTGTEQ: IElementType = CppTokenTypes.GTGTEQ

    override val ANDEQ: IElementType = CppTokenTypes.ANDEQ

    override val XOREQ: IElementType = CppTokenTypes.XOREQ

    override val OREQ: IElementType = CppTokenTypes.OREQ

    override val COMMA: IElementType = CppTokenTypes.COMMA

    /**
     * The preprocessor # and ## tokens keep their own types.
     */
    override val HASH: IElementType = CppTokenTypes.HASH

    override val HASHHASH: IElementType = CppTokenTypes.HASHHASH

    /**
     * Template angle marks are separate from LT and GT, so they do not match comparison checks.
     */
    override val TEMPLATE_START_MARK: IElementType = CppTokenTypes.TEMPLATE_START_MARK

    override val TEMPLATE_STOP_MARK: IElementType = CppTokenTypes.TEMPLATE_STOP_MARK

    /**
     * The CUDA kernel launch start keeps its own type, but the CUDA qualifiers that follow are all
     * KEYWORD.
     */
    override val CUDA_KERNEL_START: IElementType = CppTokenTypes.CUDA_KERNEL_START

    override val CUDA_HOST_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_GLOBAL_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_DEVICE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_NOINLINE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_FORCEINLINE_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_CONSTANT_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_SHARED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val CUDA_MANAGED_KEYWORD: IElementType = CppTokenTypes.KEYWORD

    override val INCLUDE_DIRECTIVE_CONTENT: IElementType = CppTokenTypes.INCLUDE_DIRECTIVE_CONTENT

    override val PRAGMA_DIRECTIVE_CONTENT: IElementType = CppTokenTypes.PRAGMA_DIRECTIVE_CONTENT

    /**
     * The whitespace set is passed through from CppTokenTypes unchanged.
     */
    override val WHITESPACES: TokenSet = CppTokenTypes.WHITESPACES

    override val COMMENTS: TokenSet = CppTokenTypes.COMMENTS

    /**
     * CPP_KEYWORDS is answered with CppTokenTypes.KEYWORDS, a set defined alongside the element
     * types rather than built from the properties above.
     */
    override val CPP_KEYWORDS: TokenSet = CppTokenTypes.KEYWORDS

}
