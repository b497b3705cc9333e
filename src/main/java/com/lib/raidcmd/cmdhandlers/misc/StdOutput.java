/*
 * Wraps the PrintStream that RaidCmd.println writes to, so tests can pass one backed by a byte
 * buffer.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import java.io.PrintStream;

/**
 * Where a command's output goes. PrintStream.println is synchronized, so the mapping threads'
 * lines don't mix.
 */
public class StdOutput {
	PrintStream out;

	public StdOutput(PrintStream out)
	{
		this.out = out;
	}

	public void println(String msg)
	{
		out.println(msg);
	}
}
