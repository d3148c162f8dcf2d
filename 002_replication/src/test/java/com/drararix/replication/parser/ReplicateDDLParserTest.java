/*
 * Each positive test first requires validate to accept its statement, then walks the parse tree
 * into an AlterTableCommand and compares its fields. The visitor rebuilds the type and constraint
 * text from tokens, each followed by one space, so varchar(20) comes back as "varchar ( 20 ) ".
 * The negative test needs both paths to refuse the same statements: validate returns false, and
 * the visit ends in a RuntimeException.
 */
package com.drararix.replication.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.backend.dao.dbhandler.DBHandler.ALTER_TABLE_ACTION_TYPE;
import com.drararix.replication.backend.dao.dbhandler.DBHandler.AlterTableCommand;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.junit.jupiter.api.Test;

/**
 * The DDL replication parse as PGDBHandler.parseAlterTableCommand runs it (lexer, parser with the
 * custom error strategy, custom visitor), and ReplicateDDLParser.validate, which PublisherDAO runs
 * on the whole script first and whose false gives "The DDL script contains one or more invalid
 * commands!".
 */
class ReplicateDDLParserTest
{
	/**
	 * Only the first test uses the handler, to turn the parsed parts back into a statement.
	 */
	private final PGDBHandler handler = new PGDBHandler();

	private static AlterTableCommand parse(String sql)
	{
		// The SQL is the failure message, so a refused statement names itself in the report.
		assertTrue(ReplicateDDLParser.validate(sql), sql);
		return visit(sql);
	}

	/**
	 * Skips validate, so the negative test can check the visit path's own failure.
	 */
	private static AlterTableCommand visit(String sql)
	{
		ReplicateDDLParser parser = new ReplicateDDLParser(new CommonTokenStream(new ReplicateDDLLexer(CharStreams.fromString(sql))));
		parser.setErrorHandler(new ReplicateDDLCustomErrorStrategy());
		parser.setBuildParseTree(true);
		ParserRuleContext prc = parser.parse();
		ReplicateDDLCustomVisitor<Object> visitor = new ReplicateDDLCustomVisitor<>();
		visitor.visit(prc);
		// The visitor fills in the command as it walks, so the command is read only after visit
		// returns.
		return visitor.getAlterTableCommand();
	}

	@Test
	void addColumnWithTypeCollationAndConstraintsIsRebuiltToTheSameStatement() throws Exception
	{
		AlterTableCommand c = parse("alter table public.emp add column note varchar(20) COLLATE \"C\" DEFAULT 'a b' NOT NULL;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.ADD, c.getAlterAction());
		assertEquals("public.emp", c.getTableName());
		assertEquals("note", c.getColName());
		// Type tokens are joined with spaces and end with a trailing space rather than keeping the
		// source spacing.
		assertEquals("varchar ( 20 ) ", c.getColType());
		assertEquals("COLLATE \"C\" DEFAULT 'a b' NOT NULL ", c.getColConstraint());
		// Two spaces appear before COLLATE: the type ends in a space and the rebuild adds another,
		// and the keywords come back upper case.
		assertEquals("ALTER TABLE public.emp ADD COLUMN note varchar ( 20 )  COLLATE \"C\" DEFAULT 'a b' NOT NULL ;",
				handler.constructAlterTableCommand(c.getAlterAction(), null, c.getTableName(), c.getColName(),
						c.getColType(), c.getColConstraint(), c.getNewColName()));
	}

	@Test
	void addColumnWithReferencesKeepsTheAlteredTableAndColumn()
	{
		AlterTableCommand c = parse("ALTER TABLE public.emp ADD deptno int CONSTRAINT emp_fk REFERENCES public.dept (deptno);");
		assertEquals("public.emp", c.getTableName());
		assertEquals("deptno", c.getColName());
		// The referenced table and column stay inside the constraint text, while the command's
		// table and column remain those of the altered table.
		assertEquals("CONSTRAINT emp_fk REFERENCES public.dept ( deptno ) ", c.getColConstraint());
	}

	@Test
	void dropColumn()
	{
		AlterTableCommand c = parse("ALTER TABLE public.emp DROP COLUMN bonus RESTRICT;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.DROP, c.getAlterAction());
		assertEquals("bonus", c.getColName());
	}

	@Test
	void renameColumn()
	{
		// The form without the COLUMN keyword still yields RENAME with both names.
		AlterTableCommand c = parse("ALTER TABLE public.emp RENAME bonus TO extra;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.RENAME, c.getAlterAction());
		assertEquals("bonus", c.getColName());
		assertEquals("extra", c.getNewColName());
	}

	@Test
	void alterColumnTypeWithCollationAndUsing()
	{
		AlterTableCommand c = parse("ALTER TABLE public.emp ALTER COLUMN bonus SET DATA TYPE varchar(10) COLLATE \"C\" USING bonus::varchar;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.ALTER_TYPE, c.getAlterAction());
		assertEquals("varchar ( 10 ) ", c.getColType());
		// The USING expression goes into the constraint text, with "::" split out as its own
		// token.
		assertEquals("COLLATE \"C\" USING bonus :: varchar ", c.getColConstraint());
	}

	@Test
	void setAndDropDefault()
	{
		AlterTableCommand set = parse("ALTER TABLE public.emp ALTER bonus SET DEFAULT 5;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.ALTER_SET_DEFAULT, set.getAlterAction());
		// The default value goes into the constraint text with its trailing space, while DROP
		// DEFAULT leaves the constraint null.
		assertEquals("5 ", set.getColConstraint());
		AlterTableCommand drop = parse("ALTER TABLE public.emp ALTER COLUMN bonus DROP DEFAULT;");
		assertEquals(ALTER_TABLE_ACTION_TYPE.ALTER_DROP_DEFAULT, drop.getAlterAction());
		assertNull(drop.getColConstraint());
	}

	@Test
	void setAndDropNotNull()
	{
		assertEquals(ALTER_TABLE_ACTION_TYPE.ALTER_SET_NOT_NULL,
				parse("ALTER TABLE public.emp ALTER COLUMN bonus SET NOT NULL;").getAlterAction());
		assertEquals(ALTER_TABLE_ACTION_TYPE.ALTER_DROP_NOT_NULL,
				parse("ALTER TABLE public.emp ALTER COLUMN bonus DROP NOT NULL;").getAlterAction());
	}

	@Test
	void validateTakesAWholeScriptOfStatements()
	{
		// Newlines and a "--" comment line between statements are accepted.
		assertTrue(ReplicateDDLParser.validate("ALTER TABLE public.emp ADD COLUMN x int;\n-- then\nALTER TABLE public.emp DROP COLUMN y;\n"));
	}

	@Test
	void statementsTheGrammarRefusesAreRefused()
	{
		// Cases: a statement other than ALTER TABLE, ADD COLUMN with no column, a missing
		// semicolon, SET NULL, and a stray "$" token.
		for (String sql : new String[] {
				"DROP TABLE public.emp;",
				"ALTER TABLE public.emp ADD COLUMN;",
				"ALTER TABLE public.emp ADD COLUMN x int",
				"ALTER TABLE public.emp ALTER COLUMN x SET NULL;",
				"ALTER TABLE public.emp ADD COLUMN x int $;" })
		{
			assertFalse(ReplicateDDLParser.validate(sql), sql);
			assertThrows(RuntimeException.class, () -> visit(sql), sql);
		}
		// one refused statement refuses the whole script
		assertFalse(ReplicateDDLParser.validate("ALTER TABLE public.emp ADD COLUMN x int; DROP TABLE public.emp;"));
	}
}
