/*
 * Holds a four-character order number and steps it through a sequence where each position runs 0
 * to 9, then A to Z. The static methods do the string arithmetic, and the instance methods wrap
 * their results in new objects whose constructor checks the length. next and previous never change
 * the first character, while fullNext also carries into it.
 */
package de.garvovio.bcs.core;

import java.io.Serializable;

public final class OrderNumber implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String orderNumber;

	public OrderNumber(String orderNumber) {
		if( orderNumber.length() != 4) throw new IllegalArgumentException("Order number has to be 4 characters long");
		this.orderNumber = orderNumber;
	}
	
	public static String fullNext(String in) {
		char[] c = new char[4];
		in.getChars(0, 4, c, 0);
		
		int i = 3;
		while( i >= 0) {
			// Example: for "A09Z" the Z becomes 0 and carries, then the 9 becomes A and the loop
			// stops, giving "A0A0". A carry into position 0 restarts it at A, so "ZZZZ" gives
			// "A000".
			if( c[i] >= 'Z') {
				// carry over to the previous position
				c[i] = (i==0) ? 'A' : '0';
				--i;
			} else {
				if( c[i] == '9') {
					c[i] = 'A';
				} else {
					++c[i];
				}
				break;
			}
		}
		return new String(c);
	}
	
	public static String next(String in) {
		char[] c = new char[4];
		in.getChars(0, 4, c, 0);

		// Once every lower position has wrapped, the loop simply ends, so "AZZZ" becomes "A000".
		int i = 3;
		while( i > 0) { // first character is left unchanged
			if( c[i] >= 'Z') {
				// carry over to the previous position
				c[i] = '0';
				--i;
			} else {
				if( c[i] == '9') {
					c[i] = 'A';
				} else {
					++c[i];
				}
				break;
			}
		}
		return new String(c);
	}
	
	public OrderNumber next() {
		return new OrderNumber(OrderNumber.next(orderNumber));
	}
	
	public OrderNumber fullNext() {
		return new OrderNumber(OrderNumber.fullNext(orderNumber));
	}
	
	public static String previous(String in) {
		char[] c = new char[4];
		in.getChars(0, 4, c, 0);

		// This is the inverse of next. For "B0A0" the last 0 becomes Z and borrows, then the A
		// turns back into 9, giving "B09Z".
		int i = 3;
		while( i > 0) { // first character is left unchanged
			if( c[i] == 'A') {
				// go back from letters to digits
				c[i] = '9';
				break;
			} else if( c[i] == '0'){
				// borrow from the previous position
				c[i] = 'Z';
				--i;
			} else {
				--c[i];
				break;
			}
		}
		return new String(c);
	}
	
	public OrderNumber previous() {
		return new OrderNumber(OrderNumber.previous(orderNumber));
	}
	
	public String toString() {
		return orderNumber;
	}

	@Override
	public int hashCode() {
		return orderNumber.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if( o instanceof OrderNumber) {
			return orderNumber.equals(((OrderNumber)o).orderNumber);
		}
		return false;
	}
}
