/*
 * Tracks a 1-based line and column and a 0-based absolute character offset as input is consumed.
 * It serves as a SAX Locator and as the source of the offsets the parse exceptions copy.
 */
package de.garvovio.util.xml;

import java.io.Serializable;
import java.nio.CharBuffer;

import org.xml.sax.Locator;

public class MyLocator implements Locator, Serializable {
  
  private static final long serialVersionUID = 1L;

  int lineNumber = 1;
  int columnNumber = 1;
  int absPosition = 0;
  
  public MyLocator() {
  }

  public MyLocator(MyLocator orig) {
    assign(orig);
  }

  public int getColumnNumber() {
    return columnNumber;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getPublicId() {
    return null;
  }

  public String getSystemId() {
    return null;
  }

  public int getAbsPosition() {
    return absPosition;
  }

  void advance(char c) {
    this.absPosition++;
    if (c=='\n') {
      this.lineNumber++;
      this.columnNumber=1;
    } else {
      this.columnNumber++;
    }
  }

  /**
   * After a newline the column restarts at 1 and then counts only the characters after the last
   * newline. For example, "ab\ncd" read from column 5 ends one line further at column 3, with the
   * offset up by 5. A range ending in a newline leaves the column at 1.
   */
  void advance(CharBuffer buff, int start, int end) {
    int i=start;
    absPosition+=end-start;
    while (i!=end) {
      if (buff.get(i++)=='\n') {
        start=i;
        this.lineNumber++;
        this.columnNumber=1;
      }
    }
    if (end!=start)
      this.columnNumber+=i-start;
  }

  /**
   * Counts exactly like the CharBuffer overload, for a char array.
   */
  void advance(char[] buff, int start, int end) {
    int i=start;
    absPosition+=end-start;
    while (i!=end) {
      if (buff[i++]=='\n') {
        start=i;
        this.lineNumber++;
        this.columnNumber=1;
      }
    }
    if (end!=start)
      this.columnNumber+=i-start;
  }
  
  /**
   * Advances over characters that contain no line break. lineNumber will not change.
   */
  void advanceChars(int numberOfChars) {
    this.columnNumber+=numberOfChars;
    this.absPosition+=numberOfChars;
  }
  
  void assign(MyLocator newValue) {
    this.columnNumber=newValue.columnNumber;
    this.lineNumber=newValue.lineNumber;
    this.absPosition=newValue.absPosition;
  }
}
