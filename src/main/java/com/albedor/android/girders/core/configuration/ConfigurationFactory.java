package com.albedor.android.girders.core.configuration;

import com.google.common.collect.Lists;
import com.typesafe.config.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a set of utility methods to load the configuration.<br>
 * In order for the factory to function properly, only the
 * {@link #load()} and {@link #load(String)} methods should be used in the application,
 * since it provides a common configuration - same configuration file with the same module names.
 * </p>
 * <strong>NB!!!</strong> The configuration is cached and if the files for the modules change,
 * but the file names do not, the old cached configuration will be used.</p>
 *
 */
public class ConfigurationFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationFactory.class);

	private static Map<String, Config> cachedConfigs = new HashMap<String, Config>();

	private static ClasspathConfigLoader classpathConfigLoader = new ClasspathConfigLoader();

	private static ConfigLoader customConfigLoader = null;

	private static ConfigurationModeProvider configurationModeProvider;

	private static ConfigLoader rawConfigLoader;

	/*
	 * Name of the default application configuration.
	 */
    private static final String APP_CONFIG_KEY = "application";


	/**
	 * Loads the default application configuration.
	 * @return the configuration for the application
	 */
	public synchronized static Config load() {
		return load(APP_CONFIG_KEY);
	}

	/**
	 * Loads a configuration and merges its levels to build the configuration.</br>
	 * The final configuration will be result of the module configuration, but with the application level overriding
	 * the options in the module level and also the configuration mode level overriding the options in the application level.<br>
	 * The considered configurable levels are:</p>
	 * <ul>
	 * <li>module/application configuration:
	 * <ul>
	 * <li>application configuration
	 * <li>it is the first configuration that is loaded based on the specified name
	 * <li>in each module and application separate, but name usually is the same for all modules and application because the framework
	 * will merge the loaded configuration taking the value that is most specific to the configuration mode level
	 * <li>loaded with the custom loader, from the classpath or from the res/raw folder</li>
	 * </ul>
	 * <li>configuration mode configuration:
	 * <ul>
	 * <li>read from the subsection named by the key of the current configuration mode</li>
	 * <li>overrides all options in the child levels. </li>
	 * </ul>
	 * </ul>
	 * </p>
	 * <p>
	 * The final configuration will be resolved before it is cached and must not be manually resolved otherwise. Not doing this will result in not being
	 * able to resolve the environment variables
	 * </p>
	 * @param configName name of the configuration to load
	 * @return the final Typesafe configuration available
	 */
    public synchronized static Config load(String configName) {
		if (!cachedConfigs.containsKey(configName)) {
		    Config moduleConfigurationPartial = loadConfigModule(configName);
			if (moduleConfigurationPartial == null) {
				throw new ConfigurationException("Configuration file '" + configName + "' not found in classpath or the res/raw folder");
			}
			// based on the current configuration mode, merge the mode-specific section of the configuration
			moduleConfigurationPartial = loadModeConfig(moduleConfigurationPartial);

			// import configurations from lower level modules and if any configuration properties clashes, give precedence to the current configuration
			List<String> moduleNames = null;
			if(moduleConfigurationPartial.hasPath("modules")){
                moduleNames = moduleConfigurationPartial.getStringList("modules");
			}
			Config childConfigurations = null;
			if((moduleNames!=null)&&(!moduleNames.isEmpty())){
                childConfigurations = loadAllModuleConfigs(Lists.reverse(moduleNames));
			}

			// all non-app modules are parents; all modules that have currently being traversed are children. So app
			// level has precedence to override values; then modules are being sorted in the order they appear in the
			// app config file with most nested dependencies at the bottom of the tree and then if child does not have
			// value for given property, it falls down to parent and then to parents parent etc. until root config level is reached
			Config resolved = (childConfigurations != null ? moduleConfigurationPartial.withFallback(childConfigurations) : moduleConfigurationPartial)
					.resolve();
			cachedConfigs.put(configName, resolved);
		}

		return cachedConfigs.get(configName);
    }

    /**
     * To merge partial configuration sections from root config (depending on current configuration mode).
     * Precedence is given to mode-specific properties.
     *
     * @param moduleConfigurationPartial configuration to merge the mode section of
     * @return the merged configuration, or the given one if it has no section for the current mode
     */
    private static Config loadModeConfig(Config moduleConfigurationPartial) {
        Config applicationConfig;
        String key = readConfigurationMode().getKey();
        if (!StringUtils.isEmpty(key) && moduleConfigurationPartial.hasPath(key)) {
            applicationConfig = moduleConfigurationPartial.getConfig(key).withFallback(moduleConfigurationPartial);
        } else {
            applicationConfig = moduleConfigurationPartial;
        }
        return applicationConfig;
    }

	/**
	 * Loads all specified module configurations. Assumes that there won't be any duplicates in given set of module names
	 */
	private static Config loadAllModuleConfigs(List<String> moduleNames) {
		Config result = null;
		if(moduleNames!=null&&moduleNames.size()>0) {
			for (String moduleName : moduleNames) {
				Config moduleConf = load(moduleName);
				result = result == null ? moduleConf : result.withFallback(moduleConf);
			}
		}
		return result;
	}

	/**
	 * Load single module configuration - first with the custom config loader, if missing from the classpath,
     * and if still missing from the res/raw folder
	 * @param configName name of module that is also name of module conf file (except extension)
	 * @return loaded single module config or null if no loader found it
	 */
	private static Config loadConfigModule(String configName) {

        Config config = loadConfigResourceWithLoader(customConfigLoader, configName);
        if (config == null) {
            config = loadConfigResourceWithLoader(classpathConfigLoader, configName);
        }
        if (config == null) {
            config = loadConfigResourceWithLoader(rawConfigLoader, configName);
        }
        return config;
	}

    private static Config loadConfigResourceWithLoader(ConfigLoader configLoader, String configName) {
        if (configLoader == null) {
            return null;
        }
        try {
            Config config = configLoader.loadConfigFromResource(configName);
            if (config != null) {
                logger.debug("Configuration for module " + configName + " loaded with configLoader " + configLoader.name());
            } else {
                logger.debug("Cannot load config module " + configName + " with configLoader " + configLoader.name());
            }
            return config;
        } catch (RuntimeException rt) {
            logger.debug("Cannot load config module " + configName + " with configLoader " + configLoader.name(), rt);
            return null;
        }
    }

    private static ConfigurationMode readConfigurationMode() {
        return configurationModeProvider != null ? configurationModeProvider.readConfigurationMode() : ConfigurationMode.PRODUCTION;
    }

    /**
     * Sets configuration mode to switch between dev/test/staging/production environments.
     * Note that mode will be turned on next application start only - needs restart.
     *
     * @param configurationMode configuration mode
     */
    public static void setConfigurationMode(ConfigurationMode configurationMode) {
        if (configurationModeProvider != null) {
            configurationModeProvider.setConfigurationMode(configurationMode);
        } else {
            logger.warn("No configuration mode provider to store configuration mode {}", configurationMode);
        }
    }

    /**
     * This method will clear the cached configurations
     * in this factory.
     */
    public static void clearCachedConfigurations() {
    	cachedConfigs.clear();
    }

    protected static void setCustomConfigLoader(ConfigLoader configLoader) {
        ConfigurationFactory.customConfigLoader = configLoader;
    }

    public static ConfigurationModeProvider getConfigurationModeProvider() {
        return configurationModeProvider;
    }

    public static void setConfigurationModeProvider(ConfigurationModeProvider configurationModeProvider) {
        ConfigurationFactory.configurationModeProvider = configurationModeProvider;
    }

    public static ConfigLoader getRawConfigLoader() {
        return rawConfigLoader;
    }

    public static void setRawConfigLoader(ConfigLoader rawConfigLoader) {
        ConfigurationFactory.rawConfigLoader = rawConfigLoader;
    }

}
