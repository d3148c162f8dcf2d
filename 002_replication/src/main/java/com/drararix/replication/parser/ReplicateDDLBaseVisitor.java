package com.drararix.replication.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link ReplicateDDLVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class ReplicateDDLBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements ReplicateDDLVisitor<T> {
  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx) {
    // AbstractParseTreeVisitor visits the children in order and, by default, keeps only the last
    // child's result. A rule with no children yields the default result, null.
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableALTERColumnTYPE(@NotNull ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableALTERColumnDEFAULT(@NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitColumnList(@NotNull ReplicateDDLParser.ColumnListContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitParse(@NotNull ReplicateDDLParser.ParseContext ctx) {
    // This is the root of the tree. An override of this or any other rule method must still call
    // visitChildren, or the rules beneath it, such as table and column names, are never visited.
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitConstraintName(@NotNull ReplicateDDLParser.ConstraintNameContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitTableName(@NotNull ReplicateDDLParser.TableNameContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitIndexParameters(@NotNull ReplicateDDLParser.IndexParametersContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableALTERColumnNOTNULL(@NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitCollation(@NotNull ReplicateDDLParser.CollationContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTable(@NotNull ReplicateDDLParser.AlterTableContext ctx) {
    // Children are visited left to right, so rules earlier in the statement are handled before
    // later ones. Subclasses that set state in one rule and read it in another depend on this
    // order.
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx) {
    return visitChildren(ctx);
  }

  /**
   * {@inheritDoc}
   *
   * <p>The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.</p>
   */
  @Override
  public T visitColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx) {
    // Terminal children also return the default result, so when the last child is a token this
    // call yields null, whatever the earlier children returned.
    return visitChildren(ctx);
  }
}
