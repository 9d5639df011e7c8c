/*
 * Keeps a static, synchronized buffer of the ten most recent error reports. Each report is created
 * through one of the create methods, which appends it and trims the oldest entries; its
 * constructor also passes it to LogHelper.bug. flushAsString returns every buffered report as text
 * and starts a new empty buffer.
 */
package kr.meldarix.carrierplan;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Bug {
	private static final int MAX = 10;
	private static List<Bug> sack = new ArrayList<Bug>();

	private long time;
	private int type;
	private int priority;
	private int code;
	private Object data;
	private Throwable throwable;
	private boolean check;

	protected static synchronized Bug create(int priority, Object data) {
		return add(new Bug(priority, data));
	}

	protected static synchronized Bug create(int priority, Throwable throwable) {
		return add(new Bug(priority, throwable));
	}

	private static synchronized Bug add(Bug object) {
		sack.add(object);

		// Trims from the front so the newest entries stay; for example an 11th add leaves size 11,
		// 11 - 10 = 1, and index 0 is removed.
		int size = sack.size() - MAX;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				sack.remove(0);
			}
		}

		return object;
	}

	public static synchronized String flushAsString() {
		StringBuffer buffer = new StringBuffer();

		// The list is swapped for a new one under the class lock, so reports added after the flush
		// go to the new buffer.
		List<Bug> list = sack; 
		sack = new ArrayList<Bug>();

		for (Bug object : list) {
			// Reports are separated by three newlines in the returned text.
			buffer.append(object.toString()).append("\n\n\n");
		}
		
		return buffer.toString();
	}

	private Bug(int priority, int code, Object data, Throwable throwable) {
		this.time = System.currentTimeMillis();
		this.priority = priority;
		this.code = code;
		this.data = data;
		this.throwable = throwable;

		LogHelper.bug(this);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// %tF and %tT format the millisecond timestamp as date and time of day.
		buffer.append("\n* time = ").append(String.format("%tF %tT", time, time));
		buffer.append("\n* type = ").append(type);
		buffer.append("\n* priority = ").append(priority);
		buffer.append("\n* code = ").append(code);
		buffer.append("\n* data = ").append(data);
		// Log.getStackTraceString returns an empty string for a null throwable, so data-only
		// reports print an empty trace.
		buffer.append("\n* throwable = ").append(Log.getStackTraceString(throwable));
		buffer.append("\n* check = ").append(check);

		return buffer.toString();
	}

	private Bug(int priority, Object data) {
		this(priority, 0, data, null);
	}

	private Bug(int priority, Throwable throwable) {
		this(priority, 0, null, throwable);
	}

	public int getPriority() {
		return priority;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
