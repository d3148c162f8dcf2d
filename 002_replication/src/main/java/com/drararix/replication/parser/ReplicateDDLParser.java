// Generated from ReplicateDDL.g4 by ANTLR 4.13.2
package com.drararix.replication.parser;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class ReplicateDDLParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		T__0=1, T__1=2, T__2=3, T__3=4, T__4=5, T__5=6, T__6=7, K_ADD=8, K_ALTER=9, 
		K_CHECK=10, K_COLLATE=11, K_COLUMN=12, K_CONSTRAINT=13, K_DATA=14, K_DEFAULT=15, 
		K_DROP=16, K_INDEX=17, K_KEY=18, K_NOT=19, K_NULL=20, K_PRIMARY=21, K_REFERENCES=22, 
		K_RENAME=23, K_RESTRICT=24, K_SET=25, K_TABLE=26, K_TABLESPACE=27, K_TO=28, 
		K_TYPE=29, K_UNIQUE=30, K_USING=31, K_WITH=32, IDENTIFIER=33, QUOTED_IDENTIFIER=34, 
		STRING=35, NUMBER=36, OPERATOR=37, LINE_COMMENT=38, BLOCK_COMMENT=39, 
		WS=40, OTHER=41;
	public static final int
		RULE_parse = 0, RULE_alterTable = 1, RULE_alterTableAddColumn = 2, RULE_alterTableDROPColumn = 3, 
		RULE_alterTableRENAMEColumn = 4, RULE_alterTableALTERColumnTYPE = 5, RULE_alterTableALTERColumnDEFAULT = 6, 
		RULE_alterTableALTERColumnNOTNULL = 7, RULE_tableName = 8, RULE_columnName = 9, 
		RULE_newColumnName = 10, RULE_dataType = 11, RULE_columnConstraint = 12, 
		RULE_constraintName = 13, RULE_indexParameters = 14, RULE_columnList = 15, 
		RULE_collation = 16, RULE_expression = 17;
	private static String[] makeRuleNames() {
		return new String[] {
			"parse", "alterTable", "alterTableAddColumn", "alterTableDROPColumn", 
			"alterTableRENAMEColumn", "alterTableALTERColumnTYPE", "alterTableALTERColumnDEFAULT", 
			"alterTableALTERColumnNOTNULL", "tableName", "columnName", "newColumnName", 
			"dataType", "columnConstraint", "constraintName", "indexParameters", 
			"columnList", "collation", "expression"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, "';'", "'.'", "'('", "','", "')'", "'['", "']'", "'ADD'", "'ALTER'", 
			"'CHECK'", "'COLLATE'", "'COLUMN'", "'CONSTRAINT'", "'DATA'", "'DEFAULT'", 
			"'DROP'", "'INDEX'", "'KEY'", "'NOT'", "'NULL'", "'PRIMARY'", "'REFERENCES'", 
			"'RENAME'", "'RESTRICT'", "'SET'", "'TABLE'", "'TABLESPACE'", "'TO'", 
			"'TYPE'", "'UNIQUE'", "'USING'", "'WITH'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, null, null, null, null, null, null, null, "K_ADD", "K_ALTER", "K_CHECK", 
			"K_COLLATE", "K_COLUMN", "K_CONSTRAINT", "K_DATA", "K_DEFAULT", "K_DROP", 
			"K_INDEX", "K_KEY", "K_NOT", "K_NULL", "K_PRIMARY", "K_REFERENCES", "K_RENAME", 
			"K_RESTRICT", "K_SET", "K_TABLE", "K_TABLESPACE", "K_TO", "K_TYPE", "K_UNIQUE", 
			"K_USING", "K_WITH", "IDENTIFIER", "QUOTED_IDENTIFIER", "STRING", "NUMBER", 
			"OPERATOR", "LINE_COMMENT", "BLOCK_COMMENT", "WS", "OTHER"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		tokenNames = new String[_SYMBOLIC_NAMES.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}

	@Override
	public String getGrammarFileName() { return "ReplicateDDL.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }


	  /**
	   * Checks a whole DDL script, one or more statements: true when every statement is one this
	   * grammar accepts, false on the first error.
	   */
	  public static boolean validate(String sql) {
	    try {
	      ReplicateDDLParser parser = new ReplicateDDLParser(new CommonTokenStream(
	          new ReplicateDDLLexer(CharStreams.fromString(sql))));
	      parser.setErrorHandler(new ReplicateDDLCustomErrorStrategy());
	      parser.parse();
	      return true;
	    } catch (RuntimeException e) {
	      return false;
	    }
	  }

	public ReplicateDDLParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ParseContext extends ParserRuleContext {
		public TerminalNode EOF() { return getToken(ReplicateDDLParser.EOF, 0); }
		public List<AlterTableContext> alterTable() {
			return getRuleContexts(AlterTableContext.class);
		}
		public AlterTableContext alterTable(int i) {
			return getRuleContext(AlterTableContext.class,i);
		}
		public ParseContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_parse; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterParse(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitParse(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitParse(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ParseContext parse() throws RecognitionException {
		ParseContext _localctx = new ParseContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_parse);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(37); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(36);
				alterTable();
				}
				}
				setState(39); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( _la==K_ALTER );
			setState(41);
			match(EOF);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableContext extends ParserRuleContext {
		public TerminalNode K_ALTER() { return getToken(ReplicateDDLParser.K_ALTER, 0); }
		public TerminalNode K_TABLE() { return getToken(ReplicateDDLParser.K_TABLE, 0); }
		public TableNameContext tableName() {
			return getRuleContext(TableNameContext.class,0);
		}
		public AlterTableAddColumnContext alterTableAddColumn() {
			return getRuleContext(AlterTableAddColumnContext.class,0);
		}
		public AlterTableDROPColumnContext alterTableDROPColumn() {
			return getRuleContext(AlterTableDROPColumnContext.class,0);
		}
		public AlterTableRENAMEColumnContext alterTableRENAMEColumn() {
			return getRuleContext(AlterTableRENAMEColumnContext.class,0);
		}
		public AlterTableALTERColumnTYPEContext alterTableALTERColumnTYPE() {
			return getRuleContext(AlterTableALTERColumnTYPEContext.class,0);
		}
		public AlterTableALTERColumnDEFAULTContext alterTableALTERColumnDEFAULT() {
			return getRuleContext(AlterTableALTERColumnDEFAULTContext.class,0);
		}
		public AlterTableALTERColumnNOTNULLContext alterTableALTERColumnNOTNULL() {
			return getRuleContext(AlterTableALTERColumnNOTNULLContext.class,0);
		}
		public AlterTableContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTable; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTable(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTable(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTable(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableContext alterTable() throws RecognitionException {
		AlterTableContext _localctx = new AlterTableContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_alterTable);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(43);
			match(K_ALTER);
			setState(44);
			match(K_TABLE);
			setState(45);
			tableName();
			setState(52);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,1,_ctx) ) {
			case 1:
				{
				setState(46);
				alterTableAddColumn();
				}
				break;
			case 2:
				{
				setState(47);
				alterTableDROPColumn();
				}
				break;
			case 3:
				{
				setState(48);
				alterTableRENAMEColumn();
				}
				break;
			case 4:
				{
				setState(49);
				alterTableALTERColumnTYPE();
				}
				break;
			case 5:
				{
				setState(50);
				alterTableALTERColumnDEFAULT();
				}
				break;
			case 6:
				{
				setState(51);
				alterTableALTERColumnNOTNULL();
				}
				break;
			}
			setState(54);
			match(T__0);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableAddColumnContext extends ParserRuleContext {
		public TerminalNode K_ADD() { return getToken(ReplicateDDLParser.K_ADD, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public DataTypeContext dataType() {
			return getRuleContext(DataTypeContext.class,0);
		}
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public ColumnConstraintContext columnConstraint() {
			return getRuleContext(ColumnConstraintContext.class,0);
		}
		public AlterTableAddColumnContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableAddColumn; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableAddColumn(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableAddColumn(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableAddColumn(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableAddColumnContext alterTableAddColumn() throws RecognitionException {
		AlterTableAddColumnContext _localctx = new AlterTableAddColumnContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_alterTableAddColumn);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(56);
			match(K_ADD);
			setState(58);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(57);
				match(K_COLUMN);
				}
			}

			setState(60);
			columnName();
			setState(61);
			dataType();
			setState(63);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 1081650176L) != 0)) {
				{
				setState(62);
				columnConstraint();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableDROPColumnContext extends ParserRuleContext {
		public TerminalNode K_DROP() { return getToken(ReplicateDDLParser.K_DROP, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public TerminalNode K_RESTRICT() { return getToken(ReplicateDDLParser.K_RESTRICT, 0); }
		public AlterTableDROPColumnContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableDROPColumn; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableDROPColumn(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableDROPColumn(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableDROPColumn(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableDROPColumnContext alterTableDROPColumn() throws RecognitionException {
		AlterTableDROPColumnContext _localctx = new AlterTableDROPColumnContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_alterTableDROPColumn);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(65);
			match(K_DROP);
			setState(67);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(66);
				match(K_COLUMN);
				}
			}

			setState(69);
			columnName();
			setState(71);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_RESTRICT) {
				{
				setState(70);
				match(K_RESTRICT);
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableRENAMEColumnContext extends ParserRuleContext {
		public TerminalNode K_RENAME() { return getToken(ReplicateDDLParser.K_RENAME, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public TerminalNode K_TO() { return getToken(ReplicateDDLParser.K_TO, 0); }
		public NewColumnNameContext newColumnName() {
			return getRuleContext(NewColumnNameContext.class,0);
		}
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public AlterTableRENAMEColumnContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableRENAMEColumn; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableRENAMEColumn(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableRENAMEColumn(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableRENAMEColumn(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableRENAMEColumnContext alterTableRENAMEColumn() throws RecognitionException {
		AlterTableRENAMEColumnContext _localctx = new AlterTableRENAMEColumnContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_alterTableRENAMEColumn);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(73);
			match(K_RENAME);
			setState(75);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(74);
				match(K_COLUMN);
				}
			}

			setState(77);
			columnName();
			setState(78);
			match(K_TO);
			setState(79);
			newColumnName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableALTERColumnTYPEContext extends ParserRuleContext {
		public TerminalNode K_ALTER() { return getToken(ReplicateDDLParser.K_ALTER, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public TerminalNode K_TYPE() { return getToken(ReplicateDDLParser.K_TYPE, 0); }
		public DataTypeContext dataType() {
			return getRuleContext(DataTypeContext.class,0);
		}
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public TerminalNode K_SET() { return getToken(ReplicateDDLParser.K_SET, 0); }
		public TerminalNode K_DATA() { return getToken(ReplicateDDLParser.K_DATA, 0); }
		public TerminalNode K_COLLATE() { return getToken(ReplicateDDLParser.K_COLLATE, 0); }
		public CollationContext collation() {
			return getRuleContext(CollationContext.class,0);
		}
		public TerminalNode K_USING() { return getToken(ReplicateDDLParser.K_USING, 0); }
		public ExpressionContext expression() {
			return getRuleContext(ExpressionContext.class,0);
		}
		public AlterTableALTERColumnTYPEContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableALTERColumnTYPE; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableALTERColumnTYPE(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableALTERColumnTYPE(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableALTERColumnTYPE(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableALTERColumnTYPEContext alterTableALTERColumnTYPE() throws RecognitionException {
		AlterTableALTERColumnTYPEContext _localctx = new AlterTableALTERColumnTYPEContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_alterTableALTERColumnTYPE);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(81);
			match(K_ALTER);
			setState(83);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(82);
				match(K_COLUMN);
				}
			}

			setState(85);
			columnName();
			setState(88);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_SET) {
				{
				setState(86);
				match(K_SET);
				setState(87);
				match(K_DATA);
				}
			}

			setState(90);
			match(K_TYPE);
			setState(91);
			dataType();
			setState(94);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLLATE) {
				{
				setState(92);
				match(K_COLLATE);
				setState(93);
				collation();
				}
			}

			setState(98);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_USING) {
				{
				setState(96);
				match(K_USING);
				setState(97);
				expression();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableALTERColumnDEFAULTContext extends ParserRuleContext {
		public TerminalNode K_ALTER() { return getToken(ReplicateDDLParser.K_ALTER, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public TerminalNode K_SET() { return getToken(ReplicateDDLParser.K_SET, 0); }
		public TerminalNode K_DEFAULT() { return getToken(ReplicateDDLParser.K_DEFAULT, 0); }
		public ExpressionContext expression() {
			return getRuleContext(ExpressionContext.class,0);
		}
		public TerminalNode K_DROP() { return getToken(ReplicateDDLParser.K_DROP, 0); }
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public AlterTableALTERColumnDEFAULTContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableALTERColumnDEFAULT; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableALTERColumnDEFAULT(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableALTERColumnDEFAULT(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableALTERColumnDEFAULT(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableALTERColumnDEFAULTContext alterTableALTERColumnDEFAULT() throws RecognitionException {
		AlterTableALTERColumnDEFAULTContext _localctx = new AlterTableALTERColumnDEFAULTContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_alterTableALTERColumnDEFAULT);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(100);
			match(K_ALTER);
			setState(102);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(101);
				match(K_COLUMN);
				}
			}

			setState(104);
			columnName();
			setState(110);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_SET:
				{
				setState(105);
				match(K_SET);
				setState(106);
				match(K_DEFAULT);
				setState(107);
				expression();
				}
				break;
			case K_DROP:
				{
				setState(108);
				match(K_DROP);
				setState(109);
				match(K_DEFAULT);
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class AlterTableALTERColumnNOTNULLContext extends ParserRuleContext {
		public TerminalNode K_ALTER() { return getToken(ReplicateDDLParser.K_ALTER, 0); }
		public ColumnNameContext columnName() {
			return getRuleContext(ColumnNameContext.class,0);
		}
		public TerminalNode K_NOT() { return getToken(ReplicateDDLParser.K_NOT, 0); }
		public TerminalNode K_NULL() { return getToken(ReplicateDDLParser.K_NULL, 0); }
		public TerminalNode K_SET() { return getToken(ReplicateDDLParser.K_SET, 0); }
		public TerminalNode K_DROP() { return getToken(ReplicateDDLParser.K_DROP, 0); }
		public TerminalNode K_COLUMN() { return getToken(ReplicateDDLParser.K_COLUMN, 0); }
		public AlterTableALTERColumnNOTNULLContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_alterTableALTERColumnNOTNULL; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterAlterTableALTERColumnNOTNULL(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitAlterTableALTERColumnNOTNULL(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitAlterTableALTERColumnNOTNULL(this);
			else return visitor.visitChildren(this);
		}
	}

	public final AlterTableALTERColumnNOTNULLContext alterTableALTERColumnNOTNULL() throws RecognitionException {
		AlterTableALTERColumnNOTNULLContext _localctx = new AlterTableALTERColumnNOTNULLContext(_ctx, getState());
		enterRule(_localctx, 14, RULE_alterTableALTERColumnNOTNULL);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(112);
			match(K_ALTER);
			setState(114);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLUMN) {
				{
				setState(113);
				match(K_COLUMN);
				}
			}

			setState(116);
			columnName();
			setState(117);
			_la = _input.LA(1);
			if ( !(_la==K_DROP || _la==K_SET) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			setState(118);
			match(K_NOT);
			setState(119);
			match(K_NULL);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class TableNameContext extends ParserRuleContext {
		public List<TerminalNode> IDENTIFIER() { return getTokens(ReplicateDDLParser.IDENTIFIER); }
		public TerminalNode IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.IDENTIFIER, i);
		}
		public List<TerminalNode> QUOTED_IDENTIFIER() { return getTokens(ReplicateDDLParser.QUOTED_IDENTIFIER); }
		public TerminalNode QUOTED_IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, i);
		}
		public List<TerminalNode> K_DATA() { return getTokens(ReplicateDDLParser.K_DATA); }
		public TerminalNode K_DATA(int i) {
			return getToken(ReplicateDDLParser.K_DATA, i);
		}
		public List<TerminalNode> K_KEY() { return getTokens(ReplicateDDLParser.K_KEY); }
		public TerminalNode K_KEY(int i) {
			return getToken(ReplicateDDLParser.K_KEY, i);
		}
		public List<TerminalNode> K_TYPE() { return getTokens(ReplicateDDLParser.K_TYPE); }
		public TerminalNode K_TYPE(int i) {
			return getToken(ReplicateDDLParser.K_TYPE, i);
		}
		public TableNameContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_tableName; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterTableName(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitTableName(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitTableName(this);
			else return visitor.visitChildren(this);
		}
	}

	public final TableNameContext tableName() throws RecognitionException {
		TableNameContext _localctx = new TableNameContext(_ctx, getState());
		enterRule(_localctx, 16, RULE_tableName);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(121);
			_la = _input.LA(1);
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 26306953216L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			setState(124);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==T__1) {
				{
				setState(122);
				match(T__1);
				setState(123);
				_la = _input.LA(1);
				if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 26306953216L) != 0)) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ColumnNameContext extends ParserRuleContext {
		public TerminalNode IDENTIFIER() { return getToken(ReplicateDDLParser.IDENTIFIER, 0); }
		public TerminalNode QUOTED_IDENTIFIER() { return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, 0); }
		public TerminalNode K_DATA() { return getToken(ReplicateDDLParser.K_DATA, 0); }
		public TerminalNode K_KEY() { return getToken(ReplicateDDLParser.K_KEY, 0); }
		public TerminalNode K_TYPE() { return getToken(ReplicateDDLParser.K_TYPE, 0); }
		public ColumnNameContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_columnName; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterColumnName(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitColumnName(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitColumnName(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ColumnNameContext columnName() throws RecognitionException {
		ColumnNameContext _localctx = new ColumnNameContext(_ctx, getState());
		enterRule(_localctx, 18, RULE_columnName);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(126);
			_la = _input.LA(1);
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 26306953216L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class NewColumnNameContext extends ParserRuleContext {
		public TerminalNode IDENTIFIER() { return getToken(ReplicateDDLParser.IDENTIFIER, 0); }
		public TerminalNode QUOTED_IDENTIFIER() { return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, 0); }
		public TerminalNode K_DATA() { return getToken(ReplicateDDLParser.K_DATA, 0); }
		public TerminalNode K_KEY() { return getToken(ReplicateDDLParser.K_KEY, 0); }
		public TerminalNode K_TYPE() { return getToken(ReplicateDDLParser.K_TYPE, 0); }
		public NewColumnNameContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_newColumnName; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterNewColumnName(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitNewColumnName(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitNewColumnName(this);
			else return visitor.visitChildren(this);
		}
	}

	public final NewColumnNameContext newColumnName() throws RecognitionException {
		NewColumnNameContext _localctx = new NewColumnNameContext(_ctx, getState());
		enterRule(_localctx, 20, RULE_newColumnName);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(128);
			_la = _input.LA(1);
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 26306953216L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class DataTypeContext extends ParserRuleContext {
		public List<TerminalNode> IDENTIFIER() { return getTokens(ReplicateDDLParser.IDENTIFIER); }
		public TerminalNode IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.IDENTIFIER, i);
		}
		public List<TerminalNode> QUOTED_IDENTIFIER() { return getTokens(ReplicateDDLParser.QUOTED_IDENTIFIER); }
		public TerminalNode QUOTED_IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, i);
		}
		public List<TerminalNode> NUMBER() { return getTokens(ReplicateDDLParser.NUMBER); }
		public TerminalNode NUMBER(int i) {
			return getToken(ReplicateDDLParser.NUMBER, i);
		}
		public List<TerminalNode> K_WITH() { return getTokens(ReplicateDDLParser.K_WITH); }
		public TerminalNode K_WITH(int i) {
			return getToken(ReplicateDDLParser.K_WITH, i);
		}
		public DataTypeContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_dataType; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterDataType(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitDataType(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitDataType(this);
			else return visitor.visitChildren(this);
		}
	}

	public final DataTypeContext dataType() throws RecognitionException {
		DataTypeContext _localctx = new DataTypeContext(_ctx, getState());
		enterRule(_localctx, 22, RULE_dataType);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(130);
			_la = _input.LA(1);
			if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			setState(133);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==T__1) {
				{
				setState(131);
				match(T__1);
				setState(132);
				_la = _input.LA(1);
				if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(138);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==K_WITH || _la==IDENTIFIER) {
				{
				{
				setState(135);
				_la = _input.LA(1);
				if ( !(_la==K_WITH || _la==IDENTIFIER) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
				}
				setState(140);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(157);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==T__2) {
				{
				setState(141);
				match(T__2);
				setState(142);
				match(NUMBER);
				setState(147);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==T__3) {
					{
					{
					setState(143);
					match(T__3);
					setState(144);
					match(NUMBER);
					}
					}
					setState(149);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(150);
				match(T__4);
				setState(154);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==K_WITH || _la==IDENTIFIER) {
					{
					{
					setState(151);
					_la = _input.LA(1);
					if ( !(_la==K_WITH || _la==IDENTIFIER) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					}
					}
					setState(156);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
			}

			setState(166);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==T__5) {
				{
				{
				setState(159);
				match(T__5);
				setState(161);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==NUMBER) {
					{
					setState(160);
					match(NUMBER);
					}
				}

				setState(163);
				match(T__6);
				}
				}
				setState(168);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ColumnConstraintContext extends ParserRuleContext {
		public List<TerminalNode> K_COLLATE() { return getTokens(ReplicateDDLParser.K_COLLATE); }
		public TerminalNode K_COLLATE(int i) {
			return getToken(ReplicateDDLParser.K_COLLATE, i);
		}
		public List<CollationContext> collation() {
			return getRuleContexts(CollationContext.class);
		}
		public CollationContext collation(int i) {
			return getRuleContext(CollationContext.class,i);
		}
		public List<TerminalNode> K_CONSTRAINT() { return getTokens(ReplicateDDLParser.K_CONSTRAINT); }
		public TerminalNode K_CONSTRAINT(int i) {
			return getToken(ReplicateDDLParser.K_CONSTRAINT, i);
		}
		public List<ConstraintNameContext> constraintName() {
			return getRuleContexts(ConstraintNameContext.class);
		}
		public ConstraintNameContext constraintName(int i) {
			return getRuleContext(ConstraintNameContext.class,i);
		}
		public List<TerminalNode> K_NOT() { return getTokens(ReplicateDDLParser.K_NOT); }
		public TerminalNode K_NOT(int i) {
			return getToken(ReplicateDDLParser.K_NOT, i);
		}
		public List<TerminalNode> K_NULL() { return getTokens(ReplicateDDLParser.K_NULL); }
		public TerminalNode K_NULL(int i) {
			return getToken(ReplicateDDLParser.K_NULL, i);
		}
		public List<TerminalNode> K_DEFAULT() { return getTokens(ReplicateDDLParser.K_DEFAULT); }
		public TerminalNode K_DEFAULT(int i) {
			return getToken(ReplicateDDLParser.K_DEFAULT, i);
		}
		public List<ExpressionContext> expression() {
			return getRuleContexts(ExpressionContext.class);
		}
		public ExpressionContext expression(int i) {
			return getRuleContext(ExpressionContext.class,i);
		}
		public List<TerminalNode> K_CHECK() { return getTokens(ReplicateDDLParser.K_CHECK); }
		public TerminalNode K_CHECK(int i) {
			return getToken(ReplicateDDLParser.K_CHECK, i);
		}
		public List<TerminalNode> K_UNIQUE() { return getTokens(ReplicateDDLParser.K_UNIQUE); }
		public TerminalNode K_UNIQUE(int i) {
			return getToken(ReplicateDDLParser.K_UNIQUE, i);
		}
		public List<IndexParametersContext> indexParameters() {
			return getRuleContexts(IndexParametersContext.class);
		}
		public IndexParametersContext indexParameters(int i) {
			return getRuleContext(IndexParametersContext.class,i);
		}
		public List<TerminalNode> K_PRIMARY() { return getTokens(ReplicateDDLParser.K_PRIMARY); }
		public TerminalNode K_PRIMARY(int i) {
			return getToken(ReplicateDDLParser.K_PRIMARY, i);
		}
		public List<TerminalNode> K_KEY() { return getTokens(ReplicateDDLParser.K_KEY); }
		public TerminalNode K_KEY(int i) {
			return getToken(ReplicateDDLParser.K_KEY, i);
		}
		public List<TerminalNode> K_REFERENCES() { return getTokens(ReplicateDDLParser.K_REFERENCES); }
		public TerminalNode K_REFERENCES(int i) {
			return getToken(ReplicateDDLParser.K_REFERENCES, i);
		}
		public List<TableNameContext> tableName() {
			return getRuleContexts(TableNameContext.class);
		}
		public TableNameContext tableName(int i) {
			return getRuleContext(TableNameContext.class,i);
		}
		public List<ColumnListContext> columnList() {
			return getRuleContexts(ColumnListContext.class);
		}
		public ColumnListContext columnList(int i) {
			return getRuleContext(ColumnListContext.class,i);
		}
		public ColumnConstraintContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_columnConstraint; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterColumnConstraint(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitColumnConstraint(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitColumnConstraint(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ColumnConstraintContext columnConstraint() throws RecognitionException {
		ColumnConstraintContext _localctx = new ColumnConstraintContext(_ctx, getState());
		enterRule(_localctx, 24, RULE_columnConstraint);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(196); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				setState(196);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case K_COLLATE:
					{
					setState(169);
					match(K_COLLATE);
					setState(170);
					collation();
					}
					break;
				case K_CONSTRAINT:
					{
					setState(171);
					match(K_CONSTRAINT);
					setState(172);
					constraintName();
					}
					break;
				case K_NOT:
					{
					setState(173);
					match(K_NOT);
					setState(174);
					match(K_NULL);
					}
					break;
				case K_NULL:
					{
					setState(175);
					match(K_NULL);
					}
					break;
				case K_DEFAULT:
					{
					setState(176);
					match(K_DEFAULT);
					setState(177);
					expression();
					}
					break;
				case K_CHECK:
					{
					setState(178);
					match(K_CHECK);
					setState(179);
					match(T__2);
					setState(180);
					expression();
					setState(181);
					match(T__4);
					}
					break;
				case K_UNIQUE:
					{
					setState(183);
					match(K_UNIQUE);
					setState(184);
					indexParameters();
					}
					break;
				case K_PRIMARY:
					{
					setState(185);
					match(K_PRIMARY);
					setState(186);
					match(K_KEY);
					setState(187);
					indexParameters();
					}
					break;
				case K_REFERENCES:
					{
					setState(188);
					match(K_REFERENCES);
					setState(189);
					tableName();
					setState(194);
					_errHandler.sync(this);
					_la = _input.LA(1);
					if (_la==T__2) {
						{
						setState(190);
						match(T__2);
						setState(191);
						columnList();
						setState(192);
						match(T__4);
						}
					}

					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				}
				setState(198); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( (((_la) & ~0x3f) == 0 && ((1L << _la) & 1081650176L) != 0) );
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ConstraintNameContext extends ParserRuleContext {
		public TerminalNode IDENTIFIER() { return getToken(ReplicateDDLParser.IDENTIFIER, 0); }
		public TerminalNode QUOTED_IDENTIFIER() { return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, 0); }
		public ConstraintNameContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_constraintName; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterConstraintName(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitConstraintName(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitConstraintName(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ConstraintNameContext constraintName() throws RecognitionException {
		ConstraintNameContext _localctx = new ConstraintNameContext(_ctx, getState());
		enterRule(_localctx, 26, RULE_constraintName);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(200);
			_la = _input.LA(1);
			if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class IndexParametersContext extends ParserRuleContext {
		public TerminalNode K_WITH() { return getToken(ReplicateDDLParser.K_WITH, 0); }
		public ExpressionContext expression() {
			return getRuleContext(ExpressionContext.class,0);
		}
		public TerminalNode K_USING() { return getToken(ReplicateDDLParser.K_USING, 0); }
		public TerminalNode K_INDEX() { return getToken(ReplicateDDLParser.K_INDEX, 0); }
		public TerminalNode K_TABLESPACE() { return getToken(ReplicateDDLParser.K_TABLESPACE, 0); }
		public TerminalNode IDENTIFIER() { return getToken(ReplicateDDLParser.IDENTIFIER, 0); }
		public TerminalNode QUOTED_IDENTIFIER() { return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, 0); }
		public IndexParametersContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_indexParameters; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterIndexParameters(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitIndexParameters(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitIndexParameters(this);
			else return visitor.visitChildren(this);
		}
	}

	public final IndexParametersContext indexParameters() throws RecognitionException {
		IndexParametersContext _localctx = new IndexParametersContext(_ctx, getState());
		enterRule(_localctx, 28, RULE_indexParameters);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(207);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(202);
				match(K_WITH);
				setState(203);
				match(T__2);
				setState(204);
				expression();
				setState(205);
				match(T__4);
				}
			}

			setState(213);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_USING) {
				{
				setState(209);
				match(K_USING);
				setState(210);
				match(K_INDEX);
				setState(211);
				match(K_TABLESPACE);
				setState(212);
				_la = _input.LA(1);
				if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ColumnListContext extends ParserRuleContext {
		public List<ColumnNameContext> columnName() {
			return getRuleContexts(ColumnNameContext.class);
		}
		public ColumnNameContext columnName(int i) {
			return getRuleContext(ColumnNameContext.class,i);
		}
		public ColumnListContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_columnList; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterColumnList(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitColumnList(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitColumnList(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ColumnListContext columnList() throws RecognitionException {
		ColumnListContext _localctx = new ColumnListContext(_ctx, getState());
		enterRule(_localctx, 30, RULE_columnList);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(215);
			columnName();
			setState(220);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==T__3) {
				{
				{
				setState(216);
				match(T__3);
				setState(217);
				columnName();
				}
				}
				setState(222);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class CollationContext extends ParserRuleContext {
		public List<TerminalNode> IDENTIFIER() { return getTokens(ReplicateDDLParser.IDENTIFIER); }
		public TerminalNode IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.IDENTIFIER, i);
		}
		public List<TerminalNode> QUOTED_IDENTIFIER() { return getTokens(ReplicateDDLParser.QUOTED_IDENTIFIER); }
		public TerminalNode QUOTED_IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, i);
		}
		public CollationContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_collation; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterCollation(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitCollation(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitCollation(this);
			else return visitor.visitChildren(this);
		}
	}

	public final CollationContext collation() throws RecognitionException {
		CollationContext _localctx = new CollationContext(_ctx, getState());
		enterRule(_localctx, 32, RULE_collation);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(223);
			_la = _input.LA(1);
			if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			setState(226);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==T__1) {
				{
				setState(224);
				match(T__1);
				setState(225);
				_la = _input.LA(1);
				if ( !(_la==IDENTIFIER || _la==QUOTED_IDENTIFIER) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class ExpressionContext extends ParserRuleContext {
		public List<TerminalNode> IDENTIFIER() { return getTokens(ReplicateDDLParser.IDENTIFIER); }
		public TerminalNode IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.IDENTIFIER, i);
		}
		public List<TerminalNode> QUOTED_IDENTIFIER() { return getTokens(ReplicateDDLParser.QUOTED_IDENTIFIER); }
		public TerminalNode QUOTED_IDENTIFIER(int i) {
			return getToken(ReplicateDDLParser.QUOTED_IDENTIFIER, i);
		}
		public List<TerminalNode> STRING() { return getTokens(ReplicateDDLParser.STRING); }
		public TerminalNode STRING(int i) {
			return getToken(ReplicateDDLParser.STRING, i);
		}
		public List<TerminalNode> NUMBER() { return getTokens(ReplicateDDLParser.NUMBER); }
		public TerminalNode NUMBER(int i) {
			return getToken(ReplicateDDLParser.NUMBER, i);
		}
		public List<TerminalNode> OPERATOR() { return getTokens(ReplicateDDLParser.OPERATOR); }
		public TerminalNode OPERATOR(int i) {
			return getToken(ReplicateDDLParser.OPERATOR, i);
		}
		public List<TerminalNode> K_NULL() { return getTokens(ReplicateDDLParser.K_NULL); }
		public TerminalNode K_NULL(int i) {
			return getToken(ReplicateDDLParser.K_NULL, i);
		}
		public List<TerminalNode> K_NOT() { return getTokens(ReplicateDDLParser.K_NOT); }
		public TerminalNode K_NOT(int i) {
			return getToken(ReplicateDDLParser.K_NOT, i);
		}
		public List<TerminalNode> K_DATA() { return getTokens(ReplicateDDLParser.K_DATA); }
		public TerminalNode K_DATA(int i) {
			return getToken(ReplicateDDLParser.K_DATA, i);
		}
		public List<TerminalNode> K_KEY() { return getTokens(ReplicateDDLParser.K_KEY); }
		public TerminalNode K_KEY(int i) {
			return getToken(ReplicateDDLParser.K_KEY, i);
		}
		public List<TerminalNode> K_TYPE() { return getTokens(ReplicateDDLParser.K_TYPE); }
		public TerminalNode K_TYPE(int i) {
			return getToken(ReplicateDDLParser.K_TYPE, i);
		}
		public List<TerminalNode> K_WITH() { return getTokens(ReplicateDDLParser.K_WITH); }
		public TerminalNode K_WITH(int i) {
			return getToken(ReplicateDDLParser.K_WITH, i);
		}
		public ExpressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).enterExpression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ReplicateDDLListener ) ((ReplicateDDLListener)listener).exitExpression(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ReplicateDDLVisitor ) return ((ReplicateDDLVisitor<? extends T>)visitor).visitExpression(this);
			else return visitor.visitChildren(this);
		}
	}

	public final ExpressionContext expression() throws RecognitionException {
		ExpressionContext _localctx = new ExpressionContext(_ctx, getState());
		enterRule(_localctx, 34, RULE_expression);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(229); 
			_errHandler.sync(this);
			_alt = 1;
			do {
				switch (_alt) {
				case 1:
					{
					{
					setState(228);
					_la = _input.LA(1);
					if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 271121662204L) != 0)) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					}
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(231); 
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,29,_ctx);
			} while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER );
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static final String _serializedATN =
		"\u0004\u0001)\u00ea\u0002\u0000\u0007\u0000\u0002\u0001\u0007\u0001\u0002"+
		"\u0002\u0007\u0002\u0002\u0003\u0007\u0003\u0002\u0004\u0007\u0004\u0002"+
		"\u0005\u0007\u0005\u0002\u0006\u0007\u0006\u0002\u0007\u0007\u0007\u0002"+
		"\b\u0007\b\u0002\t\u0007\t\u0002\n\u0007\n\u0002\u000b\u0007\u000b\u0002"+
		"\f\u0007\f\u0002\r\u0007\r\u0002\u000e\u0007\u000e\u0002\u000f\u0007\u000f"+
		"\u0002\u0010\u0007\u0010\u0002\u0011\u0007\u0011\u0001\u0000\u0004\u0000"+
		"&\b\u0000\u000b\u0000\f\u0000\'\u0001\u0000\u0001\u0000\u0001\u0001\u0001"+
		"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"+
		"\u0001\u0001\u0001\u0003\u00015\b\u0001\u0001\u0001\u0001\u0001\u0001"+
		"\u0002\u0001\u0002\u0003\u0002;\b\u0002\u0001\u0002\u0001\u0002\u0001"+
		"\u0002\u0003\u0002@\b\u0002\u0001\u0003\u0001\u0003\u0003\u0003D\b\u0003"+
		"\u0001\u0003\u0001\u0003\u0003\u0003H\b\u0003\u0001\u0004\u0001\u0004"+
		"\u0003\u0004L\b\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0005\u0001\u0005\u0003\u0005T\b\u0005\u0001\u0005\u0001\u0005"+
		"\u0001\u0005\u0003\u0005Y\b\u0005\u0001\u0005\u0001\u0005\u0001\u0005"+
		"\u0001\u0005\u0003\u0005_\b\u0005\u0001\u0005\u0001\u0005\u0003\u0005"+
		"c\b\u0005\u0001\u0006\u0001\u0006\u0003\u0006g\b\u0006\u0001\u0006\u0001"+
		"\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0003\u0006o\b"+
		"\u0006\u0001\u0007\u0001\u0007\u0003\u0007s\b\u0007\u0001\u0007\u0001"+
		"\u0007\u0001\u0007\u0001\u0007\u0001\u0007\u0001\b\u0001\b\u0001\b\u0003"+
		"\b}\b\b\u0001\t\u0001\t\u0001\n\u0001\n\u0001\u000b\u0001\u000b\u0001"+
		"\u000b\u0003\u000b\u0086\b\u000b\u0001\u000b\u0005\u000b\u0089\b\u000b"+
		"\n\u000b\f\u000b\u008c\t\u000b\u0001\u000b\u0001\u000b\u0001\u000b\u0001"+
		"\u000b\u0005\u000b\u0092\b\u000b\n\u000b\f\u000b\u0095\t\u000b\u0001\u000b"+
		"\u0001\u000b\u0005\u000b\u0099\b\u000b\n\u000b\f\u000b\u009c\t\u000b\u0003"+
		"\u000b\u009e\b\u000b\u0001\u000b\u0001\u000b\u0003\u000b\u00a2\b\u000b"+
		"\u0001\u000b\u0005\u000b\u00a5\b\u000b\n\u000b\f\u000b\u00a8\t\u000b\u0001"+
		"\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001"+
		"\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001"+
		"\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0003\f\u00c3\b\f\u0004"+
		"\f\u00c5\b\f\u000b\f\f\f\u00c6\u0001\r\u0001\r\u0001\u000e\u0001\u000e"+
		"\u0001\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u00d0\b\u000e\u0001\u000e"+
		"\u0001\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u00d6\b\u000e\u0001\u000f"+
		"\u0001\u000f\u0001\u000f\u0005\u000f\u00db\b\u000f\n\u000f\f\u000f\u00de"+
		"\t\u000f\u0001\u0010\u0001\u0010\u0001\u0010\u0003\u0010\u00e3\b\u0010"+
		"\u0001\u0011\u0004\u0011\u00e6\b\u0011\u000b\u0011\f\u0011\u00e7\u0001"+
		"\u0011\u0000\u0000\u0012\u0000\u0002\u0004\u0006\b\n\f\u000e\u0010\u0012"+
		"\u0014\u0016\u0018\u001a\u001c\u001e \"\u0000\u0005\u0002\u0000\u0010"+
		"\u0010\u0019\u0019\u0004\u0000\u000e\u000e\u0012\u0012\u001d\u001d!\""+
		"\u0001\u0000!\"\u0001\u0000 !\u0005\u0000\u0002\u0007\u000e\u000e\u0012"+
		"\u0014\u001d\u001d %\u0100\u0000%\u0001\u0000\u0000\u0000\u0002+\u0001"+
		"\u0000\u0000\u0000\u00048\u0001\u0000\u0000\u0000\u0006A\u0001\u0000\u0000"+
		"\u0000\bI\u0001\u0000\u0000\u0000\nQ\u0001\u0000\u0000\u0000\fd\u0001"+
		"\u0000\u0000\u0000\u000ep\u0001\u0000\u0000\u0000\u0010y\u0001\u0000\u0000"+
		"\u0000\u0012~\u0001\u0000\u0000\u0000\u0014\u0080\u0001\u0000\u0000\u0000"+
		"\u0016\u0082\u0001\u0000\u0000\u0000\u0018\u00c4\u0001\u0000\u0000\u0000"+
		"\u001a\u00c8\u0001\u0000\u0000\u0000\u001c\u00cf\u0001\u0000\u0000\u0000"+
		"\u001e\u00d7\u0001\u0000\u0000\u0000 \u00df\u0001\u0000\u0000\u0000\""+
		"\u00e5\u0001\u0000\u0000\u0000$&\u0003\u0002\u0001\u0000%$\u0001\u0000"+
		"\u0000\u0000&\'\u0001\u0000\u0000\u0000\'%\u0001\u0000\u0000\u0000\'("+
		"\u0001\u0000\u0000\u0000()\u0001\u0000\u0000\u0000)*\u0005\u0000\u0000"+
		"\u0001*\u0001\u0001\u0000\u0000\u0000+,\u0005\t\u0000\u0000,-\u0005\u001a"+
		"\u0000\u0000-4\u0003\u0010\b\u0000.5\u0003\u0004\u0002\u0000/5\u0003\u0006"+
		"\u0003\u000005\u0003\b\u0004\u000015\u0003\n\u0005\u000025\u0003\f\u0006"+
		"\u000035\u0003\u000e\u0007\u00004.\u0001\u0000\u0000\u00004/\u0001\u0000"+
		"\u0000\u000040\u0001\u0000\u0000\u000041\u0001\u0000\u0000\u000042\u0001"+
		"\u0000\u0000\u000043\u0001\u0000\u0000\u000056\u0001\u0000\u0000\u0000"+
		"67\u0005\u0001\u0000\u00007\u0003\u0001\u0000\u0000\u00008:\u0005\b\u0000"+
		"\u00009;\u0005\f\u0000\u0000:9\u0001\u0000\u0000\u0000:;\u0001\u0000\u0000"+
		"\u0000;<\u0001\u0000\u0000\u0000<=\u0003\u0012\t\u0000=?\u0003\u0016\u000b"+
		"\u0000>@\u0003\u0018\f\u0000?>\u0001\u0000\u0000\u0000?@\u0001\u0000\u0000"+
		"\u0000@\u0005\u0001\u0000\u0000\u0000AC\u0005\u0010\u0000\u0000BD\u0005"+
		"\f\u0000\u0000CB\u0001\u0000\u0000\u0000CD\u0001\u0000\u0000\u0000DE\u0001"+
		"\u0000\u0000\u0000EG\u0003\u0012\t\u0000FH\u0005\u0018\u0000\u0000GF\u0001"+
		"\u0000\u0000\u0000GH\u0001\u0000\u0000\u0000H\u0007\u0001\u0000\u0000"+
		"\u0000IK\u0005\u0017\u0000\u0000JL\u0005\f\u0000\u0000KJ\u0001\u0000\u0000"+
		"\u0000KL\u0001\u0000\u0000\u0000LM\u0001\u0000\u0000\u0000MN\u0003\u0012"+
		"\t\u0000NO\u0005\u001c\u0000\u0000OP\u0003\u0014\n\u0000P\t\u0001\u0000"+
		"\u0000\u0000QS\u0005\t\u0000\u0000RT\u0005\f\u0000\u0000SR\u0001\u0000"+
		"\u0000\u0000ST\u0001\u0000\u0000\u0000TU\u0001\u0000\u0000\u0000UX\u0003"+
		"\u0012\t\u0000VW\u0005\u0019\u0000\u0000WY\u0005\u000e\u0000\u0000XV\u0001"+
		"\u0000\u0000\u0000XY\u0001\u0000\u0000\u0000YZ\u0001\u0000\u0000\u0000"+
		"Z[\u0005\u001d\u0000\u0000[^\u0003\u0016\u000b\u0000\\]\u0005\u000b\u0000"+
		"\u0000]_\u0003 \u0010\u0000^\\\u0001\u0000\u0000\u0000^_\u0001\u0000\u0000"+
		"\u0000_b\u0001\u0000\u0000\u0000`a\u0005\u001f\u0000\u0000ac\u0003\"\u0011"+
		"\u0000b`\u0001\u0000\u0000\u0000bc\u0001\u0000\u0000\u0000c\u000b\u0001"+
		"\u0000\u0000\u0000df\u0005\t\u0000\u0000eg\u0005\f\u0000\u0000fe\u0001"+
		"\u0000\u0000\u0000fg\u0001\u0000\u0000\u0000gh\u0001\u0000\u0000\u0000"+
		"hn\u0003\u0012\t\u0000ij\u0005\u0019\u0000\u0000jk\u0005\u000f\u0000\u0000"+
		"ko\u0003\"\u0011\u0000lm\u0005\u0010\u0000\u0000mo\u0005\u000f\u0000\u0000"+
		"ni\u0001\u0000\u0000\u0000nl\u0001\u0000\u0000\u0000o\r\u0001\u0000\u0000"+
		"\u0000pr\u0005\t\u0000\u0000qs\u0005\f\u0000\u0000rq\u0001\u0000\u0000"+
		"\u0000rs\u0001\u0000\u0000\u0000st\u0001\u0000\u0000\u0000tu\u0003\u0012"+
		"\t\u0000uv\u0007\u0000\u0000\u0000vw\u0005\u0013\u0000\u0000wx\u0005\u0014"+
		"\u0000\u0000x\u000f\u0001\u0000\u0000\u0000y|\u0007\u0001\u0000\u0000"+
		"z{\u0005\u0002\u0000\u0000{}\u0007\u0001\u0000\u0000|z\u0001\u0000\u0000"+
		"\u0000|}\u0001\u0000\u0000\u0000}\u0011\u0001\u0000\u0000\u0000~\u007f"+
		"\u0007\u0001\u0000\u0000\u007f\u0013\u0001\u0000\u0000\u0000\u0080\u0081"+
		"\u0007\u0001\u0000\u0000\u0081\u0015\u0001\u0000\u0000\u0000\u0082\u0085"+
		"\u0007\u0002\u0000\u0000\u0083\u0084\u0005\u0002\u0000\u0000\u0084\u0086"+
		"\u0007\u0002\u0000\u0000\u0085\u0083\u0001\u0000\u0000\u0000\u0085\u0086"+
		"\u0001\u0000\u0000\u0000\u0086\u008a\u0001\u0000\u0000\u0000\u0087\u0089"+
		"\u0007\u0003\u0000\u0000\u0088\u0087\u0001\u0000\u0000\u0000\u0089\u008c"+
		"\u0001\u0000\u0000\u0000\u008a\u0088\u0001\u0000\u0000\u0000\u008a\u008b"+
		"\u0001\u0000\u0000\u0000\u008b\u009d\u0001\u0000\u0000\u0000\u008c\u008a"+
		"\u0001\u0000\u0000\u0000\u008d\u008e\u0005\u0003\u0000\u0000\u008e\u0093"+
		"\u0005$\u0000\u0000\u008f\u0090\u0005\u0004\u0000\u0000\u0090\u0092\u0005"+
		"$\u0000\u0000\u0091\u008f\u0001\u0000\u0000\u0000\u0092\u0095\u0001\u0000"+
		"\u0000\u0000\u0093\u0091\u0001\u0000\u0000\u0000\u0093\u0094\u0001\u0000"+
		"\u0000\u0000\u0094\u0096\u0001\u0000\u0000\u0000\u0095\u0093\u0001\u0000"+
		"\u0000\u0000\u0096\u009a\u0005\u0005\u0000\u0000\u0097\u0099\u0007\u0003"+
		"\u0000\u0000\u0098\u0097\u0001\u0000\u0000\u0000\u0099\u009c\u0001\u0000"+
		"\u0000\u0000\u009a\u0098\u0001\u0000\u0000\u0000\u009a\u009b\u0001\u0000"+
		"\u0000\u0000\u009b\u009e\u0001\u0000\u0000\u0000\u009c\u009a\u0001\u0000"+
		"\u0000\u0000\u009d\u008d\u0001\u0000\u0000\u0000\u009d\u009e\u0001\u0000"+
		"\u0000\u0000\u009e\u00a6\u0001\u0000\u0000\u0000\u009f\u00a1\u0005\u0006"+
		"\u0000\u0000\u00a0\u00a2\u0005$\u0000\u0000\u00a1\u00a0\u0001\u0000\u0000"+
		"\u0000\u00a1\u00a2\u0001\u0000\u0000\u0000\u00a2\u00a3\u0001\u0000\u0000"+
		"\u0000\u00a3\u00a5\u0005\u0007\u0000\u0000\u00a4\u009f\u0001\u0000\u0000"+
		"\u0000\u00a5\u00a8\u0001\u0000\u0000\u0000\u00a6\u00a4\u0001\u0000\u0000"+
		"\u0000\u00a6\u00a7\u0001\u0000\u0000\u0000\u00a7\u0017\u0001\u0000\u0000"+
		"\u0000\u00a8\u00a6\u0001\u0000\u0000\u0000\u00a9\u00aa\u0005\u000b\u0000"+
		"\u0000\u00aa\u00c5\u0003 \u0010\u0000\u00ab\u00ac\u0005\r\u0000\u0000"+
		"\u00ac\u00c5\u0003\u001a\r\u0000\u00ad\u00ae\u0005\u0013\u0000\u0000\u00ae"+
		"\u00c5\u0005\u0014\u0000\u0000\u00af\u00c5\u0005\u0014\u0000\u0000\u00b0"+
		"\u00b1\u0005\u000f\u0000\u0000\u00b1\u00c5\u0003\"\u0011\u0000\u00b2\u00b3"+
		"\u0005\n\u0000\u0000\u00b3\u00b4\u0005\u0003\u0000\u0000\u00b4\u00b5\u0003"+
		"\"\u0011\u0000\u00b5\u00b6\u0005\u0005\u0000\u0000\u00b6\u00c5\u0001\u0000"+
		"\u0000\u0000\u00b7\u00b8\u0005\u001e\u0000\u0000\u00b8\u00c5\u0003\u001c"+
		"\u000e\u0000\u00b9\u00ba\u0005\u0015\u0000\u0000\u00ba\u00bb\u0005\u0012"+
		"\u0000\u0000\u00bb\u00c5\u0003\u001c\u000e\u0000\u00bc\u00bd\u0005\u0016"+
		"\u0000\u0000\u00bd\u00c2\u0003\u0010\b\u0000\u00be\u00bf\u0005\u0003\u0000"+
		"\u0000\u00bf\u00c0\u0003\u001e\u000f\u0000\u00c0\u00c1\u0005\u0005\u0000"+
		"\u0000\u00c1\u00c3\u0001\u0000\u0000\u0000\u00c2\u00be\u0001\u0000\u0000"+
		"\u0000\u00c2\u00c3\u0001\u0000\u0000\u0000\u00c3\u00c5\u0001\u0000\u0000"+
		"\u0000\u00c4\u00a9\u0001\u0000\u0000\u0000\u00c4\u00ab\u0001\u0000\u0000"+
		"\u0000\u00c4\u00ad\u0001\u0000\u0000\u0000\u00c4\u00af\u0001\u0000\u0000"+
		"\u0000\u00c4\u00b0\u0001\u0000\u0000\u0000\u00c4\u00b2\u0001\u0000\u0000"+
		"\u0000\u00c4\u00b7\u0001\u0000\u0000\u0000\u00c4\u00b9\u0001\u0000\u0000"+
		"\u0000\u00c4\u00bc\u0001\u0000\u0000\u0000\u00c5\u00c6\u0001\u0000\u0000"+
		"\u0000\u00c6\u00c4\u0001\u0000\u0000\u0000\u00c6\u00c7\u0001\u0000\u0000"+
		"\u0000\u00c7\u0019\u0001\u0000\u0000\u0000\u00c8\u00c9\u0007\u0002\u0000"+
		"\u0000\u00c9\u001b\u0001\u0000\u0000\u0000\u00ca\u00cb\u0005 \u0000\u0000"+
		"\u00cb\u00cc\u0005\u0003\u0000\u0000\u00cc\u00cd\u0003\"\u0011\u0000\u00cd"+
		"\u00ce\u0005\u0005\u0000\u0000\u00ce\u00d0\u0001\u0000\u0000\u0000\u00cf"+
		"\u00ca\u0001\u0000\u0000\u0000\u00cf\u00d0\u0001\u0000\u0000\u0000\u00d0"+
		"\u00d5\u0001\u0000\u0000\u0000\u00d1\u00d2\u0005\u001f\u0000\u0000\u00d2"+
		"\u00d3\u0005\u0011\u0000\u0000\u00d3\u00d4\u0005\u001b\u0000\u0000\u00d4"+
		"\u00d6\u0007\u0002\u0000\u0000\u00d5\u00d1\u0001\u0000\u0000\u0000\u00d5"+
		"\u00d6\u0001\u0000\u0000\u0000\u00d6\u001d\u0001\u0000\u0000\u0000\u00d7"+
		"\u00dc\u0003\u0012\t\u0000\u00d8\u00d9\u0005\u0004\u0000\u0000\u00d9\u00db"+
		"\u0003\u0012\t\u0000\u00da\u00d8\u0001\u0000\u0000\u0000\u00db\u00de\u0001"+
		"\u0000\u0000\u0000\u00dc\u00da\u0001\u0000\u0000\u0000\u00dc\u00dd\u0001"+
		"\u0000\u0000\u0000\u00dd\u001f\u0001\u0000\u0000\u0000\u00de\u00dc\u0001"+
		"\u0000\u0000\u0000\u00df\u00e2\u0007\u0002\u0000\u0000\u00e0\u00e1\u0005"+
		"\u0002\u0000\u0000\u00e1\u00e3\u0007\u0002\u0000\u0000\u00e2\u00e0\u0001"+
		"\u0000\u0000\u0000\u00e2\u00e3\u0001\u0000\u0000\u0000\u00e3!\u0001\u0000"+
		"\u0000\u0000\u00e4\u00e6\u0007\u0004\u0000\u0000\u00e5\u00e4\u0001\u0000"+
		"\u0000\u0000\u00e6\u00e7\u0001\u0000\u0000\u0000\u00e7\u00e5\u0001\u0000"+
		"\u0000\u0000\u00e7\u00e8\u0001\u0000\u0000\u0000\u00e8#\u0001\u0000\u0000"+
		"\u0000\u001e\'4:?CGKSX^bfnr|\u0085\u008a\u0093\u009a\u009d\u00a1\u00a6"+
		"\u00c2\u00c4\u00c6\u00cf\u00d5\u00dc\u00e2\u00e7";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}