// Stand-in for Bukkit's player.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerExpChangeEvent;

public class Player extends Entity implements CommandSender {
	private final List<String> permissions;
	private float exp;

	public Player(Server server, String name, String... permissions) {
		super(server, name, 0, 0, 0);
		this.permissions = Arrays.asList(permissions);
	}

	public boolean hasPermission(String permission) {
		// Only listed permissions count; Bukkit also grants those whose plugin.yml default
		// applies.
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	public float getExp() {
		return exp;
	}

	// Adds the event's amount; 7 points fill the bar at level 0
	public void giveExp(int amount) {
		PlayerExpChangeEvent event = server.getPluginManager().callEvent(new PlayerExpChangeEvent(this, amount));
		exp += event.getAmount() / 7f;
	}
}
