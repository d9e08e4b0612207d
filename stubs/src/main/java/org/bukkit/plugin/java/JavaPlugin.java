// Stand-in for Bukkit's plug-in base.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private ConfigurationSection config;

	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		for (Map.Entry<?, ?> e : description.getCommands().entrySet())
			commands.put((String) e.getKey(), new Command((String) ((Map<?, ?>) e.getValue()).get("usage")));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	// Copies config.yml out of the plug-in jar when the data folder has none
	public void saveDefaultConfig() {
		if (!configFile.exists())
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				configFile.getParentFile().mkdirs();
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
	}

	public ConfigurationSection getConfig() {
		if (config == null)
			try (Reader in = Files.newBufferedReader(configFile.toPath())) {
				config = new ConfigurationSection(new Yaml().load(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return config;
	}

	public void saveConfig() {
		// Write failures throw here; Bukkit logs them instead.
		try (Writer out = Files.newBufferedWriter(configFile.toPath())) {
			new Yaml().dump(config.getValues(false), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
