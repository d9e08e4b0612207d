// Stand-in for Bukkit's mob.
package org.bukkit.entity;

import org.bukkit.Server;

public class Creature extends Entity {
	private Entity target;

	public Creature(Server server, String name, double x, double y, double z) {
		super(server, name, x, y, z);
	}

	public Entity getTarget() {
		return target;
	}

	public void setTarget(Entity target) {
		this.target = target;
	}

	public void setHealth(double health) {
		// Health above zero is ignored; Bukkit stores it and rejects negatives.
		if (health <= 0)
			server.getEntities().remove(this);
	}
}
