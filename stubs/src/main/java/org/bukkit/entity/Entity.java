// Stand-in for Bukkit's entity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class Entity {
	protected final Server server;
	private final String name;
	/**
	 * Positions never change here, unlike Bukkit's moving entities.
	 */
	private final double x, y, z;

	public Entity(Server server, String name, double x, double y, double z) {
		this.server = server;
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
		server.getEntities().add(this);
	}

	public String getName() {
		return name;
	}

	public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity e : server.getEntities())
			if (e != this && Math.abs(e.x - x) <= dx && Math.abs(e.y - y) <= dy && Math.abs(e.z - z) <= dz)
				near.add(e);
		return near;
	}
}
