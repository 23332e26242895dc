/*
 * Describes a failed comparison in one of two modes. In byte mode, position is a byte offset and
 * the two ints hold the expected and written values, with -1 for end of input. In line mode,
 * position is a line number and the two strings hold the lines.
 */
package de.garvovio.io;

/**
 * This exception marks any fail performed by ComparingOutputStream.
 */
public class ComparisonFailedException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  public final long position;
  private static final String END_OF_FILE = "<EOF>";
  public final int inputByte;
  public final int outputByte;
  public final String expectedLine;
  public final String givenLine;
  private final boolean isByteMode;
  private final String hint;

  public ComparisonFailedException(long position, int inputByte, int outputByte) {
    this.position = position;
    this.inputByte = inputByte;
    this.outputByte = outputByte;
    this.expectedLine = null;
    this.givenLine = null;
    this.isByteMode = true;
    hint = null;
  }

  public ComparisonFailedException(String hint, String expectedLine, String givenLine, long lineNumber) {
    this.hint = hint;
    this.position = lineNumber;
    this.inputByte = -1;
    this.outputByte = -1;
    // A null line stands for end of file and is shown as <EOF> in the message.
    this.expectedLine = expectedLine == null ? END_OF_FILE : expectedLine;
    this.givenLine = givenLine == null ? END_OF_FILE : givenLine;
    this.isByteMode = false;
  }

  @Override
  public String getMessage() {
    if (isByteMode) {
      return "Write attempt for "+outputByte+" at position "+position+", was expecting "+inputByte+".";
    } else {
      return (hint == null ? "" : "File: "+hint+", ") + "Line "+position+": Write attempt for:\n"+givenLine+"\nExpected was:\n"+expectedLine;
    }
  }
}
