/*
 * Shared helpers for command handlers. A static RaidCmd reference must be set with setRaidCmd
 * before the pool accessors are used. The result helpers each print one fixed message and return
 * the command's code: 0 success, 1 fail, 2 incomplete, 3 invalid parameter, 4 missing parameter, 5
 * exception. A filename filter picks out HA record files. createDefaultMap maps a volume to the
 * first free LUN.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import autoraidclass.Device;

import com.lib.raidcmd.RaidCmd;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class RaidToolLib {
	/**
	 * Null until setRaidCmd is called, so getDeviceCount and getDevicePool throw
	 * NullPointerException before that.
	 */
	static RaidCmd g_raidcmd = null;

	public static void setRaidCmd(RaidCmd raidcmd)
	{
		g_raidcmd = raidcmd;
	}

	public static int getDeviceCount()
	{
		return g_raidcmd.devicePool.size();
	}

	public static ArrayList<Device> getDevicePool()
	{
		return g_raidcmd.devicePool;
	}

	public static int Successful(RaidCmd raidcmd)
	{
		raidcmd.println("Successful.");
		return 0;
	}

	public static int Fail(RaidCmd raidcmd, String msg)
	{
		raidcmd.println("Fail: "+msg);
		return 1;
	}

	public static int IncompleteCmd(RaidCmd raidcmd)
	{
		raidcmd.println("Incomplete command.");
		return 2;
	}

	public static int invalidParamter(RaidCmd raidcmd, String param)
	{
		raidcmd.println("Invalid parameter: "+param);
		return 3;
	}

	public static int noRequiredParamter(RaidCmd raidcmd)
	{
		raidcmd.println("Required parameter missing.");
		return 4;
	}

	public static int EIException(RaidCmd raidcmd)
	{
		raidcmd.println("Exception occurred.");
		return 5;
	}

	/**
	 * Accepts the record files that the HA pass names: IFTHA and the pair ID in 16 uppercase hex
	 * digits.
	 */
	public static class ifthaFilter implements FilenameFilter {
		public boolean accept(File dir, String name)
		{
			// IFTHA000000000000002A matches; lowercase hex digits, a different length, or the bare
			// 000000000000002A name do not.
			return name.matches("IFTHA[0-9A-F]{16}");
		}
	}

	/**
	 * Maps the volume to the first LUN of channel 0, target 0 that the host LUNs loaded by
	 * initAllHostLuns leave free.
	 */
	public static void createDefaultMap(Device dev, long vvid, String hostID) throws IOException
	{
		// Locking the device makes the free-LUN search and the create one step for threads mapping
		// to the same device, so two threads cannot take the same LUN.
		synchronized(dev)
		{
			int lun = 0;
			// With "map 0 0 0 5" loaded, LUN 0 is in use, so the loop stops at 1 and the volume is
			// mapped there.
			while(dev.isHostLunUsed(0, 0, lun))
				lun++;
			dev.createHostLun(0, 0, lun, vvid);
		}
	}

	public static void createDefaultMapForHA(Device dev, long vvid, String hostID) throws IOException
	{
		createDefaultMap(dev, vvid, hostID);
	}
}
