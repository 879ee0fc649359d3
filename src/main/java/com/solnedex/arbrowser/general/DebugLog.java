/*
 * Holds a debug logging entry point whose body is empty, so messages are dropped.
 */
package com.solnedex.arbrowser.general;

final class DebugLog
{
	private static boolean enabled = false;
	
	protected static void log(String msg)
	{
	}
}
