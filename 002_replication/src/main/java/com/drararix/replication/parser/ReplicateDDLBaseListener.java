package com.drararix.replication.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link ReplicateDDLListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class ReplicateDDLBaseListener implements ReplicateDDLListener {

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterParse(@NotNull ReplicateDDLParser.ParseContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitParse(@NotNull ReplicateDDLParser.ParseContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterTableName(@NotNull ReplicateDDLParser.TableNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitTableName(@NotNull ReplicateDDLParser.TableNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterCollation(@NotNull ReplicateDDLParser.CollationContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitCollation(@NotNull ReplicateDDLParser.CollationContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enterEveryRule(@NotNull ParserRuleContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exitEveryRule(@NotNull ParserRuleContext ctx) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void visitTerminal(@NotNull TerminalNode node) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void visitErrorNode(@NotNull ErrorNode node) {
  }

}
