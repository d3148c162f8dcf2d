package com.drararix.replication.parser;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

/**
 * The Error handler class. After encountering a error/invalid character
 * this throws the <code>RuntimeException</code> so it can be handled
 * by the consumer of this class.
 */
public class ReplicateDDLCustomErrorStrategy extends DefaultErrorStrategy {
  /**
   * Every syntax error ends the parse at once. Nothing is logged or collected, so the caller must
   * catch the RuntimeException; its cause is the RecognitionException.
   */
  @Override
  public void reportError(Parser parser, RecognitionException re) {
    //throw the RunTimeException.
    throw new RuntimeException(re);
  }

  @Override
  public void recover(Parser recognizer, RecognitionException re) {
    //throw the RunTimeException
    throw new RuntimeException(re);
  }

  /**
   * No inline recovery: a mismatched token is always thrown to the caller
   * wrapped in a <code>RuntimeException</code>.
   */
  @Override
  public Token recoverInline(Parser parser) throws RecognitionException {
    // Throwing stops the parser from inserting or deleting a token and going on with a partly
    // wrong tree.
    throw new RuntimeException(new InputMismatchException(parser));
  }

  /**
   * No resynchronisation is attempted.
   */
  @Override
  public void sync(Parser recognizer) {
    // Do Nothing.
  }
}
