/*
 * Stand-in for the RAID controller library's in-band Agent, not the real library: reached on
 * loopback when dat/stub/ exists; its devices are the device files there.
 */
package autoraidclass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Agent {
	public String ip;
	public boolean useSSL;
	public ArrayList<Device> devices = new ArrayList<Device>();
	int port;

	public Agent(String ip, int port, byte level, boolean useSSL, boolean b1, boolean b2) throws IOException
	{
		if(!Device.isLoopback(ip) || !new File("dat/stub").isDirectory())
			throw new IOException("agent not reached at "+ip+":"+port);
		this.ip = ip;
		this.port = port;
		this.useSSL = useSSL;
	}

	public void login()
	{
	}

	public void logout()
	{
	}

	public void close()
	{
	}

	public void getAllComm() throws IOException
	{
		devices.clear();
		for(String name : new File("dat/stub").list())
			if(name.matches("[0-9a-f]+"))
				devices.add(new Device(ip, port, Integer.parseInt(name, 16), Integer.parseInt(name, 16), (byte)4, useSSL, false, false));
	}
}
