/*
 * Recovers volume pairs from records stored as files under ./dat/recover. The first line of each
 * file holds hex IDs for a source volume, a target volume, a pair, and the two devices, plus an
 * optional host IP. execute splits the parameter string into words and sends the mainPair
 * subcommand to mainPair2. mainPair2 asks an external verifylb.exe tool, through getMapTargetInfo,
 * which target volumes need mapping, groups them per device in TargetDev_VVID, and starts one
 * thread per volume to unassign it, split off its SMP object, map it and rescan. mainPair and
 * mainPair3 are alternative flows over the same files. With -daemon, each flow repeats until
 * checkIfStop finds a stop request in the file .4.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import autoraidclass.Agent;
import autoraidclass.Device;
import autoraidclass.data.SnapVol;
import autoraidclass.dataService.SMP;
import autoraidclass.snapshot.SnapshotCmd;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPECIAL implements ICommand {
	StdOutput stdOP;
	/**
	 * Set by execute. printTime stays silent while it is null, and getMapTargetInfo dereferences
	 * it directly, so execute must run before either is used.
	 */
	RaidCmd g_raidcmd= null;

	/**
	 * Splits strParams into words in two passes over one matcher: the first pass counts matches to
	 * size the array, reset() rewinds it, and the second pass fills it. Example: "mainPair
	 * -daemon" gives ["mainPair", "-daemon"]. Only word 0 selects the subcommand, but the whole
	 * array, including that word, is handed to the handler. Any exception from the handler is
	 * reported through EIException instead of propagating.
	 */
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		RaidToolLib.setRaidCmd(raidcmd);
		g_raidcmd = raidcmd;

		int retCode = 0;
		String[] arrayParms = null;//CLI command array
		// The alternatives, in order: a lazy run of non-quote characters ended by a space; a
		// lowercase key with an optional = and a double- or single-quoted value; or a bare quoted
		// value. The class intersects two negations, so it excludes both quote kinds but allows
		// spaces, and the lazy +? stops at the first space.
		Pattern pat = Pattern.compile("([^\"&&[^']]+? )|([a-z]+=?[\"].*?[\"])|([a-z]+=?['].*?['])|([\"].*?[\"])|(['].*?['])");//match each word split by space ' "
		// The appended space lets the last word meet the first alternative's trailing-space
		// requirement. An empty strParams leaves a single space, which no alternative matches, so
		// len stays 0.
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0;
		while(mat.find())
		{
			len++;//count the command words
		}
		arrayParms = new String[len];
		// Without the reset, the second loop would resume after the last match and fill nothing.
		mat.reset();
		int paramIdx = 0;
		while(mat.find())
		{
			arrayParms[paramIdx] = mat.group().trim();
			// Only words wrapped in double quotes are stripped. Single-quoted words keep their
			// quotes, and so do key="value" words, because they begin with the key rather than a
			// quote.
			if(arrayParms[paramIdx].startsWith("\"") && arrayParms[paramIdx].endsWith("\""))
			{
				arrayParms[paramIdx] = arrayParms[paramIdx].substring(1, arrayParms[paramIdx].length()-1);
			}
			paramIdx++;
		}

		// Reached for empty or all-space input.
		if (arrayParms.length < 1)
		{
			return RaidToolLib.IncompleteCmd(raidcmd);
		}

		try
		{
			// The match ignores case; any other first word is rejected as an invalid parameter.
			if (arrayParms[0].equalsIgnoreCase("mainPair"))
			{
				retCode = mainPair2(raidcmd, arrayParms);
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[0]);
			}
		}
		catch(Exception e)
		{
			return RaidToolLib.EIException(raidcmd);
		}

		return retCode;
	}
	
	/**
	 * One recover record. The constructor parses every ID as hex, so a non-hex field throws
	 * NumberFormatException. A 16-digit value whose first digit is 8 or higher exceeds the long
	 * range and also throws, and the calling flows let this end the whole round.
	 */
	class pairInfo
	{
		public long SourceVolID;
		public long TargetVolID;
		public long PaireID;
		public int SrcDev;
		public int TargetDev;
		public String hostIP;
		
		public pairInfo(String s,String t,String p,String sd,String td,String ip)
		{
			SourceVolID = Long.valueOf(s,16);
			TargetVolID = Long.valueOf(t,16);
			PaireID = Long.valueOf(p,16);
			SrcDev = Integer.valueOf(sd,16);
			TargetDev = Integer.valueOf(td,16);
			hostIP = ip;
		}
		/**
		 * Volume and pair IDs are rendered zero-padded to 16 hex digits, so getMapTargetInfo can
		 * compare them as text against the tool's 16-digit volume field, ignoring case.
		 */
		public String getSrcVolIDString()
		{
			return normalize16(Long.toHexString(SourceVolID));
		}
		public String getTargetVolIDString()
		{
			return normalize16(Long.toHexString(TargetVolID));
		}
		/**
		 * Device IDs stay unpadded, e.g. 0x1A gives "1a"; getMapTargetInfo pads them to six digits
		 * itself.
		 */
		public String getSrcDevString()
		{
			return Integer.toHexString(SrcDev);
		}
		public String getTargetDevString()
		{
			return Integer.toHexString(TargetDev);
		}
		public String getPairIDString()
		{
			return normalize16(Long.toHexString(PaireID));
		}
		public String getIP()
		{
			return hostIP;
		}
	}
	/**
	 * Prefixes msg with the local wall-clock time as [HH:MM:SS], e.g. at 9:05:03 it prints
	 * "[09:05:03] msg". Output goes through g_raidcmd, so nothing is printed before execute has
	 * run.
	 */
	void printTime(String msg)
	{
		if(g_raidcmd==null)
			return;
		   Calendar rightNow = Calendar.getInstance();
		   g_raidcmd.println(String.format("[%02d:%02d:%02d] ", rightNow.get(Calendar.HOUR_OF_DAY),rightNow.get(Calendar.MINUTE) ,rightNow.get(Calendar.SECOND))+msg);
		
	}
	void printTime()
	{
		printTime("");
	}
	
	 
	/**
	 * Left-pads with zeros to 16 characters, e.g. "ff" becomes fourteen zeros followed by "ff". A
	 * string already 16 characters or longer is returned unchanged.
	 */
	String normalize16(String v)
	{
		for(;v.length()<16;)
			v = "0"+v;
		return v;
	}
	
	/**
	 * Agent-based recovery pass. arrayParms[0] is the subcommand word, so one element means a
	 * single run and a second element must be -daemon. Each round connects to a local agent, reads
	 * every recover file and lists type-1 volumes through SnapshotCmd. For each record whose
	 * source volume is missing from that list, it unassigns the target volume on the target
	 * device, maps it by default and deletes the record file.
	 */
	public int mainPair(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if(arrayParms.length<1)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if(arrayParms.length>2)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		boolean RunAsDaemon = false;
		if(arrayParms.length==2)
			if(arrayParms[1].equalsIgnoreCase("-daemon"))
				RunAsDaemon = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		// Deletes any stop file left from an earlier run, so the daemon loop does not end at its
		// first wait.
		checkIfStop(".4", true);
		boolean running = true;
		while(running)
		{
			
		File dir = null;

		 	try {
				 dir = new File("./dat/recover/");
			 	} 
		 	catch(Exception e)
		 	{
		 	}
		
		 	
		Agent agent = null;
		try 
		{
			try {
				// Tries port 58632 first and 58630 if that throws IOException. If both fail, the
				// exception is rethrown; the outer catch prints a retry message, and agent stays
				// null, so the logout below is skipped.
				agent = new Agent("127.0.0.1", 58632, (byte)4, false, false, false);
				} 
			catch(IOException ie)
			{
				try 
				{
					agent = new Agent("127.0.0.1", 58630, (byte)4, false, false, false);
					} 
				catch(IOException ie2)
				{
					if(agent!=null) {
						agent.close();
					}
					agent = null;			
					throw ie2;
				}
			}
			 // A missing recover directory skips the rest of the round, but control still reaches
			 // the agent logout and the daemon wait.
			 if(dir==null||dir.exists() == false)
				 raidcmd.println("recover file not exist!");
			 else if(agent==null)
				 raidcmd.println("In-band Agent not exist!");
			 else
			 {
				
				 // login and getAllComm must run before agent.devices is read; an agent reporting
				 // no devices ends the round's work here.
				 agent.login();
				 agent.getAllComm();
				 if(agent.devices.size()==0)
					 ;
				 else
				 {
					 // The port used for target Device connections follows the agent's useSSL
					 // flag.
					 int port = agent.useSSL?58630:58632;
					 ArrayList<pairInfo> InfoList = new ArrayList<pairInfo>();
					 File file = null;
					 for(int i=0;i<RaidToolLib.getDeviceCount();i++)
					 {
						 Device dev = RaidToolLib.getDevicePool().get(i);
						 raidcmd.println("pool device="+Long.toHexString(dev.uid));
					 }
					 // Here dir.list() returns every entry, unfiltered, and only the first line of
					 // each file is read. A blank file makes line null, so the split throws and
					 // the outer catch ends the round. A record with five fields gets an empty IP.
					 String[] filenames = dir.list();
					 for(int i=0;i<filenames.length;i++)
			 			{
					 
			 		      file = new File("./dat/recover/"+filenames[i]);
			 		  	  try(BufferedReader buf = new BufferedReader(new FileReader(file)))
			 		  	  {
			 				String line = buf.readLine();
			 				String[] vals = line.split(" ");
			 				pairInfo d = new pairInfo(vals[0],vals[1],vals[2],vals[3],vals[4],(vals.length==6?vals[5]:""));
			 				InfoList.add(d);
			 				file = null;
			 		  	  }
			 			}
					 for(int i=0;i<InfoList.size();i++)
					 {
						 raidcmd.println("vvid from file:"+Long.toHexString(InfoList.get(i).SourceVolID));
					 }
					 
					 ArrayList<SnapVol> SnapVolListTmp = new ArrayList<SnapVol>();
				 	 ArrayList<SnapVol> SnapVolList = new ArrayList<SnapVol>();
				 	 
				 	 // Labeled block: if fetching the volumes fails, break compare skips every
				 	 // comparison for this round and leaves all recover files in place.
				 	 compare:
				 	 {
					 try {
							raidcmd.println("Get Volume");
							SnapshotCmd snapcmd = new SnapshotCmd(agent);
				 			SnapVolListTmp = snapcmd.getVols2();
				 		}catch(Exception e)
				 		{
				 			raidcmd.println("Get Volume Failed!");
				 			break compare;
				 		}
				 		// Only volumes of type 1 count as present; records are matched against
				 		// them by source volume UID.
				 		for(int i=0;i<SnapVolListTmp.size();i++) {
				 			if(SnapVolListTmp.get(i).getVolType() == 1)
				 				SnapVolList.add(SnapVolListTmp.get(i));
				 		}
				 		for(int i=0;i<SnapVolList.size();i++)
						 {
							 raidcmd.println("vvid from vol:"+Long.toHexString(SnapVolList.get(i).getUId()));
						 }
				 		
				 		boolean found = false;
					 
					 // A record is acted on only when its source volume is absent; found is reset
					 // for each record.
					 for(int i=0;i<InfoList.size();i++)
					 {
						 pairInfo d = InfoList.get(i);
						 found = false;
						 raidcmd.println("Comparing...");
						 for(int j=0;j<SnapVolList.size();j++)
						 {
							 if(SnapVolList.get(j).getUId() == d.SourceVolID)
								 {
								 	found = true;
								 	break;
								 }
						 }
						 if(!found)
						 {
							 long tarvvid = d.TargetVolID;
							 String pairid = Long.toHexString(d.PaireID).toUpperCase();
							 Device tarDev = null;
							 // The target device is found by comparing each agent device's uid
							 // with the record's TargetDev. With no match, the record is reported
							 // as failed and its file is kept.
							 for(int idx=0;idx<agent.devices.size();idx++)
							 {
								 Device dev = (Device) agent.devices.get(idx);
								 raidcmd.println("tarDev uid"+d.TargetDev+" agentuid="+dev.uid);
								 if(dev.uid == d.TargetDev)
								 {
									 tarDev = new Device(agent.ip, port, dev.uid, dev.deviceID, (byte)4, agent.useSSL, false, false);
									 break;
								 }
							 }
							 if(tarDev==null)
							 {
								 raidcmd.println("srcDev or tarDev disconnect.");
								 RaidToolLib.Fail(raidcmd, "Target Device not connected.");
							 }
							 else
							 {
								 // Initialization errors are ignored, so the unassign and map
								 // below are still attempted on a partly initialized device.
								 try{
									 tarDev.initControllerPagesData();
									 tarDev.initAllChannels();
									 tarDev.initObjInterfaceIdentifierCode();
									 tarDev.initAllSASAndBASAndBAT();
								 }catch(Exception e)
								 {
								 }
								 // This flow passes false to unassignVV, whereas mainPair2 and
								 // mainPair3 pass true. Any failure in unassigning or mapping is
								 // swallowed, and the record file is deleted afterwards
								 // regardless.
								 try{
									 raidcmd.println("unassignVV");
									 RaidToolLibVirtual.unassignVV(tarDev, tarvvid, false);
									 if(tarDev!=null)
									 {
										 raidcmd.println("Map target");
										 try{
											 tarDev.initAllHostLuns();
											 tarDev.initAllMediaExtentId();
										 }catch(Exception e)
										 {
										 }
										 RaidToolLib.createDefaultMap(tarDev, tarvvid, "");
										 tarDev.forceClose();
									 }
								 }catch(Exception e)
								 {
								 }
								 // The record file name is the pair ID in uppercase hex,
								 // zero-padded to 16 digits, e.g. pair 0x1a2b gives
								 // 0000000000001A2B.
								 try {
									 raidcmd.println("Delete File");
									 for(;pairid.length()<16;)
										 pairid = "0"+pairid;
									 raidcmd.println("File name = ./dat/recover/"+pairid);
									 file = new File("./dat/recover/"+pairid);
									 file.delete();
								 }
								 catch (Exception e)
								 {
									 e.printStackTrace();
								 }
							 }
						 }
					 }
				 	 }
				 }
			 }
			
			} catch(Exception e)
			{
				raidcmd.println("exception occured, retry.");
			}
		
		// Runs after every round, whether it succeeded or not, so no agent session stays open
		// across the wait.
		if(agent!=null)
		{
			agent.logout();
			agent.close();
		}

		// Daemon mode waits 30 one-second steps and checks the stop file before each sleep. A stop
		// request ends the loop, and the method then reports success.
		if(RunAsDaemon==false)
			break;
		else 
		{
			raidcmd.println("Waiting 30Sec...");
			int slp = 0;
			for(slp = 0;slp <30;slp++)
			{
				if(checkIfStop(".4", false))
				{
					running = false;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
			}		
		}
		
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * curCnt is raised by each mapping thread as its very last step, whether its work succeeded or
	 * threw, and always under the globalflag lock.
	 */
	int curCnt = 0;
	int allCnt = 0;
	/**
	 * All three lock fields are the boxed value 0, and Java boxes small integers from a shared
	 * cache, so they refer to one Integer object. A block synchronized on any of them therefore
	 * excludes blocks synchronized on the others.
	 */
	private static Integer globalflag = 0;
	private static Integer globalflaginit = 0;
	private static Integer globalflagmap = 0;


	/**
	 * Called by execute for mainPair. Each round reads the records accepted by
	 * RaidToolLib.ifthaFilter, asks verifylb.exe through getMapTargetInfo which target volumes
	 * need mapping, and groups them by target device. For each device it connects once and starts
	 * one thread per volume, then joins them all before the next device. Devices are therefore
	 * handled one after another, while the volumes of one device run in parallel.
	 */
	public int mainPair2(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if(arrayParms.length<1)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if(arrayParms.length>2)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		boolean RunAsDaemon = false;
		if(arrayParms.length==2)
			if(arrayParms[1].equalsIgnoreCase("-daemon"))
				RunAsDaemon = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		checkIfStop(".4", true);
		boolean running = true;
		while(running)
		{
			printTime("Looping");
		File dir = null;

		 	try {
				 dir = new File("./dat/recover/");
			 	} 
		 	catch(Exception e)
		 	{
		 	}
		
		 	
		try 
		{
			 if(dir==null||dir.exists() == false)
			 {
				 raidcmd.println("recover file not exist!");
			 }
			 else
			 {
				 int port = 58632;
				 ArrayList<pairInfo> InfoList = new ArrayList<pairInfo>();
				 File fileRead = null;
				 {
					 
					 String[] filenames;
					 for(int i=0;i<RaidToolLib.getDeviceCount();i++)
					 {
						 Device dev = RaidToolLib.getDevicePool().get(i);
						 raidcmd.println("pool device="+Long.toHexString(dev.uid));
						 printTime("Thread:"+Thread.currentThread().getId()+"pool device");
					 }
					 filenames = dir.list(new RaidToolLib.ifthaFilter());
					 for(int i=0;i<filenames.length;i++)
			 			{
			 		      fileRead = new File("./dat/recover/"+filenames[i]);
			 		  	  try(BufferedReader buf = new BufferedReader(new FileReader(fileRead)))
			 		  	  {
			 				String line = buf.readLine();
			 				String[] vals = line.split(" ");
			 				raidcmd.println("value "+vals[0]+" "+vals[1]+" "+vals[2]+" "+vals[3]+" "+vals[4]+" "+(vals.length==6?vals[5]:""));
			 				pairInfo d = new pairInfo(vals[0],vals[1],vals[2],vals[3],vals[4],(vals.length==6?vals[5]:"127.0.0.1"));
			 				InfoList.add(d);
			 				fileRead = null;
			 		  	  }
			 			}
					 for(int i=0;i<InfoList.size();i++)
					 {
						 raidcmd.println("vvid from file:"+Long.toHexString(InfoList.get(i).SourceVolID));
					 }
					 
					 // targetList holds only targets the tool reported and getMapTargetInfo
					 // matched to a record; each target's pair ID and IP come from that record.
					 ArrayList<targetInfo> targetList = getMapTargetInfo(InfoList);
					 for(int i=0;i<targetList.size();i++)
					 {
						 raidcmd.println("Target need to be mapped:"+Integer.toHexString(targetList.get(i).getDevID())+" "+Long.toHexString(targetList.get(i).getVVID()));
					 }
					 // Groups targets by device ID and keeps the VVID and pair ID lists in step.
					 // Example: targets (dev 5, vv A, pair P) and (dev 5, vv B, pair Q) yield one
					 // group for dev 5 with VVIDs [A, B] and pair IDs [P, Q]. A group keeps the IP
					 // of its first target.
					 ArrayList<TargetDev_VVID> tardevvvid = new ArrayList<TargetDev_VVID>();
					 for(int i=0;i<targetList.size();i++)
					 {
						 boolean found = false;
						 TargetDev_VVID tmp = null;
						 for(int j=0;j<tardevvvid.size();j++)
						 {
							 raidcmd.println("target pair id="+targetList.get(i).getDevID());
							 tmp = tardevvvid.get(j);
							 if(tmp.isContain(targetList.get(i).getDevID()))
							 {
								 tmp.addVVID(targetList.get(i).getVVID());
								 tmp.addPairID(targetList.get(i).getPairID());
								 found = true;
								 break;
							 }
						 }
						 if(!found)
						 {
							 tmp =  new TargetDev_VVID(targetList.get(i).getDevID(),targetList.get(i).getIP());
							 tmp.addVVID(targetList.get(i).getVVID());
							 tmp.addPairID(targetList.get(i).getPairID());
							 tardevvvid.add(tmp);
						 }
					 }
					 for(int i=0;i<tardevvvid.size();i++)
					 {
						 raidcmd.println("Target need to be mapped:"+Integer.toHexString(tardevvvid.get(i).getDevID()));
						 raidcmd.println("Target need to be mapped:"+tardevvvid.get(i).getIP());
						 printTime("Thread:"+Thread.currentThread().getId()+"Target need to be mapped:");
						 for(int j=0;j<tardevvvid.get(i).getVVIDList().size();j++)
						 {
							 raidcmd.println("                     VVID:"+Long.toHexString(tardevvvid.get(i).getVVIDList().get(j)));
							 raidcmd.println("                     PairID:"+Long.toHexString(tardevvvid.get(i).getPairIDList().get(j)));
						 }
					 }
					 // allCnt is a field, so it keeps growing across daemon rounds. It counts
					 // the mapping threads started and curCnt those that ended.
					 for(int i=0;i<tardevvvid.size();i++)
					 {
						  try{
							TargetDev_VVID  tmptarget = tardevvvid.get(i);
						 	int devid = tmptarget.getDevID();
						 	port = 58632;
						 	String ip = tmptarget.getIP();
						 	raidcmd.println("targetDev:"+Integer.toHexString(devid));
						 	raidcmd.println("port:"+port);
						 	raidcmd.println("ip:"+ip);
						 	printTime("Thread:"+Thread.currentThread().getId()+"before connect tardev");
						 	Device tmpDev = null;
						 	// If connecting at the record's IP throws, one retry goes to
						 	// 127.0.0.1. If that also throws, the outer catch reports the device
						 	// as not connected and moves on to the next group.
						 	try{
						 		tmpDev = new Device(ip, port, devid, devid, (byte)4, false, false, false);
						 	}catch(Exception e)
						 	{
						 		tmpDev = new Device("127.0.0.1", port, devid, devid, (byte)4, false, false, false);
						 	}
						 	// the mapping threads need an effectively final reference
						 	Device tarDev = tmpDev;
						 	printTime("Thread:"+Thread.currentThread().getId()+"after connect tardev");
						 	raidcmd.println("Target connected.");
						 	printTime("Thread:"+Thread.currentThread().getId()+"Target connected.");
						 	raidcmd.println("pause SCAN for 300sec.");
						    
						 	printTime("Thread:"+Thread.currentThread().getId()+"before init all");
			            	// Initialization failures are ignored, and later calls on the device
			            	// are still attempted.
			            	try{
			            			tarDev.initControllerPagesData();
			            			tarDev.initAllChannels();
			            			tarDev.initObjInterfaceIdentifierCode();
			            			tarDev.initAllSASAndBASAndBAT();
			            	}catch(Exception e1)
			        		{
			        		}
			            	printTime("Thread:"+Thread.currentThread().getId()+"after init all");
			            	try{
			            		ArrayList<Thread> mappingThreads = new ArrayList<Thread>();
			                	for(int j=0;j<tmptarget.getVVIDList().size();j++)
			                	{
									long tarvvid = tmptarget.getVVIDList().get(j);
									long pairid = tmptarget.getPairIDList().get(j);
									// The record file name is IFTHA plus the 16-digit uppercase
									// pair ID, e.g. pair 0x1a2b gives IFTHA0000000000001A2B. The
									// file is deleted before the thread starts, so a volume whose
									// mapping fails is not picked up again from this record in
									// later rounds.
									String pairidString = Long.toHexString(tmptarget.getPairIDList().get(j)).toUpperCase();
									try {
										printTime("delete the file");
										for(;pairidString.length()<16;)
											pairidString = "0"+pairidString;
										pairidString = "IFTHA"+pairidString;
										raidcmd.println("Delete File:"+pairidString);
										File fileDel = new File("./dat/recover/"+pairidString);
										fileDel.delete();
									} 
					        		catch (Exception e) 
					        		{
											e.printStackTrace();
					        		}

				                     // Unassigns, splits off, maps and rescans one volume. A
				                     // negative unassignVV result is logged, with -1 and -2
				                     // reported separately, and ends the thread's work. Any
				                     // exception ends the work early, but curCnt is incremented in
				                     // every case.
				                     Thread mappingThread = new Thread() {
				                         @Override
				                         public void run() {
				                        	try {
												raidcmd.println("unassignVV");
												printTime("Thread:"+Thread.currentThread().getId()+"unassignVV.");

												int ret = RaidToolLibVirtual.unassignVV(tarDev, tarvvid, true);
						            	        if(ret<0)
						            	        {
						            	        	raidcmd.println("unassign failed.\n");
						            	        	if(ret==-1)
						            	                raidcmd.println("vv not assigned to remote");
						            	            else if(ret==-2)
						            	                raidcmd.println("!dev.supportMediaExtentAccess");
						            	        }
						            	        else
						            	        {
						            	        	if(tarDev!=null)
									            	{
						            	        		int sec = 300;
						            	        		SMP smp = null;
						            	        		// The SMP refresh and lookup run under
						            	        		// globalflaginit, so only one thread at a time
						            	        		// refreshes and queries the SMP data.
						            	        		synchronized(globalflaginit)
						            	        		{
						            	        			try{
						        		                		tarDev.initAllSMSAndSMP();
						        		                	}catch(Exception e11)
						        		                	{
						        		                	}
						        		                	smp = tarDev.getSMPObject(pairid);
						            	        		}
									            	    // Polls once a second for this pair's SMP object.
									            	    // sec-- is a post-decrement, so after the first
									            	    // lookup there are at most 300 more attempts, about
									            	    // five minutes. Example: an SMP that appears on the
									            	    // third poll ends the wait after about three
									            	    // seconds.
									            	    while(smp==null&&sec-->0)
											            {
											            	smp = null;
											            	raidcmd.println("Polling SMP 1");
															printTime("Thread:"+Thread.currentThread().getId()+"Polling SMP");
											            	try{
											                	Thread.sleep(1000);
											                }catch(Exception ee2)
											                {}
											            	synchronized(globalflaginit)
						            	        			{
												            	try{
							        		                		tarDev.initAllSMSAndSMP();
							        		                	}catch(Exception ee)
							        		                	{
							        		                		raidcmd.println("Polling SMP with exception 1");	
							        		                	}
							        		                	if(smp==null)
							        		                		smp = tarDev.getSMPObject(pairid);
						            	        			}
											            }
										            	// When no SMP appeared, the split-off is skipped but
										            	// the volume is still mapped; split-off errors are
										            	// likewise ignored.
										            	if(smp==null)
										            	{
										            		raidcmd.println("SMP = null");	
										            		printTime("Thread:"+Thread.currentThread().getId()+"SMP = null");
										            	}
										            	else
										            	{
										            		try{
										                		try {
										                			raidcmd.println("get smp status:"+smp.getActionStatus());
										                		}catch(Exception ee2)
										                		{}
										                		raidcmd.println("ready to do smp.splitOff()");
										                		printTime("Thread:"+Thread.currentThread().getId()+"ready to do smp.splitOff()");
										                		smp.splitOff(true);
										                		raidcmd.println("smp.splitOff() done");
										                		printTime("Thread:"+Thread.currentThread().getId()+"smp.splitOff() done");
										                	}catch(Exception eeee)
										                	{
										                	}
										            	}
										            	// The host LUN refresh and createDefaultMapForHA run
										            	// as one unit under globalflagmap, so a device's
										            	// threads map one at a time and each sees the LUNs
										            	// left by the previous one. An exception from the
										            	// mapping skips reScan.
										            	synchronized(globalflagmap)
					            	        			{
											            	try{
											                	printTime("Thread:"+Thread.currentThread().getId()+"before initAllHostLuns");
												            	tarDev.initAllHostLuns();
												            	printTime("Thread:"+Thread.currentThread().getId()+"after initAllHostLuns");
											                }catch(Exception eeee)
											                {
											                }
											            	raidcmd.println("Map target");
											            	printTime("Thread:"+Thread.currentThread().getId()+"Map target");
											            	
											            	printTime("Thread:"+Thread.currentThread().getId()+"after initial, before map");
											            	RaidToolLib.createDefaultMapForHA(tarDev, tarvvid, "");
					            	        			}
												    	raidcmd.println("rescan()");
								                    	printTime("Thread:"+Thread.currentThread().getId()+"rescan()");
		
								            	        // Blocks this thread until the external rescan
								            	        // finishes.
								            	        reScan();
												    	raidcmd.println("Thread ends");
								            	        printTime("Thread:"+Thread.currentThread().getId()+"Thread ends");
									            	}
						            	        }
										     }catch(Exception e)
										     {
												 raidcmd.println("Exception with agent down");
										     } 
										     synchronized(globalflag)
										     {
										     	curCnt++;
										     }
				                         }
				                     };
				                     allCnt++;
				                     mappingThreads.add(mappingThread);
				                     mappingThread.start(); 
			                	}
			                	// Once every join returns, each started thread has run its final
			                	// increment, so the counts match and the device is force-closed.
			                	// If a join is interrupted, the catch below skips the close.
			                	for(int j=0;j<mappingThreads.size();j++)
			                		mappingThreads.get(j).join();
							 	if(allCnt==curCnt){
							 		raidcmd.println("end agent all="+allCnt+" cur="+curCnt);
							 		printTime("Thread:"+Thread.currentThread().getId()+"end agent all="+allCnt+" cur="+curCnt);
			
							 		tarDev.forceClose();}
			            	}catch(Exception eee)
							{
							}
						  	}catch(Exception allerror)
	    	        		{
						  		 // Reached when neither connection attempt succeeds, or when
						  		 // something else in this group throws outside the inner catches.
						  		 RaidToolLib.Fail(raidcmd, "Target Device not connected.");
	    	        		}
					 }
					 
					 
				 }
			 }
		} catch(Exception e)
		{
			raidcmd.println("exception occured, retry.");
			e.printStackTrace();
		}
		
		
		// Daemon rounds here are about 10 seconds apart, with the stop file checked each second.
		if(RunAsDaemon==false)
			break;
		else 
		{
			printTime("Waiting()");
			raidcmd.println("Waiting...");
			int slp = 0;
			for(slp = 0;slp <10;slp++)
			{
				if(checkIfStop(".4", false))
				{
					running = false;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
			}		
			printTime("Start retry");
			
		}
		
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Follows the same record reading, grouping and per-volume threads as mainPair2, with three
	 * differences. It makes one connection attempt at the record's IP, with no fallback. It
	 * refreshes host LUNs once before the threads start rather than inside each thread. It calls
	 * createDefaultMapForHA without the globalflagmap lock, so volumes of one device may map at
	 * the same time. Its threads share curCnt, allCnt and the lock objects with mainPair2.
	 */
	public int mainPair3(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if(arrayParms.length<1)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if(arrayParms.length>2)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		boolean RunAsDaemon = false;
		if(arrayParms.length==2)
			if(arrayParms[1].equalsIgnoreCase("-daemon"))
				RunAsDaemon = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		checkIfStop(".4", true);
		boolean running = true;
		while(running)
		{
			printTime("Looping");
		File dir = null;

		 	try {
				 dir = new File("./dat/recover/");
			 	} 
		 	catch(Exception e)
		 	{
		 	}
		
		 	
		try 
		{
			 if(dir==null||dir.exists() == false)
			 {
				 raidcmd.println("recover file not exist!");
			 }
			 else
			 {
				
				 int port = 58632;
				 ArrayList<pairInfo> InfoList = new ArrayList<pairInfo>();
				 File fileRead = null;
				 {
	
					 String[] filenames;
					 for(int i=0;i<RaidToolLib.getDeviceCount();i++)
					 {
						 Device dev = RaidToolLib.getDevicePool().get(i);
						 raidcmd.println("pool device="+Long.toHexString(dev.uid));
						 printTime("Thread:"+Thread.currentThread().getId()+"pool device");
					 }
	
					 filenames = dir.list(new RaidToolLib.ifthaFilter());
					 for(int i=0;i<filenames.length;i++)
			 			{
			 		      fileRead = new File("./dat/recover/"+filenames[i]);
			 		  	  try(BufferedReader buf = new BufferedReader(new FileReader(fileRead)))
			 		  	  {
			 				String line = buf.readLine();
			 				String[] vals = line.split(" ");
			 				raidcmd.println("value "+vals[0]+" "+vals[1]+" "+vals[2]+" "+vals[3]+" "+vals[4]+" "+(vals.length==6?vals[5]:""));
			 				pairInfo d = new pairInfo(vals[0],vals[1],vals[2],vals[3],vals[4],(vals.length==6?vals[5]:"127.0.0.1"));
			 				InfoList.add(d);
			 				fileRead = null;
			 		  	  }
			 			}
					 for(int i=0;i<InfoList.size();i++)
					 {
						 raidcmd.println("vvid from file:"+Long.toHexString(InfoList.get(i).SourceVolID));
					 }
					 
					 ArrayList<targetInfo> targetList = getMapTargetInfo(InfoList);
					 for(int i=0;i<targetList.size();i++)
					 {
						 raidcmd.println("Target need to be mapped:"+Integer.toHexString(targetList.get(i).getDevID())+" "+Long.toHexString(targetList.get(i).getVVID()));
					 }
					 ArrayList<TargetDev_VVID> tardevvvid = new ArrayList<TargetDev_VVID>();
					 for(int i=0;i<targetList.size();i++)
					 {
						 boolean found = false;
						 TargetDev_VVID tmp = null;
						 for(int j=0;j<tardevvvid.size();j++)
						 {
							 raidcmd.println("target pair id="+targetList.get(i).getDevID());
							 tmp = tardevvvid.get(j);
							 if(tmp.isContain(targetList.get(i).getDevID()))
							 {
								 tmp.addVVID(targetList.get(i).getVVID());
								 tmp.addPairID(targetList.get(i).getPairID());
								 found = true;
								 break;
							 }
						 }
						 if(!found)
						 {
							 tmp =  new TargetDev_VVID(targetList.get(i).getDevID(),targetList.get(i).getIP());
							 tmp.addVVID(targetList.get(i).getVVID());
							 tmp.addPairID(targetList.get(i).getPairID());
							 tardevvvid.add(tmp);
						 }
					 }
					 for(int i=0;i<tardevvvid.size();i++)
					 {
						 raidcmd.println("Target need to be mapped:"+Integer.toHexString(tardevvvid.get(i).getDevID()));
						 raidcmd.println("Target need to be mapped:"+tardevvvid.get(i).getIP());
						 printTime("Thread:"+Thread.currentThread().getId()+"Target need to be mapped:");
						 for(int j=0;j<tardevvvid.get(i).getVVIDList().size();j++)
						 {
							 raidcmd.println("                     VVID:"+Long.toHexString(tardevvvid.get(i).getVVIDList().get(j)));
							 raidcmd.println("                     PairID:"+Long.toHexString(tardevvvid.get(i).getPairIDList().get(j)));
						 }
					 }
					 for(int i=0;i<tardevvvid.size();i++)
					 {
						  try{
							TargetDev_VVID  tmptarget = tardevvvid.get(i);
						 	int devid = tmptarget.getDevID();
						 	port = 58632;
						 	String ip = tmptarget.getIP();
						 	raidcmd.println("targetDev:"+Integer.toHexString(devid));
						 	raidcmd.println("port:"+port);
						 	raidcmd.println("ip:"+ip);
						 	
						 	printTime("Thread:"+Thread.currentThread().getId()+"before connect tardev");
						 	// A connection failure goes straight to the outer catch, which reports
						 	// the device as not connected.
						 	Device tarDev = new Device(ip, port, devid, devid, (byte)4, false, false, false);
						 	printTime("Thread:"+Thread.currentThread().getId()+"after connect tardev");
						 	raidcmd.println("Target connected.");
						 	printTime("Thread:"+Thread.currentThread().getId()+"Target connected.");
						 	raidcmd.println("pause SCAN for 300sec.");
						    
						 	printTime("Thread:"+Thread.currentThread().getId()+"before init all");
			            	try{
			            			tarDev.initControllerPagesData();
			            			tarDev.initAllChannels();
			            			tarDev.initObjInterfaceIdentifierCode();
			            			tarDev.initAllSASAndBASAndBAT();
			            	}catch(Exception e1)
			        		{
			        		}
			            	printTime("Thread:"+Thread.currentThread().getId()+"after init all");
			              
			            	try{
			                	// Host LUN data is loaded once per device, before any volume is
			                	// unassigned; the threads do not refresh it.
			                	try{
			                		printTime("Thread:"+Thread.currentThread().getId()+"before initAllHostLuns");
									tarDev.initAllHostLuns();
									printTime("Thread:"+Thread.currentThread().getId()+"after initAllHostLuns");
			                	}catch(Exception e11)
			                	{}
			                	ArrayList<Thread> mappingThreads = new ArrayList<Thread>();
			                	for(int j=0;j<tmptarget.getVVIDList().size();j++)
			                	{
									long tarvvid = tmptarget.getVVIDList().get(j);
									long pairid = tmptarget.getPairIDList().get(j);
									String pairidString = Long.toHexString(tmptarget.getPairIDList().get(j)).toUpperCase();
									try {
										printTime("delete the file");
										for(;pairidString.length()<16;)
											pairidString = "0"+pairidString;
										pairidString = "IFTHA"+pairidString;
										raidcmd.println("Delete File:"+pairidString);
										File fileDel = new File("./dat/recover/"+pairidString);
										fileDel.delete();
									} 
					        		catch (Exception e) 
					        		{
											e.printStackTrace();
					        		}

				                     Thread mappingThread = new Thread() {
				                         @Override
				                         public void run() {
				                        	try {
												raidcmd.println("unassignVV");
												
												printTime("Thread:"+Thread.currentThread().getId()+"unassignVV.");

												int ret = RaidToolLibVirtual.unassignVV(tarDev, tarvvid, true);
						            	        if(ret<0)
						            	        {
						            	        	raidcmd.println("unassign failed.\n");
						            	        	if(ret==-1)
						            	                raidcmd.println("vv not assigned to remote");
						            	            else if(ret==-2)
						            	                raidcmd.println("!dev.supportMediaExtentAccess");	
						            	        }
						            	        else
						            	        {
						            	        	if(tarDev!=null)
									            	{
						            	        		int sec = 300;
						            	        		SMP smp = null;
						            	        		synchronized(globalflaginit)
						            	        		{
						            	        			try{
						        		                		tarDev.initAllSMSAndSMP();
						        		                	}catch(Exception e11)
						        		                	{
						        		                	}
						        		                	smp = tarDev.getSMPObject(pairid);
						            	        		}
									            	    while(smp==null&&sec-->0)
											            {
											            	smp = null;
											            	raidcmd.println("Polling SMP 1");
															printTime("Thread:"+Thread.currentThread().getId()+"Polling SMP");
											            	try{
											                	Thread.sleep(1000);
											                }catch(Exception ee2)
											                {}
											            	synchronized(globalflaginit)
						            	        			{
												            	try{
							        		                		tarDev.initAllSMSAndSMP();
							        		                	}catch(Exception ee)
							        		                	{
							        		                		raidcmd.println("Polling SMP with exception 1");	
							        		                	}
							        		                	if(smp==null)
							        		                		smp = tarDev.getSMPObject(pairid);
						            	        			}
											            }
										            	if(smp==null)
										            	{
										            		raidcmd.println("SMP = null");	
										            		printTime("Thread:"+Thread.currentThread().getId()+"SMP = null");
										            	}
										            	else
										            	{
										            		try{
										                		try {
										                			raidcmd.println("get smp status:"+smp.getActionStatus());
										                		}catch(Exception ee2)
										                		{}
										                		raidcmd.println("ready to do smp.splitOff()");
										                		printTime("Thread:"+Thread.currentThread().getId()+"ready to do smp.splitOff()");
										                		smp.splitOff(true);
										                		raidcmd.println("smp.splitOff() done");
										                		printTime("Thread:"+Thread.currentThread().getId()+"smp.splitOff() done");
										                	}catch(Exception eeee)
										                	{
										                	}
										            	}
										            
										            	raidcmd.println("Map target");
										            	printTime("Thread:"+Thread.currentThread().getId()+"Map target");
										            	
										            	printTime("Thread:"+Thread.currentThread().getId()+"after initial, before map");
											            // An exception here skips reScan and lands in the
											            // thread's catch, which still counts the thread as
											            // finished.
											            RaidToolLib.createDefaultMapForHA(tarDev, tarvvid, "");

												    	raidcmd.println("rescan()");
												    	printTime("Thread:"+Thread.currentThread().getId()+"rescan()");
								            	        reScan();
												    	raidcmd.println("Thread ends");
								            	        printTime("Thread:"+Thread.currentThread().getId()+"Thread ends");
									            	}
						            	        }
										     }catch(Exception e)
										     {
										     	raidcmd.println("Exception with agent down");
										     } 
										     synchronized(globalflag)
										     {
										     	curCnt++;
										     }
				                         }
				                     };
				                     allCnt++;
				                     mappingThreads.add(mappingThread);
				                     mappingThread.start(); 
			                	}
			                	for(int j=0;j<mappingThreads.size();j++)
			                		mappingThreads.get(j).join();
							 	if(allCnt==curCnt){
							 		raidcmd.println("end agent all="+allCnt+" cur="+curCnt);
							 		printTime("Thread:"+Thread.currentThread().getId()+"end agent all="+allCnt+" cur="+curCnt);
			
							 		tarDev.forceClose();}
			            	}catch(Exception eee)
							{
							}
						  	}catch(Exception allerror)
	    	        		{
						  		 RaidToolLib.Fail(raidcmd, "Target Device not connected.");
	    	        		}
					 }
					 
					 
				 }
			 }
		} catch(Exception e)
		{
			raidcmd.println("exception occured, retry.");
			e.printStackTrace();
		}
		
		
		if(RunAsDaemon==false)
			break;
		else 
		{
			printTime("Waiting()");
			raidcmd.println("Waiting...");
			int slp = 0;
			for(slp = 0;slp <10;slp++)
			{
				if(checkIfStop(".4", false))
				{
					running = false;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
			}		
			printTime("Start retry");
			
		}
	
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * One target reported by the tool. Device, volume and pair IDs are parsed from hex, so a bad
	 * digit throws NumberFormatException. getMapTargetInfo catches only IOException and
	 * InterruptedException, so that failure escapes to the caller's round-level catch.
	 */
	class targetInfo
	{
		int devID;
		long vvID;
		long pairID;
		String IP;
		public targetInfo(String td,String tvv,String p,String ip)
		{
			devID = Integer.valueOf(td,16);
			vvID = Long.valueOf(tvv,16);
			pairID = Long.valueOf(p,16);
			IP = ip;
		}
		public int getDevID()
		{
			return devID;
		}
		public String getIP()
		{
			return IP;
		}
		public long getVVID()
		{
			return vvID;
		}
		public void setPairID(long p)
		{
			pairID = p;
		}
		public long getPairID()
		{
			return pairID;
		}
	}

	/**
	 * Runs the external verifylb.exe rescan command and blocks until it exits. Its output is not
	 * read, and any failure, including a missing executable, is ignored.
	 */
	void reScan()
	{
		String cmd = "verifylb.exe rescan";
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds one argument per record from the source device (6 hex digits), source volume (16),
	 * target device (6) and target volume (16), 44 characters each and separated by spaces, and
	 * runs verifylb.exe polling once with all of them. Example: source dev 1a, source vol ff,
	 * target dev 2b and target vol 100 give 00001a, 00000000000000ff, 00002b and 0000000000000100
	 * joined together.
	 */
	ArrayList<targetInfo> getMapTargetInfo(ArrayList<pairInfo> infolist)
	{
		 ArrayList<targetInfo> info  = new ArrayList<targetInfo>();
		 String sdev = "";
		 String svv = "";
		 String tdev = "";
		 String tvv = "";
		 String arg = "";
		 for(int i=0;i<infolist.size();i++)
		 {
			 pairInfo tmp = infolist.get(i);
			 sdev = tmp.getSrcDevString();
			 svv = tmp.getSrcVolIDString();
			 tdev = tmp.getTargetDevString();
			 tvv = tmp.getTargetVolIDString();
			 // Padding never truncates: a device ID above 0xFFFFFF keeps all its digits and
			 // lengthens its argument.
			 for(int fit=sdev.length();fit<6;fit++)
			 {
				 sdev = "0"+sdev;
			 }
			 for(int fit=tdev.length();fit<6;fit++)
			 {
				 tdev = "0"+tdev;
			 }
			 for(int fit=svv.length();fit<16;fit++)
			 {
				 svv = "0"+svv;
			 }
			 for(int fit=tvv.length();fit<16;fit++)
			 {
				 tvv="0"+tvv;
			 }
			 arg += sdev+svv+tdev+tvv+" ";
		 }
		 // Runtime.exec splits the command on whitespace, so the doubled space adds no empty
		 // argument. With no records, the tool runs with only the polling word.
		 String cmd = "verifylb.exe polling  "+arg;
		 
		 g_raidcmd.println("cmd="+cmd);
		 Process p = null;
		 BufferedReader is = null;
		 try {
			 p = Runtime.getRuntime().exec(cmd);
			 is = new BufferedReader(new InputStreamReader(p.getInputStream()));
			 // Only the first output line is parsed, as space-separated tokens; a missing line
			 // leaves the result empty.
			 String line = is.readLine();
			 g_raidcmd.println("return : "+line);
			 if(line == null)
			 {
				 
			 }
			 else
			 {
				String[] tmpStrings = line.split(" ");
				for(int i=0;i<tmpStrings.length;i++)
				 {
					 String tmp = tmpStrings[i];
					 g_raidcmd.println("string length "+tmp.length());
					 // The first token of any length other than 22 stops parsing and drops every
					 // token after it.
					 if(tmp.length()!=22)
						 break;
					 // The token's first character is skipped: characters 1 to 5 are a five-digit
					 // device ID and characters 6 to 21 the 16-digit target volume. Example:
					 // 00001A00000000000000FF gives device 0001A, which is 26, and volume
					 // 00000000000000FF.
					 String tarDev = tmp.substring(1,6);
					 String tarVV = tmp.substring(6);
					 g_raidcmd.println("tarDev="+tarDev);
					 g_raidcmd.println("tarVV="+tarVV);
					 targetInfo infotmp = null;
					 // There is no break, so if several records share this target volume, the last
					 // one supplies the pair ID and IP.
					 for(int j=0;j<infolist.size();j++)
					 {
						
						 g_raidcmd.println("comparing tarVV="+infolist.get(j).getTargetVolIDString());
						 if(infolist.get(j).getTargetVolIDString().equalsIgnoreCase(tarVV))
						 {
							 infotmp = new targetInfo(tarDev,tarVV,infolist.get(j).getPairIDString(),infolist.get(j).getIP());
							 g_raidcmd.println("found pair id");
						 }
					 }
					 // A volume with no matching record is built with pair 0 but never added to
					 // the result, so it is not mapped.
					 if(infotmp==null)
					 {
						 g_raidcmd.println("infotmp==null, pair for respondding tarVV not exist.");
						 infotmp = new targetInfo(tarDev,tarVV,"0","127.0.0.1");
					 }
					 else
					 {
						 g_raidcmd.println("dev : "+infotmp.getDevID());
						 g_raidcmd.println("vv : "+infotmp.getVVID());
						 g_raidcmd.println("pair : "+infotmp.getPairID());
						 g_raidcmd.println("ip : "+infotmp.getIP());
						 info.add(infotmp);
					 }
				 }
			}
			 // The stream is closed before waitFor. An IOException or interruption is printed, and
			 // whatever targets were already collected are returned.
			 is.close();
			 p.waitFor();
		 }catch(IOException | InterruptedException e){
			 e.printStackTrace();
			 g_raidcmd.println("Exception in getMapTargetInfo");
		 }
		 
		 return info;
	}
	/**
	 * One target device with the volumes to map on it. VVIDList and PairIDList are parallel: both
	 * add methods are always called together, so index j of each describes the same pair. Adding
	 * to only one list would misalign the pair IDs that the mapping threads use.
	 */
	class TargetDev_VVID
	{
		int DeviceID;
		ArrayList<Long> VVIDList;
		ArrayList<Long> PairIDList;
		String IP;
		public TargetDev_VVID(int devid,String ip )
		{
			VVIDList = new ArrayList<Long>();
			PairIDList = new ArrayList<Long>();
			DeviceID = devid;
			IP=ip;
		}
		public void addVVID(long vvid)
		{
			VVIDList.add(vvid);
		}
		public void addPairID(long pairid)
		{
			PairIDList.add(pairid);
		}
		public int getDevID()
		{
			return DeviceID;
		}
		public String getIP()
		{
			return IP;
		}
		public ArrayList<Long> getVVIDList()
		{
			return VVIDList;
		}
		public ArrayList<Long> getPairIDList()
		{
			return PairIDList;
		}
		/**
		 * True when devid equals this group's device ID; the grouping loop uses it to find which
		 * group a target joins.
		 */
		public boolean isContain(int devid)
		{
			if(DeviceID == devid)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * With isInit true, deletes the file and returns false without reading it. Otherwise returns
	 * true only when the file exists and its first line equals the fixed stop phrase, ignoring
	 * case, and then deletes the file. A missing file, an empty file (where readLine returns null
	 * and the comparison throws) and a read error all give false.
	 */
	boolean checkIfStop(String filename,boolean isInit)
	{
		if(isInit)
		{
			try{
				File f = new File(filename);
				f.delete();
				return false;
			}catch(Exception e)
			{}
		}
		try{
			File f = new File(filename);

			if(f.exists() == false)
				return false;
			BufferedReader in = new BufferedReader(new FileReader(f));
			String key = in.readLine();
			in.close();
			if(key.equalsIgnoreCase("kill yourself")==false)
				return false;
			else
			{
				f.delete();
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}
	
}
