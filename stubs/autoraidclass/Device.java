/*
 * Stand-in for the RAID controller library's Device, not the real library: the device is the
 * text file dat/stub/<device id>, one item a line (see README), reached on loopback only.
 */
package autoraidclass;

import autoraidclass.dataService.SMP;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class Device {
	public int uid;
	public int deviceID;
	public boolean supportMediaExtentAccess;
	File file;
	ArrayList<String[]> hostLuns = new ArrayList<String[]>();
	ArrayList<SMP> smps = new ArrayList<SMP>();
	// connections opened and not yet closed by forceClose
	public static int connections;

	public Device(String ip, int port, int uid, int deviceID, byte level, boolean useSSL, boolean b1, boolean b2) throws IOException
	{
		file = new File("dat/stub/"+Integer.toHexString(uid));
		if(!isLoopback(ip) || !file.isFile())
			throw new IOException("device "+Integer.toHexString(uid)+" not reached at "+ip);
		this.uid = uid;
		this.deviceID = deviceID;
		synchronized(Device.class)
		{
			connections++;
		}
	}

	static boolean isLoopback(String ip)
	{
		return ip.startsWith("127.") || ip.equals("localhost");
	}

	/**
	 * The device file's lines of this kind, split into words.
	 */
	public ArrayList<String[]> items(String kind) throws IOException
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		synchronized(Device.class)
		{
			for(String line : Files.readAllLines(file.toPath()))
			{
				String[] words = line.trim().split("\\s+");
				if(words[0].equals(kind))
					list.add(words);
			}
		}
		return list;
	}

	/**
	 * Writes the item to in place of the item from, or adds it where from is null.
	 */
	public void change(String[] from, String[] to) throws IOException
	{
		synchronized(Device.class)
		{
			ArrayList<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
			if(from == null)
				lines.add(String.join(" ", to));
			else
				for(int i=0;i<lines.size();i++)
					if(Arrays.equals(lines.get(i).trim().split("\\s+"), from))
						lines.set(i, String.join(" ", to));
			Files.write(file.toPath(), lines);
		}
	}

	public void initControllerPagesData() throws IOException
	{
		supportMediaExtentAccess = items("noextent").isEmpty();
	}

	// The stand-in keeps no channel, interface, SAS or media extent data: these refresh nothing.
	public void initAllChannels()
	{
	}

	public void initObjInterfaceIdentifierCode()
	{
	}

	public void initAllSASAndBASAndBAT()
	{
	}

	public void initAllMediaExtentId()
	{
	}

	public void forceClose()
	{
		synchronized(Device.class)
		{
			connections--;
		}
	}

	public synchronized void initAllHostLuns() throws IOException
	{
		hostLuns = items("map");
	}

	public synchronized boolean isHostLunUsed(int channel, int target, int lun)
	{
		for(String[] m : hostLuns)
			if(m[1].equals(""+channel) && m[2].equals(""+target) && m[3].equals(""+lun))
				return true;
		return false;
	}

	public synchronized void createHostLun(int channel, int target, int lun, long vvid) throws IOException
	{
		String[] m = {"map", ""+channel, ""+target, ""+lun, Long.toHexString(vvid)};
		change(null, m);
		hostLuns.add(m);
	}

	public boolean isAssignedToRemote(long vvid) throws IOException
	{
		for(String[] v : items("vol"))
			if(v[1].equals(Long.toHexString(vvid)))
				return v[3].equals("remote");
		return false;
	}

	public void unassignFromRemote(long vvid) throws IOException
	{
		for(String[] v : items("vol"))
			if(v[1].equals(Long.toHexString(vvid)))
				change(v, new String[] {v[0], v[1], v[2], "local"});
	}

	public synchronized void initAllSMSAndSMP() throws IOException
	{
		smps.clear();
		for(String[] p : items("pair"))
			smps.add(new SMP(this, p));
	}

	public synchronized SMP getSMPObject(long pairID)
	{
		for(SMP smp : smps)
			if(smp.item[1].equals(Long.toHexString(pairID)))
				return smp;
		return null;
	}
}
