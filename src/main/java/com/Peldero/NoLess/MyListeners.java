/*
 * Blocks player actions while the plugin reports the server locked, and keeps the plugin's player
 * counts current on join and quit. The join and quit handlers adjust the uncounted tally and call
 * validatePlayability, which recounts the players and may lock or unlock the server. Every other
 * handler follows the same gate: it acts only when the server is locked, only for a player lacking
 * nl.ignore, and only when the matching key in the shared allowed map is false. It then cancels
 * the event or zeroes the experience gain.
 */
package com.Peldero.NoLess;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MyListeners implements Listener{
	
	/**
	 * Plugin instance that owns the lock state, the player counts and the config; every state
	 * check here goes through it.
	 */
	NoLess plugin;
	
	// A hash map with keys equal to specific events, values refer to weather the function is enabled
	Map<String, Boolean> allowed;
	
	public MyListeners(NoLess nl) {
		plugin = nl;
		// Holds the plugin's own map object, since getAllowed returns the field itself, so values
		// written by updateAllowed on each recount appear here at once.
		allowed = plugin.getAllowed();
	}
	
	// Increase uncounted players
	@EventHandler
	public void login(PlayerJoinEvent e) {
		// A nl.notcount player is added to the uncounted tally before the recount, so it is
		// excluded: with 3 online and a tally going from 0 to 1, countedPlayers becomes 2.
		if (e.getPlayer().hasPermission("nl.notcount"))
			plugin.addUncountedPlayer();
		plugin.validatePlayability();
		// If the sever is locked, send a notification to the player
		if (plugin.isServerLocked()) {
			// Example: minplayers 5 with 3 counted players gives 2, so the message reads "2 more
			// players come"; exactly 1 uses the singular wording.
			int playersNeeded = plugin.getConfig().getInt("minplayers") - plugin.countedPlayers;
			e.getPlayer().sendMessage(ChatColor.RED + "You are not permitted to play on this server untill " + playersNeeded + " more " + (playersNeeded == 1 ? "player comes" : "players come") + " online.");
        }
	}
	
	// Decrease uncounted players
	@EventHandler
	public void logout(PlayerQuitEvent e) {
		// The quitting player is still online here, so it stays uncounted until after the recount
		if (!e.getPlayer().hasPermission("nl.notcount"))
			plugin.addUncountedPlayer();
		// Example: a normal player quits with 4 online, and the tally rises from 0 to 1, so
		// countedPlayers becomes 3 before that player is gone.
		plugin.validatePlayability();
		// Undoes the temporary increment for a normal player, or removes a nl.notcount player's
		// own entry, so the tally ends correct in both cases.
		plugin.subUncountedPlayer();
	}
	
	
	@EventHandler
	public void playerMove(PlayerMoveEvent e) {
		// The flag is unboxed from the map, so its key must exist in allowed, or this throws
		// NullPointerException.
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("move"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerBedEnter(PlayerBedEnterEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("sleep"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerConsume(PlayerItemConsumeEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("eat"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerInteract(PlayerInteractEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("use"))
				e.setCancelled(true);
	}
	
	
	/**
	 * Shares the "use" key with block interaction, so one flag governs both kinds of use.
	 */
	@EventHandler
	public void playerEntityInteract(PlayerInteractEntityEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("use"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerCommand(PlayerCommandPreprocessEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("command"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerDrop(PlayerDropItemEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("drop"))
				e.setCancelled(true);
	}
	
	
	@EventHandler
	public void playerPickup(PlayerPickupItemEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("pickup"))
				e.setCancelled(true);
	}
	
	
	/**
	 * This event cannot be cancelled, so the gained amount is set to zero instead.
	 */
	@EventHandler
	public void playerExpPickup(PlayerExpChangeEvent e) {
		if (plugin.isServerLocked())
			if (!e.getPlayer().hasPermission("nl.ignore"))
			if (!allowed.get("exp-pickup"))
				e.setAmount(0);
	}
	
	
	@EventHandler
	public void entityTarget(EntityTargetEvent e) {
		// Only a Player target is checked; targeting of any other entity is never blocked.
		if (plugin.isServerLocked())
			if (e.getTarget() instanceof Player)
				if (!((Player)e.getTarget()).hasPermission("nl.ignore"))
				if (!allowed.get("mob-agro"))
					e.setCancelled(true);
	}
	
	
	@EventHandler
	public void entitydamage(EntityDamageEvent e) {
		if (plugin.isServerLocked())
			if (e.getEntity() instanceof Player)
				if (!((Player)e.getEntity()).hasPermission("nl.ignore"))
				if (!allowed.get("take-damage"))
					e.setCancelled(true);
	}
	
	
	@EventHandler
	public void entitydamage(EntityDamageByEntityEvent e) {
		if (plugin.isServerLocked()) {
			// The victim test runs first, and the damager test is reached only when it fails, so a
			// player hitting an unprotected player is governed by damage-from-mobs before
			// damage-to-mobs is checked.
			if (e.getEntity() instanceof Player && !((Player)e.getEntity()).hasPermission("nl.ignore") && !allowed.get("damage-from-mobs"))
				e.setCancelled(true);
			else if (e.getDamager() instanceof Player && !((Player)e.getDamager()).hasPermission("nl.ignore") && !allowed.get("damage-to-mobs"))
				e.setCancelled(true);
		}
	}
	
	
	@EventHandler
	public void foodChange(FoodLevelChangeEvent e) {
		if (plugin.isServerLocked())
			if (e.getEntity() instanceof Player)
				if (!((Player)e.getEntity()).hasPermission("nl.ignore"))
				if (!allowed.get("hunger"))
					e.setCancelled(true);
	}
}
