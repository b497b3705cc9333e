/*
 * Stand-in for the RAID controller library's SnapshotCmd, not the real library: lists the
 * volumes of the agent's device files.
 */
package autoraidclass.snapshot;

import autoraidclass.Agent;
import autoraidclass.Device;
import autoraidclass.data.SnapVol;

import java.io.IOException;
import java.util.ArrayList;

public class SnapshotCmd {
	Agent agent;

	public SnapshotCmd(Agent agent)
	{
		this.agent = agent;
	}

	public ArrayList<SnapVol> getVols2() throws IOException
	{
		ArrayList<SnapVol> vols = new ArrayList<SnapVol>();
		for(Device dev : agent.devices)
			for(String[] v : dev.items("vol"))
				vols.add(new SnapVol(Long.parseLong(v[1], 16), Integer.parseInt(v[2])));
		return vols;
	}
}
