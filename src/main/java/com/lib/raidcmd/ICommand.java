/*
 * Contract for every command handler: RaidCmd.run builds one, passes itself and the argument
 * string, and returns the code it gives back.
 */
package com.lib.raidcmd;

/**
 * A command handler: takes the words after the command name and returns the command's code.
 */
public interface ICommand {
	int execute(RaidCmd raidcmd, String strParams);
}
