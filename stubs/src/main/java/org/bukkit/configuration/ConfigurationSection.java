// Stand-in for Bukkit's configuration.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public ConfigurationSection(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet())
			map.put(String.valueOf(e.getKey()), e.getValue());
	}

	public boolean contains(String path) {
		return map.containsKey(path);
	}

	public int getInt(String path) {
		// A missing or non-integer value throws here; Bukkit returns 0.
		return (Integer) map.get(path);
	}

	public void set(String path, Object value) {
		map.put(path, value);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return new ConfigurationSection((Map<?, ?>) map.get(path));
	}

	public Map<String, Object> getValues(boolean deep) {
		return new LinkedHashMap<String, Object>(map);
	}
}
