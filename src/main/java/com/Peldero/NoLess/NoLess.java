package com.Peldero.NoLess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Locks the server while fewer than minplayers counted players are online and swaps the allowed
 * rules by player count.
 */
public class NoLess extends JavaPlugin {
	
	// Stores weather the server is locked
	boolean isLocked;
	
	// Stores weather the plugin is loading
	boolean loading;
	
	// Stores the number of players that do not affect the locking or unlocking of the server
	int uncountedPlayers = 0;
	
	// Stores the number of players that affect the locking or unlocking of the server
	int countedPlayers = 0;
	
	// Hashmap with keys equal to specific events, values refer to weather the function is enabled
	Map<String, Boolean> allowed = new HashMap<String, Boolean>();
	
	public void onEnable(){
		super.onEnable();
		// While loading is true, setLocked changes state without broadcasting, so the first
		// validatePlayability on enable stays silent.
		loading = true;
		//Register events listeners
		getServer().getPluginManager().registerEvents(new MyListeners(this), this);
		// Set up config
		setUpConfig();
		// Register /nl command
		getCommand("nl").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
				if (sender.hasPermission("nl.setmin")) {
					// A missing or non-numeric argument shows the usage; the config is written
					// only after parsing succeeds.
					try {
						getConfig().set("minplayers", Integer.parseInt(args[0]));
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						return false;
					}
					sender.sendMessage("Minimum players set to " + getConfig().getInt("minplayers"));
					saveConfig();
					// Update the locking system
					validatePlayability();
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission for this");
				}
				return true;
			}
		});
		getLogger().info("NoLess V." + getDescription().getVersion() + " enabled!");
		validatePlayability();
		loading = false;
	}
	
	
	public void onDisable(){
		super.onDisable();
		getLogger().info("NoLess V." + getDescription().getVersion() + " disabled!");
	}
	
	
	public void setUpConfig() {
		saveDefaultConfig();
	}
	
	
	//This decides weather or not server should be locked
	public void validatePlayability() {
		// Players with nl.notcount are subtracted, so counted players can be fewer than the online
		// players.
		countedPlayers = getServer().getOnlinePlayers().length - getUncountedPlayers();
		// Runs after the recount, so the rules are chosen by the current countedPlayers value.
		updateAllowed();
		// The two checks are exclusive because the first changes the lock state that the second
		// reads, so at most one transition happens per call.
		if (isServerLocked() && countedPlayers >= getConfig().getInt("minplayers"))
			setLocked(false);
		if (!isServerLocked() && countedPlayers < getConfig().getInt("minplayers"))
			setLocked(true);
	}
	
	//Returns the state of the server
	public boolean isServerLocked() {
		return isLocked;
	}
	// Does exactly what it says
	public void addUncountedPlayer() {
		uncountedPlayers++;
	}
	// Does exactly what it says
	public void subUncountedPlayer() {
		uncountedPlayers--;
	}
	
	public int getUncountedPlayers() {
		return uncountedPlayers;
	}
	// Returns the shared map, so listeners see updates in realtime
	public Map<String, Boolean> getAllowed() {
		return allowed;
	}
	
	// Lock or unlock the server depending on value passed
	public void setLocked(boolean locked) {
		isLocked = locked;
		if (locked && !loading) {
			getServer().broadcastMessage(ChatColor.RED + "The server is now locked");
			// Unboxes, so the key must be present in whichever section was loaded.
			if (allowed.get("kill-agroed-mobs-on-lock"))
				untargetPlayers();
		} else if (!locked && !loading) {
			getServer().broadcastMessage(ChatColor.GREEN + "The server is now unlocked");
		}
	}
	
	
	// Update 'allowed'
	public void updateAllowed() {
		// Deside what data from config file to retrieve
		for (int i = countedPlayers; i > 0; i--) {
			String path = "" + i;
			// A key of the form "N*", where N is the exact current count, takes precedence over
			// every plain numbered section. Example: with 3 players, "3*" is used over "3" or "2".
			if (getConfig().contains(countedPlayers + "*"))
				path = countedPlayers + "*";
			if (getConfig().contains(path)) {
				// Copy the section's values into 'allowed'
				Map<String, Object> values = getConfig().getConfigurationSection(path).getValues(false);
				Iterator it = values.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry pair = (Map.Entry)it.next();
			        // Entries are merged, not replaced, so keys missing from this section keep
			        // their earlier values.
			        allowed.put((String) pair.getKey(), (Boolean) pair.getValue());
			        it.remove();
				}
			    return;
			}
		}
		// No matching section, fall back to the defaults
		Map<String, Object> values = getConfig().getConfigurationSection("default").getValues(false);
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			allowed.put((String) pair.getKey(), (Boolean) pair.getValue());
			it.remove();
		}
	}
	
	// Kill creatures targeting players
	public void untargetPlayers() {
		Player[] players = getServer().getOnlinePlayers();
		for (Player p : players) {
			// Do not clear targets of ignored players
			if (p.hasPermission("nl.ignore"))
				continue;
			// Only creatures within 80 blocks on each axis of a player are checked, and those
			// targeting that player are killed rather than retargeted.
			List<Entity> entities = p.getNearbyEntities(80.0, 80.0, 80.0);
			for (Entity e : entities) {
				if (e instanceof Creature)
					if ((((Creature) e).getTarget() != null))
						if ((((Creature) e).getTarget()).equals(p))
							((Creature) e).setHealth(0.0);
					
			}
		}
	}
}
