package com.drararix.replication.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link ReplicateDDLParser}.
 */
public interface ReplicateDDLListener extends ParseTreeListener {
  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableAddColumn}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableAddColumn}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#newColumnName}.
   *
   * @param ctx the parse tree
   */
  void enterNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#newColumnName}.
   *
   * @param ctx the parse tree
   */
  void exitNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#expression}.
   *
   * @param ctx the parse tree
   */
  void enterExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#expression}.
   *
   * @param ctx the parse tree
   */
  void exitExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnTYPE}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnTYPE}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#dataType}.
   *
   * @param ctx the parse tree
   */
  void enterDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#dataType}.
   *
   * @param ctx the parse tree
   */
  void exitDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnDEFAULT}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnDEFAULT}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#columnList}.
   *
   * @param ctx the parse tree
   */
  void enterColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#columnList}.
   *
   * @param ctx the parse tree
   */
  void exitColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#parse}.
   *
   * @param ctx the parse tree
   */
  void enterParse(@NotNull ReplicateDDLParser.ParseContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#parse}.
   *
   * @param ctx the parse tree
   */
  void exitParse(@NotNull ReplicateDDLParser.ParseContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#constraintName}.
   *
   * @param ctx the parse tree
   */
  void enterConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#constraintName}.
   *
   * @param ctx the parse tree
   */
  void exitConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#tableName}.
   *
   * @param ctx the parse tree
   */
  void enterTableName(@NotNull ReplicateDDLParser.TableNameContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#tableName}.
   *
   * @param ctx the parse tree
   */
  void exitTableName(@NotNull ReplicateDDLParser.TableNameContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#indexParameters}.
   *
   * @param ctx the parse tree
   */
  void enterIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#indexParameters}.
   *
   * @param ctx the parse tree
   */
  void exitIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#columnConstraint}.
   *
   * @param ctx the parse tree
   */
  void enterColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#columnConstraint}.
   *
   * @param ctx the parse tree
   */
  void exitColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableDROPColumn}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableDROPColumn}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnNOTNULL}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableALTERColumnNOTNULL}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#collation}.
   *
   * @param ctx the parse tree
   */
  void enterCollation(@NotNull ReplicateDDLParser.CollationContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#collation}.
   *
   * @param ctx the parse tree
   */
  void exitCollation(@NotNull ReplicateDDLParser.CollationContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTable}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTable}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#alterTableRENAMEColumn}.
   *
   * @param ctx the parse tree
   */
  void enterAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#alterTableRENAMEColumn}.
   *
   * @param ctx the parse tree
   */
  void exitAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx);

  /**
   * Enter a parse tree produced by {@link ReplicateDDLParser#columnName}.
   *
   * @param ctx the parse tree
   */
  void enterColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx);

  /**
   * Exit a parse tree produced by {@link ReplicateDDLParser#columnName}.
   *
   * @param ctx the parse tree
   */
  void exitColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx);
}
