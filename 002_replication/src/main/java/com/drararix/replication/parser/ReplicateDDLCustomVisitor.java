package com.drararix.replication.parser;

import com.drararix.replication.backend.dao.dbhandler.DBHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A Custom visitor class used for parsing the ALTER TABLE DDL command.
 * we re implement the visitor interfaces to fetch the required fields.
 * The command arguments are stored in the AlterTableCommand Object.
 */
public class ReplicateDDLCustomVisitor<T> extends ReplicateDDLBaseVisitor<T> {

  private static final Logger logger = Logger.getLogger(ReplicateDDLCustomVisitor.class.getName());

  //The alterTableCommand object used for storing the values extracted / fetched
  //from the ALTER TABLE SQL statement.
  DBHandler.AlterTableCommand alterTableCommand = null;

  //The Child Node Expression value.
  //This is used for passing the value of ChildContext to its parent during
  //the parse tree traversal.
  String childNodeExpressionValue = null;

  /**
   * Constructor for initialising the alterTableCommand class Object.
   */
  public ReplicateDDLCustomVisitor() {
    //Invoke the constructor of AlterTableCommand and initialise
    //the object.
    alterTableCommand = new DBHandler.AlterTableCommand();
  }

  /**
   * getAlterTableCommand getter method that returns the
   * alterTableCommandObject.
   *
   * @return AlterTableCommand
   *     Object.
   */
  public final DBHandler.AlterTableCommand getAlterTableCommand() {
    // The field itself is returned, so it reflects every visit made so far and keeps changing as
    // later visits run.
    return alterTableCommand;
  }

  /**
   * Sets the alter action ADD when the parser encounters the add column rule.
   *
   * @param ctx
   *     The rule context of alter add column
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableAddColumn(@NotNull ReplicateDDLParser.AlterTableAddColumnContext ctx) {
    logger.log(Level.INFO,"Parsing Alter Table ADD COLUMN command: {0}",ctx.getText());
    alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ADD);
    // The action is set before the children are visited because visitExpression reads it to decide
    // how an expression is stored.
    return visitChildren(ctx);
  }

  /**
   * Sets the alter action DROP when the parser encounters the drop column rule.
   *
   * @param ctx
   *     The rule context of the alter drop rule.
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableDROPColumn(@NotNull ReplicateDDLParser.AlterTableDROPColumnContext ctx) {
    logger.log(Level.INFO,"Parsing Alter Table DROP COLUMN Command: {0}",ctx.getText());
    alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.DROP);
    return visitChildren(ctx);
  }

  /**
   * Sets the alter action RENAME when the parser encounters the rename column rule.
   *
   * @param ctx
   *     The rule context of the rename rule.
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableRENAMEColumn(@NotNull ReplicateDDLParser.AlterTableRENAMEColumnContext ctx) {
    logger.log(Level.INFO,"Parsing Alter Table RENAME COLUMN Command: {0}",ctx.getText());
    alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.RENAME);
    return visitChildren(ctx);
  }

  /**
   * Sets the alter action ALTER_TYPE when the parser encounters the
   * alter column type rule.
   *
   * @param ctx
   *     The {@link ReplicateDDLParser.AlterTableALTERColumnTYPEContext} rule context of the alter
   *     table statement.
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableALTERColumnTYPE(@NotNull
          ReplicateDDLParser.AlterTableALTERColumnTYPEContext ctx) {
    logger.log(Level.INFO,"Parsing Alter Table ALTER COLUMN TYPE Command: {0}",ctx.getText());
    alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_TYPE);
    return visitChildren(ctx);
  }

  /**
   * Visit the AlterTableALTERColumnDEFAULTContext.
   * This will set the alterTableCommand with appropriate ALTER ACTION string.
   * @param ctx
   *     The {@link ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext} rule context of the
   *     alter statement.
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableALTERColumnDEFAULT(
          @NotNull ReplicateDDLParser.AlterTableALTERColumnDEFAULTContext ctx) {
    logger.log(Level.INFO,
            "Parsing Alter Table ALTER COLUMN DEFAULT Command: {0}",ctx.getText());
    for (ParseTree pt : ctx.children){
      // Keywords are matched case-insensitively against every child's text, not only terminals.
      // When several children match, the last one sets the action.
      if (pt.getText().equalsIgnoreCase("SET")){
        alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_DEFAULT);
      } else if (pt.getText().equalsIgnoreCase("DROP")){
        alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_DEFAULT);
      }
    }
    return visitChildren(ctx);
  }

  /**
   * Visit the {@link ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext}. Basically the alter not
   * null rule is simple. Either the Column is dropped Not null or set Not null.
   * The same is set in the alterTableCommand.
   *
   * @param ctx
   *     The Context of the AlterTableALTERColumnNOTNULLContext.
   * @return T
   *     The return value this is passed to the parent context. The
   *     return value is not used.
   */
  @Override
  public T visitAlterTableALTERColumnNOTNULL(
          @NotNull ReplicateDDLParser.AlterTableALTERColumnNOTNULLContext ctx) {
    logger.log(Level.INFO,
            "Alter Table ALTER COLUMN NOT NULL Command: {0}",ctx.getText());

    for (ParseTree pt : ctx.children){
      // This matches the same way as the DEFAULT rule: the last child whose text is SET or DROP
      // decides the action.
      if (pt.getText().equalsIgnoreCase("SET")){
        alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_NOT_NULL);
      } else if (pt.getText().equalsIgnoreCase("DROP")){
        alterTableCommand.setAlterAction(DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_NOT_NULL);
      }
    }
    return visitChildren(ctx);
  }

  /**
   * The table name matched by the TableName rule. Only the first match is kept.
   *
   * @param ctx
   *     The context for the table name.
   * @return T
   *     return value not used.
   */
  @Override
  public T visitTableName(@NotNull ReplicateDDLParser.TableNameContext ctx) {
    // Only the first table name visited in tree order is kept. The field starts null only once per
    // visitor, so each statement needs a new visitor.
    if (null == alterTableCommand.getTableName()) {
      alterTableCommand.setTableName(ctx.getText());
    }
    return visitChildren(ctx);
  }

  /**
   * The Column name on which we are trying to perform alter Table operations is
   * retrieved using this visit method context.
   *
   * @param ctx
   *     The context for the column in which the Alter Table is performed.
   * @return T
   *     return value not used.
   */
  @Override
  public T visitColumnName(@NotNull ReplicateDDLParser.ColumnNameContext ctx) {
    // As with the table name, later column names in the same tree are ignored.
    if (null == alterTableCommand.getColName()) {
      alterTableCommand.setColName(ctx.getText());
    }
    return visitChildren(ctx);
  }

  /**
   * New Column name, if the ALTER command is "RENAME".
   *
   * @param ctx
   *     The context for the new column name if we are renaming the column.
   * @return T
   *     return value not used.
   */
  @Override
  public T visitNewColumnName(@NotNull ReplicateDDLParser.NewColumnNameContext ctx) {
    // This has no null guard, so if the rule matches more than once the last value wins.
    alterTableCommand.setNewColName(ctx.getText());
    return visitChildren(ctx);
  }

  /**
   * Retrieve the DataType from the Context. The fetched result will be stored
   * in the alterTableCommand.
   *
   * @param ctx
   *     The context of the Datatype.
   * @return T
   *     The return value of the context. The return value
   *     is not used.
   */
  @Override
  public T visitDataType(@NotNull ReplicateDDLParser.DataTypeContext ctx) {
    StringBuilder dataType = new StringBuilder();
    for (ParseTree pt : ctx.children) {
      // Every child is followed by a space, so the stored type keeps a trailing space. For
      // example, children VARCHAR ( 10 ) give "VARCHAR ( 10 ) ".
      dataType.append(pt.getText()).append(" ");
    }
    alterTableCommand.setColType(dataType.toString());
    return visitChildren(ctx);
  }

  /**
   * Retrieve the Column Constraint from the Context. The children are visited
   * first, then the constraint text is rebuilt from the child nodes and stored
   * as the column constraint of the <code>alterTableCommand</code>.
   *
   * @param ctx
   *     The {@link ReplicateDDLParser.ColumnConstraintContext} rule context of the ALTER TABLE Statement.
   * @return Response of the Visit of the children. It's ignored.
   */
  @Override
  public T visitColumnConstraint(@NotNull ReplicateDDLParser.ColumnConstraintContext ctx) {
    StringBuilder columnConstraint = new StringBuilder();
    // Children are visited before the text is rebuilt, so the value stored below replaces whatever
    // nested expression or collation visits put into the column constraint.
    T childContext = visitChildren(ctx);
    for (ParseTree pt : ctx.children) {
      // A rule context is its own payload, so this tests whether the child is an expression rule.
      // Its direct children are joined with spaces rather than taken as one unspaced getText.
      if (pt.getPayload() instanceof ReplicateDDLParser.ExpressionContext) {
        for (int i = 0; i < pt.getChildCount(); i++) {
          // Expressions are added token by token, each followed by a space.
          columnConstraint.append(pt.getChild(i).getText()).append(" ");
        }
      } else {
        columnConstraint.append(pt.getText()).append(" ");
      }
    }
    alterTableCommand.setColConstraint(columnConstraint.toString());
    return childContext;
  }

  /**
   * Set the collation if specified for a text column type.
   *
   * @param ctx
   *     Context of the collation.
   * @return Response of the Visit of the children. It's ignored.
   */
  @Override
  public T visitCollation(@NotNull ReplicateDDLParser.CollationContext ctx) {
    String columnConstraint = alterTableCommand.getColConstraint();
    if (null == columnConstraint) {
      columnConstraint = "COLLATE " + ctx.getText();
    } else {
      columnConstraint += (" COLLATE " + ctx.getText());
    }
    alterTableCommand.setColConstraint(columnConstraint);
    return visitChildren(ctx);
  }

  /**
   * Retrieve the Expression from the ALTER TABLE Statement and add it to the
   * column constraint according to the alter action.
   *
   * @param ctx
   *     The {@link ReplicateDDLParser.ExpressionContext} of the expression.
   * @return Response of the Visit of the children. It's ignored.
   */
  @Override
  public T visitExpression(@NotNull ReplicateDDLParser.ExpressionContext ctx) {
    StringBuilder expressionValue = new StringBuilder();
    boolean appendSpace = true;
    if (null == ctx.children) {
      // An expression rule with no children is recorded as the literal NULL.
      expressionValue.append("NULL");
    } else {
      for (ParseTree pt : ctx.children) {
        //No spaces are added between tokens inside single quotes
        String tokenValue = pt.getText();
        expressionValue.append(tokenValue);
        // Each quote token flips the spacing flag, so the text between a pair of quotes is joined
        // without spaces. For example, children x ' a b ' y give "x 'ab' y ".
        if (tokenValue.equals("'")) {
          appendSpace = !appendSpace;
        }
        if (appendSpace) {
          expressionValue.append(" ");
        }
      }
    }
    // An empty quoted literal builds "'' ": the first quote turns spacing off and the second turns
    // it back on, so after trimming it matches here. It is skipped, and the constraint and
    // childNodeExpressionValue keep their earlier values.
    if ("''".equals(expressionValue.toString().trim())) {
      return visitChildren(ctx);
    } else {
      childNodeExpressionValue = expressionValue.toString();
    }
    // Each parent rule sets the alter action before calling visitChildren, so the action is known
    // when an expression is reached. With no action, the expression is recorded but never added to
    // the constraint.
    if (null != alterTableCommand.getAlterAction()) {
      String columnConstraint = alterTableCommand.getColConstraint();
      switch (alterTableCommand.getAlterAction()) {
        //If the alteraction is ALTER TYPE, update the COL constraint with USING clause for type casting.
        case ALTER_TYPE:
          if (null == columnConstraint) {
            // ALTER_TYPE turns the expression into a USING clause. For example, "x :: int "
            // becomes "USING x :: int ".
            columnConstraint = "USING " + childNodeExpressionValue;
          } else {
            columnConstraint += (" USING " + childNodeExpressionValue);
          }
          alterTableCommand.setColConstraint(columnConstraint);
          break;
        case ALTER_SET_DEFAULT:
          if (null == columnConstraint) {
            // SET DEFAULT stores the bare expression, with no DEFAULT keyword.
            columnConstraint = childNodeExpressionValue;
          } else {
            columnConstraint += (" " + childNodeExpressionValue);
          }
          alterTableCommand.setColConstraint(columnConstraint);
          break;
        case ADD:
          if (null == columnConstraint) {
            columnConstraint = "DEFAULT " + childNodeExpressionValue;
          } else {
            // For ADD the default goes in front of any constraint already stored. For example,
            // "NOT NULL " with the expression "0 " becomes "DEFAULT 0  NOT NULL ".
            columnConstraint = "DEFAULT " + childNodeExpressionValue + " " + columnConstraint;
          }
          alterTableCommand.setColConstraint(columnConstraint);
          break;
        default:
          break;
      }
    }
    return visitChildren(ctx);
  }
}
