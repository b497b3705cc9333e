/*
 * Stand-in for the RAID controller library's SMP, not the real library: a mirror pair, the line
 * "pair <pair id> <vvid> <status>" of a device file.
 */
package autoraidclass.dataService;

import autoraidclass.Device;

import java.io.IOException;

public class SMP {
	Device dev;
	public String[] item;

	public SMP(Device dev, String[] item)
	{
		this.dev = dev;
		this.item = item;
	}

	public String getActionStatus()
	{
		return item[3];
	}

	public void splitOff(boolean wait) throws IOException
	{
		String[] split = {item[0], item[1], item[2], "split"};
		dev.change(item, split);
		item = split;
	}
}
