/*
 * Runs the NoLess plug-in in a fresh Server over a temporary folder for each test, with standard
 * output sent to a byte buffer so broadcasts and player messages can be searched as text. Players
 * join and quit through the server, events reach the plug-in's handlers through its PluginManager,
 * and commands go through dispatchCommand. Each test reads its result from an event's cancelled
 * flag, the printed text, the entity list, the lock state or the saved config.yml.
 */
package com.Peldero.NoLess;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

// Each test loads the plug-in in a new stand-in server, minplayers 3.
public class NoLessTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Holds everything printed since start; player messages carry a bracketed name prefix, so
	 * printed matches substrings rather than whole lines.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	NoLess plugin;
	Path config;

	@Before
	public void start() throws Exception {
		// Autoflush puts each println into the buffer at once, so printed sees it without an
		// explicit flush.
		System.setOut(new PrintStream(out, true));
		server = new Server(dir.getRoot());
		// load reads plugin.yml, builds the main class and calls onEnable before returning, so the
		// config file and lock state already exist after this line.
		plugin = (NoLess) server.load(getClass().getClassLoader());
		config = dir.getRoot().toPath().resolve("plugins/NoLess/config.yml");
	}

	boolean printed(String text) {
		return out.toString().contains(text);
	}

	boolean cancelled(Event e) {
		// callEvent returns the same event after every matching handler ran, so this is its final
		// cancelled state.
		return server.getPluginManager().callEvent(e).isCancelled();
	}

	void nl(String arg) {
		// Sent by the server itself, the console sender, which has every permission.
		server.dispatchCommand(server, "nl " + arg);
	}

	@Test
	public void enableStartsLockedQuietly() {
		assertTrue(Files.exists(config) && plugin.isServerLocked() && out.size() == 0);
	}

	@Test
	public void joinsAndQuitsLockAndUnlock() {
		server.join("a");
		// boss holds nl.notcount and is not counted: after a, boss and b there is still no unlock,
		// and c, the third counted player, unlocks.
		server.join("boss", "nl.notcount");
		server.join("b");
		assertFalse(printed("unlocked"));
		Player c = server.join("c");
		assertTrue(printed("\u00a7aThe server is now unlocked"));
		server.quit(c);
		assertTrue(printed("\u00a7cThe server is now locked"));
	}

	@Test
	public void joinNoticeTellsPlayersNeeded() {
		server.join("a");
		server.join("b");
		// With three needed, a leaves 2 to go in the plural wording and b leaves 1 in the singular
		// wording.
		assertTrue(printed("untill 2 more players come online.") && printed("untill 1 more player comes online."));
	}

	@Test
	public void nlSetsMinPlayers() throws IOException {
		server.dispatchCommand(server.join("a"), "nl 1");
		// The player's nl 1 above must be refused, and the console's nl x must leave minplayers at
		// 3.
		nl("x");
		assertTrue(printed("\u00a7cYou do not have permission for this") && plugin.getConfig().getInt("minplayers") == 3);
		nl("1");
		assertTrue(printed("Minimum players set to 1") && !plugin.isServerLocked());
		// The new value must reach config.yml on disk, not only the in-memory configuration.
		assertTrue(new String(Files.readAllBytes(config)).contains("minplayers: 1"));
	}

	@Test
	public void lockedPlayersFollowAllowedKeys() {
		Player p = server.join("p"), i = server.join("i", "nl.ignore");
		// While locked, each of these seven actions by an ordinary player is cancelled.
		for (Event e : new Event[] { new PlayerMoveEvent(p), new PlayerBedEnterEvent(p), new PlayerItemConsumeEvent(p), new PlayerInteractEvent(p), new PlayerInteractEntityEvent(p), new PlayerDropItemEvent(p), new PlayerPickupItemEvent(p) })
			assertTrue(cancelled(e));
		// Commands stay open to locked players, and nl.ignore frees i from the lock.
		assertFalse(cancelled(new PlayerCommandPreprocessEvent(p)) || cancelled(new PlayerMoveEvent(i)));
		// Experience given while locked must not stick: after nl 1 unlocks, p's exp is still 0 and
		// moving is allowed.
		p.giveExp(5);
		nl("1");
		assertFalse(p.getExp() != 0 || cancelled(new PlayerMoveEvent(p)));
	}

	@Test
	public void lockedPlayersAreSparedHarm() {
		Player p = server.join("p");
		Creature z = new Creature(server, "z", 1, 0, 0);
		// The damage-by-entity constructor takes the damager first, so this one is p striking z
		// and the later one is z striking p.
		for (Event e : new Event[] { new EntityTargetEvent(z, p), new EntityDamageEvent(p), new EntityDamageByEntityEvent(p, z), new FoodLevelChangeEvent(p) })
			assertTrue(cancelled(e));
		// Even with take-damage set to true in the map from getAllowed, z's attack on p stays
		// cancelled.
		plugin.getAllowed().put("take-damage", true);
		assertTrue(cancelled(new EntityDamageByEntityEvent(z, p)));
	}

	@Test
	public void lockKillsCreaturesTargetingPlayers() {
		Player p = server.join("p");
		// Targets are set while unlocked; nl 2 then locks again with only p online.
		nl("1");
		Creature near = new Creature(server, "near", 80, 0, 0);
		near.setTarget(p);
		new Creature(server, "far", 81, 0, 0).setTarget(p);
		new Creature(server, "idle", 1, 0, 0);
		nl("2");
		// near, 80 along x from p and targeting it, is removed; far at 81 and idle, which targets
		// nobody, remain beside p.
		assertEquals(3, server.getEntities().size());
		assertFalse(server.getEntities().contains(near));
	}

	@Test
	public void rulesFollowCurrentCount() throws Exception {
		Files.write(config, "minplayers: 9\ndefault: {move: false}\n2: {move: true}\n3*: {move: false}\n".getBytes());
		// A second start builds a new server and plug-in over the same folder, so the new plug-in
		// reads the config written above.
		start();
		String moves = "";
		for (int n = 0; n < 4; n++)
			moves += cancelled(new PlayerMoveEvent(server.join("p" + n)));
		// Each new player moves right after joining, with 1, 2, 3 and 4 players online: cancelled
		// with 1 and 3, allowed with 2 and 4.
		assertEquals("truefalsetruefalse", moves);
	}
}
