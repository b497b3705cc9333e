/*
 * Drives the special mainPair command end to end against the stub device files under dat/stub and
 * the pair records under dat/recover. Each test gets a fresh RaidCmd whose output goes to a byte
 * buffer. clean empties dat and removes the .4 stop file before each test. A test then writes
 * device and record files, runs the command, and checks both the printed text and the files left
 * behind. The HA pass maps on background threads, so checks wait for printed markers through
 * waitFor before reading files.
 */
package com.lib.raidcmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import autoraidclass.Device;

import com.lib.raidcmd.cmdhandlers.agent.SPECIAL;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs in surefire's scratch folder, with the verifylb.exe stand-in on PATH.
 */
public class RaidCmdTest {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	RaidCmd raidcmd = new RaidCmd(new StdOutput(new PrintStream(out, true)));
	/**
	 * Taken when the test object is built, so assertLostPairMapped can check that every connection
	 * opened during the test was closed again.
	 */
	int connections = Device.connections;

	@Before
	public void clean()
	{
		// Clears whatever earlier tests left before recreating both folders; .4 is the file the
		// daemon test uses to stop the loop.
		delete(new File("dat"));
		new File(".4").delete();
		new File("dat/recover").mkdirs();
		new File("dat/stub").mkdirs();
	}

	static void delete(File f)
	{
		// listFiles gives null for a plain file or a missing path, so the recursion stops there
		// and only the file itself is deleted.
		File[] inside = f.listFiles();
		if(inside != null)
			for(File c : inside)
				delete(c);
		f.delete();
	}

	static void write(String path, String... lines) throws IOException
	{
		// Each argument becomes one line, and an existing file is overwritten.
		Files.write(Paths.get(path), Arrays.asList(lines));
	}

	static List<String> read(String path) throws IOException
	{
		return Files.readAllLines(Paths.get(path));
	}

	// waits at most 10 seconds for the text to be printed
	void waitFor(String text) throws InterruptedException
	{
		// Polls every 100 ms, up to 100 times; if the text never appears, the final assert fails
		// with the whole output as its message.
		for(int i=0;i<100 && !out.toString().contains(text);i++)
			Thread.sleep(100);
		assertTrue(out.toString(), out.toString().contains(text));
	}

	// Target device 2 holds pairs 1a and 2a: 1a's source volume is gone from device 1, 2a's is
	// there. Record 1a has no IP.
	static void writePairs() throws IOException
	{
		write("dat/stub/1", "vol 11 1 local");
		write("dat/stub/2", "vol 20 1 remote", "vol 21 1 remote", "pair 1a 20 ok", "pair 2a 21 ok", "map 0 0 0 5");
		// Record fields match the device files: source vvid, target vvid, pair ID, source device,
		// target device, then an optional IP.
		write("dat/recover/IFTHA000000000000001A", "10 20 1a 1 2");
		write("dat/recover/IFTHA000000000000002A", "11 21 2a 1 2 127.0.0.1");
	}

	void assertLostPairMapped() throws Exception
	{
		waitFor("Thread ends");
		// Only pair 1a, whose source is gone, is split. Its target 20 becomes local and is mapped
		// at LUN 1, because LUN 0 already holds volume 5. Pair 2a is left as it was.
		assertEquals(Arrays.asList("vol 20 1 local", "vol 21 1 remote", "pair 1a 20 split", "pair 2a 21 ok", "map 0 0 0 5", "map 0 0 1 20"), read("dat/stub/2"));
		// Exactly one rescan line is expected for the whole pass.
		assertEquals(1, read("dat/stub/rescan.log").size());
		// The handled record is deleted and the record of the live pair is kept.
		assertArrayEquals(new String[] {"IFTHA000000000000002A"}, new File("dat/recover").list());
		// the target device is closed once its mapping threads end
		assertEquals(connections, Device.connections);
	}

	@Test
	public void passMapsTargetWhoseSourceIsGone() throws Exception
	{
		writePairs();
		// run returns 0 while mapping may still be running, so assertLostPairMapped waits for
		// "Thread ends" before reading files.
		assertEquals(0, raidcmd.run(new String[] {"special", "mainPair"}));
		assertLostPairMapped();
	}

	@Test
	public void mainPair3MapsTargetWhoseSourceIsGone() throws Exception
	{
		SPECIAL special = new SPECIAL();
		// This first execute runs before writePairs, so it finds no records; mainPair3 is then
		// called directly on the same handler.
		special.execute(raidcmd, "mainPair");
		writePairs();
		assertEquals(0, special.mainPair3(raidcmd, new String[] {"mainPair"}));
		assertLostPairMapped();
	}

	@Test
	public void agentPassMapsTargetWhoseSourceIsGone() throws Exception
	{
		// only type-1 volumes count as present sources, so volume 12 counts as gone
		write("dat/stub/1", "vol 11 1 local", "vol 12 2 local");
		write("dat/stub/2", "vol 20 1 remote", "vol 21 1 remote", "map 0 0 0 5");
		write("dat/stub/3", "vol 30 1 remote");
		// These names lack the IFTHA prefix, which is the form the agent pass reads instead of the
		// HA pass's records.
		write("dat/recover/000000000000001A", "10 20 1a 1 2");
		write("dat/recover/000000000000002A", "11 21 2a 1 2");
		write("dat/recover/000000000000003A", "12 30 3a 1 3");
		SPECIAL special = new SPECIAL();
		special.execute(raidcmd, "mainPair");
		// The files are read as soon as mainPair returns, with no waitFor, so this pass is
		// expected to finish its mapping before returning.
		assertEquals(0, special.mainPair(raidcmd, new String[] {"mainPair"}));
		// Device 2 maps target 20 at LUN 1 because LUN 0 is taken; device 3 has no map lines, so
		// volume 30 gets LUN 0.
		assertEquals(Arrays.asList("vol 20 1 local", "vol 21 1 remote", "map 0 0 0 5", "map 0 0 1 20"), read("dat/stub/2"));
		assertEquals(Arrays.asList("vol 30 1 local", "map 0 0 0 30"), read("dat/stub/3"));
		// Records 1a and 3a are consumed; 2a stays because its source 11 is a present type-1
		// volume.
		assertArrayEquals(new String[] {"000000000000002A"}, new File("dat/recover").list());
	}

	@Test
	public void targetsThatCannotBeUnassignedStayUnmapped() throws Exception
	{
		write("dat/stub/1", "vol 11 1 local");
		write("dat/stub/3", "vol 23 1 local", "pair 3a 23 ok");
		// The noextent line makes the stub device report no media extent access.
		write("dat/stub/4", "noextent", "vol 24 1 remote", "pair 4a 24 ok");
		// the record's own host is not reached, so the pass retries through loopback
		write("dat/recover/IFTHA000000000000003A", "13 23 3a 1 3 192.0.2.1");
		// On device 4 unassign gives -2, and on device 3, whose volume 23 is local, it gives -1;
		// neither device file may change.
		write("dat/recover/IFTHA000000000000004A", "14 24 4a 1 4");
		// No dat/stub/5 file exists, so device 5 cannot be reached and the pass reports the target
		// as not connected.
		write("dat/recover/IFTHA000000000000005A", "15 25 5a 1 5");
		raidcmd.run(new String[] {"special", "mainPair"});
		// Both messages are printed from the mapping threads, so each one is awaited before the
		// files are checked.
		waitFor("vv not assigned to remote");
		waitFor("!dev.supportMediaExtentAccess");
		assertTrue(out.toString().contains("Fail: Target Device not connected."));
		assertEquals(Arrays.asList("vol 23 1 local", "pair 3a 23 ok"), read("dat/stub/3"));
		assertEquals(Arrays.asList("noextent", "vol 24 1 remote", "pair 4a 24 ok"), read("dat/stub/4"));
		// Only the unreachable pair's record remains; records 3a and 4a are removed even though
		// their targets were not mapped.
		assertArrayEquals(new String[] {"IFTHA000000000000005A"}, new File("dat/recover").list());
	}

	/**
	 * The timeout fails the test instead of hanging the build if the daemon never stops.
	 */
	@Test(timeout = 30000)
	public void daemonEndsOnStopFile() throws Exception
	{
		// a stop file left from before must not end the daemon
		write(".4", "kill yourself");
		Thread daemon = new Thread(() -> raidcmd.run(new String[] {"special", "mainPair", "-daemon"}));
		daemon.start();
		waitFor("Waiting...");
		// Written only after "Waiting..." is printed, so the daemon is already looping when this
		// stop file appears.
		write(".4", "Kill Yourself");
		daemon.join(5000);
		assertFalse(daemon.isAlive());
		// Obeying the stop file also removes it.
		assertFalse(new File(".4").exists());
	}

	@Test
	public void commandLineMistakes()
	{
		// A command name with no subcommand gives code 2.
		assertEquals(2, raidcmd.run(new String[] {"special"}));
		assertTrue(out.toString().contains("Incomplete command."));
		// An unknown subcommand gives code 3 and is named in the output.
		assertEquals(3, raidcmd.run(new String[] {"special", "mainPair2"}));
		assertTrue(out.toString().contains("Invalid parameter: mainPair2"));
		// A stray word after -daemon is rejected before the loop starts, so "Looping" is never
		// printed.
		raidcmd.run(new String[] {"special", "mainPair", "-daemon", "x"});
		assertTrue(out.toString().contains("Invalid parameter: x"));
		assertFalse(out.toString().contains("Looping"));
	}
}
