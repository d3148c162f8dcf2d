package com.drararix.replication.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ReplicateDDLParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ReplicateDDLVisitor<T> extends ParseTreeVisitor<T> {
  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableAddColumn}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#newColumnName}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#expression}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnTYPE}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#dataType}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnDEFAULT}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#columnList}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#parse}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitParse(@NotNull ReplicateDDLParser.ParseContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#constraintName}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#tableName}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitTableName(@NotNull ReplicateDDLParser.TableNameContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#indexParameters}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#columnConstraint}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableDROPColumn}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnNOTNULL}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#collation}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitCollation(@NotNull ReplicateDDLParser.CollationContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTable}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#alterTableRENAMEColumn}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx);

  /**
   * Visit a parse tree produced by {@link ReplicateDDLParser#columnName}.
   *
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx);
}
