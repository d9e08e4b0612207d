// Stand-in for the Bukkit server; main reads console lines.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements CommandSender {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<Entity> entities = new ArrayList<Entity>();
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
	}

	// Reads plugin.yml through the plug-in's class loader; the data folder is plugins/<name>/
	public JavaPlugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugin.onEnable();
		return plugin;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// The console has every permission
	public boolean hasPermission(String permission) {
		return true;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public Player[] getOnlinePlayers() {
		List<Player> players = new ArrayList<Player>();
		for (Entity e : entities)
			if (e instanceof Player)
				players.add((Player) e);
		return players.toArray(new Player[0]);
	}

	/**
	 * Prints the message once to standard output only; Bukkit also sends it to each online player.
	 */
	public void broadcastMessage(String message) {
		sendMessage(message);
	}

	public Player join(String name, String... permissions) {
		Player player = new Player(this, name, permissions);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	// The player is still online during its quit event
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		entities.remove(player);
	}

	// False when a player's PlayerCommandPreprocessEvent is cancelled
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// For a player sender this fires PlayerCommandPreprocessEvent and stops when it is
		// cancelled; Bukkit's dispatchCommand fires no such event.
		if (sender instanceof Player && pluginManager.callEvent(new PlayerCommandPreprocessEvent((Player) sender)).isCancelled())
			return false;
		String[] words = commandLine.split(" +");
		Command command = plugin.getCommand(words[0]);
		if (command == null)
			sender.sendMessage("Unknown command");
		else
			try {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred: " + e);
			}
		return true;
	}

	private Entity find(String name) {
		for (Entity e : entities)
			if (e.getName().equals(name))
				return e;
		throw new IllegalArgumentException("no " + name);
	}

	// Returns what came of one console line
	private String console(String line) {
		String[] w = line.split(" +");
		if (line.startsWith("/"))
			dispatchCommand(this, line.substring(1));
		else if (w[0].equals("join"))
			join(w[1], Arrays.copyOfRange(w, 2, w.length));
		else if (w[0].equals("quit"))
			quit((Player) find(w[1]));
		else if (w[0].equals("spawn"))
			new Creature(this, w[1], Double.valueOf(w[2]), Double.valueOf(w[3]), Double.valueOf(w[4]));
		else if (w[1].startsWith("/"))
			return dispatchCommand((Player) find(w[0]), line.substring(line.indexOf('/') + 1)) ? "" : "cancelled";
		else
			return event(w);
		return "done";
	}

	private String event(String[] w) {
		Entity a = find(w[0]);
		Player p = a instanceof Player ? (Player) a : null;
		Event event;
		switch (w[1]) {
		case "move": event = new PlayerMoveEvent(p); break;
		case "sleep": event = new PlayerBedEnterEvent(p); break;
		case "eat": event = new PlayerItemConsumeEvent(p); break;
		case "use": event = w.length > 2 ? new PlayerInteractEntityEvent(p) : new PlayerInteractEvent(p); break;
		case "drop": event = new PlayerDropItemEvent(p); break;
		case "pickup": event = new PlayerPickupItemEvent(p); break;
		case "hurt": event = new EntityDamageEvent(a); break;
		case "hunger": event = new FoodLevelChangeEvent(a); break;
		case "attack": event = new EntityDamageByEntityEvent(a, find(w[2])); break;
		case "target": event = new EntityTargetEvent(a, find(w[2])); break;
		case "exp":
			p.giveExp(Integer.parseInt(w[2]));
			return "exp " + p.getExp();
		default: throw new IllegalArgumentException(w[1] + "?");
		}
		if (pluginManager.callEvent(event).isCancelled())
			return "cancelled";
		if (event instanceof EntityTargetEvent)
			((Creature) a).setTarget(find(w[2]));
		return "not cancelled";
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			try {
				System.out.println(server.console(line.trim()));
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		server.plugin.onDisable();
	}
}
