/*
 * A checked exception that keeps its inner exception in its own field rather than passing it to
 * Exception's cause. Whenever a stack trace is printed to a stream or a writer, it appends the
 * inner trace after a "Caused by:" line.
 */
package syvino.framework.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class FrameworkException extends Exception {
	
	private static final long serialVersionUID = -501818262419937358L;
	
	private Throwable mInnerException = null;

	public FrameworkException () {
		super();
	}

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(String message, Throwable innerException) {
		// Only the message goes to the superclass, so getCause() stays null and the inner
		// exception appears only through the printStackTrace overrides.
		super(message);
		
		mInnerException = innerException;
	}
	
	@Override public void printStackTrace(PrintStream ps) {
		
		super.printStackTrace(ps);
		
		// With no inner exception the output is exactly the standard trace.
		if (mInnerException != null) {
			
			ps.println("Caused by:");
			
			mInnerException.printStackTrace(ps);
		}
	}
	
	@Override public void printStackTrace(PrintWriter pw) {
		
		super.printStackTrace(pw);
		
		if (mInnerException != null) {
			
			pw.println("Caused by:");
			
			mInnerException.printStackTrace(pw);
		}
	}
}
