/*
 * Command-line entry point. run picks a handler from the first argument, hands the remaining
 * arguments to it as one string, and returns the handler's code. main turns a non-zero code into
 * the exit status. The handler reaches output and the shared devicePool through the RaidCmd
 * instance it receives.
 */
package com.lib.raidcmd;

import autoraidclass.Device;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.SPECIAL;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.Arrays;

public class RaidCmd {
	public StdOutput stdOP;
	/**
	 * Read through RaidToolLib.getDevicePool and getDeviceCount, using the instance given to
	 * setRaidCmd.
	 */
	public ArrayList<Device> devicePool = new ArrayList<Device>();

	public RaidCmd(StdOutput stdOP)
	{
		this.stdOP = stdOP;
	}

	public void println(String msg)
	{
		stdOP.println(msg);
	}

	/**
	 * The first word picks the handler, the words after it go to its execute.
	 */
	public int run(String[] args)
	{
		// With no arguments it returns code 2 before any handler is built.
		if(args.length < 1)
			return RaidToolLib.IncompleteCmd(this);
		ICommand cmd = null;
		// Only "special" is known, matched ignoring case; any other first word returns code 3 and
		// prints that word.
		if(args[0].equalsIgnoreCase("special"))
			cmd = new SPECIAL();
		else
			return RaidToolLib.invalidParamter(this, args[0]);
		// For {"special","mainPair","-daemon"} the handler gets "mainPair -daemon"; with a single
		// argument it gets no words.
		return cmd.execute(this, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
	}

	public static void main(String[] args)
	{
		int retCode = new RaidCmd(new StdOutput(System.out)).run(args);
		// No exit on success, so that a mapping thread still running is not cut short.
		if(retCode != 0)
			System.exit(retCode);
	}
}
