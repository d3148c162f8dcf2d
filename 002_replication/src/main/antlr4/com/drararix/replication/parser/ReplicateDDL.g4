/*
 * Grammar of the DDL that -replicateddl accepts: ALTER TABLE statements that add, drop, rename or
 * alter one column, each ended by ';'. ReplicateDDLCustomVisitor reads the parse tree into a
 * DBHandler.AlterTableCommand; PGDBHandler builds the statement again from it.
 *
 * ReplicateDDLLexer and ReplicateDDLParser are generated from this file with ANTLR 4.13.2 and
 * committed beside the listener and visitor (see the README).
 */
grammar ReplicateDDL;

options { caseInsensitive = true; }

@parser::members {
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
}

parse
  : alterTable+ EOF
  ;

alterTable
  : K_ALTER K_TABLE tableName
    ( alterTableAddColumn
    | alterTableDROPColumn
    | alterTableRENAMEColumn
    | alterTableALTERColumnTYPE
    | alterTableALTERColumnDEFAULT
    | alterTableALTERColumnNOTNULL
    ) ';'
  ;

alterTableAddColumn
  : K_ADD K_COLUMN? columnName dataType columnConstraint?
  ;

alterTableDROPColumn
  : K_DROP K_COLUMN? columnName K_RESTRICT?
  ;

alterTableRENAMEColumn
  : K_RENAME K_COLUMN? columnName K_TO newColumnName
  ;

alterTableALTERColumnTYPE
  : K_ALTER K_COLUMN? columnName ( K_SET K_DATA )? K_TYPE dataType
    ( K_COLLATE collation )? ( K_USING expression )?
  ;

alterTableALTERColumnDEFAULT
  : K_ALTER K_COLUMN? columnName ( K_SET K_DEFAULT expression | K_DROP K_DEFAULT )
  ;

alterTableALTERColumnNOTNULL
  : K_ALTER K_COLUMN? columnName ( K_SET | K_DROP ) K_NOT K_NULL
  ;

// schema.table or table; getText() gives e.g. public.emp
tableName
  : ( IDENTIFIER | QUOTED_IDENTIFIER | K_DATA | K_KEY | K_TYPE ) ( '.' ( IDENTIFIER | QUOTED_IDENTIFIER | K_DATA | K_KEY | K_TYPE ) )?
  ;

columnName
  : IDENTIFIER | QUOTED_IDENTIFIER | K_DATA | K_KEY | K_TYPE
  ;

newColumnName
  : IDENTIFIER | QUOTED_IDENTIFIER | K_DATA | K_KEY | K_TYPE
  ;

// e.g. integer, varchar(10), numeric(10,2), timestamp with time zone, public.mytype, int[]
dataType
  : ( IDENTIFIER | QUOTED_IDENTIFIER ) ( '.' ( IDENTIFIER | QUOTED_IDENTIFIER ) )?
    ( IDENTIFIER | K_WITH )*
    ( '(' NUMBER ( ',' NUMBER )* ')' ( IDENTIFIER | K_WITH )* )?
    ( '[' NUMBER? ']' )*
  ;

// The column's COLLATE and constraints, kept as one node: the visitor rebuilds its text from
// its children.
columnConstraint
  : ( K_COLLATE collation
    | K_CONSTRAINT constraintName
    | K_NOT K_NULL
    | K_NULL
    | K_DEFAULT expression
    | K_CHECK '(' expression ')'
    | K_UNIQUE indexParameters
    | K_PRIMARY K_KEY indexParameters
    | K_REFERENCES tableName ( '(' columnList ')' )?
    )+
  ;

constraintName
  : IDENTIFIER | QUOTED_IDENTIFIER
  ;

indexParameters
  : ( K_WITH '(' expression ')' )? ( K_USING K_INDEX K_TABLESPACE ( IDENTIFIER | QUOTED_IDENTIFIER ) )?
  ;

columnList
  : columnName ( ',' columnName )*
  ;

collation
  : ( IDENTIFIER | QUOTED_IDENTIFIER ) ( '.' ( IDENTIFIER | QUOTED_IDENTIFIER ) )?
  ;

// A run of tokens: literals, names, operators and parentheses.
expression
  : ( IDENTIFIER | QUOTED_IDENTIFIER | STRING | NUMBER | OPERATOR | K_NULL | K_NOT | K_DATA | K_KEY
    | K_TYPE | K_WITH | '.' | ',' | '(' | ')' | '[' | ']' )+
  ;

K_ADD : 'ADD';
K_ALTER : 'ALTER';
K_CHECK : 'CHECK';
K_COLLATE : 'COLLATE';
K_COLUMN : 'COLUMN';
K_CONSTRAINT : 'CONSTRAINT';
K_DATA : 'DATA';
K_DEFAULT : 'DEFAULT';
K_DROP : 'DROP';
K_INDEX : 'INDEX';
K_KEY : 'KEY';
K_NOT : 'NOT';
K_NULL : 'NULL';
K_PRIMARY : 'PRIMARY';
K_REFERENCES : 'REFERENCES';
K_RENAME : 'RENAME';
K_RESTRICT : 'RESTRICT';
K_SET : 'SET';
K_TABLE : 'TABLE';
K_TABLESPACE : 'TABLESPACE';
K_TO : 'TO';
K_TYPE : 'TYPE';
K_UNIQUE : 'UNIQUE';
K_USING : 'USING';
K_WITH : 'WITH';

IDENTIFIER : [a-z_\u0080-\uFFFF] [a-z_0-9$\u0080-\uFFFF]*;
QUOTED_IDENTIFIER : '"' ( '""' | ~'"' )* '"';
STRING : '\'' ( '\'\'' | ~'\'' )* '\'';
NUMBER : [0-9]+ ( '.' [0-9]* )? ( 'E' [+-]? [0-9]+ )? | '.' [0-9]+ ( 'E' [+-]? [0-9]+ )?;
OPERATOR : [+\-*/<>=~!@#%^&|?:]+;

LINE_COMMENT : '--' ~[\r\n]* -> skip;
BLOCK_COMMENT : '/*' .*? '*/' -> skip;
WS : [ \t\r\n\f]+ -> skip;

// Any other character becomes a token no rule takes, so it fails the parse.
OTHER : .;
