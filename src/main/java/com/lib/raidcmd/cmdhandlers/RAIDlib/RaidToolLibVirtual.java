/*
 * Releases a volume from remote assignment on one device and reports through negative codes, not
 * exceptions, why it could not. The checks run in order, so a device without media extent access
 * gives -2 whatever the volume's state.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import autoraidclass.Device;

import java.io.IOException;

public class RaidToolLibVirtual {
	/**
	 * Takes the volume back from the remote side. Returns -2 where the device lacks media
	 * extent access, -1 where the volume is not assigned to remote, else 0.
	 */
	public static int unassignVV(Device dev, long vvid, boolean isHA) throws IOException
	{
		if(!dev.supportMediaExtentAccess)
			return -2;
		if(!dev.isAssignedToRemote(vvid))
			return -1;
		dev.unassignFromRemote(vvid);
		return 0;
	}
}
