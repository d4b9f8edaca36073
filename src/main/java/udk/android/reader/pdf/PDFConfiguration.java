/*
 * Per-document settings stored in a file named configuration under the document's meta directory.
 * If the file cannot be opened, configFile stays null; getters then return the given default, and
 * failures in updating or committing are only logged. Updates are committed as UTF-8 by
 * commitSettings, and updateSettingDirectly does both steps together.
 */
package udk.android.reader.pdf;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.ConfigureFileManager;
import udk.android.util.LogUtil;

public class PDFConfiguration {

	private ConfigureFileManager configFile;

	PDFConfiguration(InitializeEnvironment env, String fileIdentifier) {
		String configPath = LibConfiguration.metaDirPathForContent(env, fileIdentifier)
				+ "/configuration";
		try {
			// Any Throwable is caught here, including Errors, so construction always succeeds and
			// the object falls back to defaults.
			this.configFile = new ConfigureFileManager(configPath, true);
		} catch (Throwable e) {
			LogUtil.e("## INITIALIZE PDF CONFIGURATION : FAILURE", e);
		}
	}

	public void commitSettings() {
		try {
			this.configFile.commit("UTF-8");
		} catch (Throwable e) {
			LogUtil.e("## COMMIT PDF CONFIGURATION : FAILURE", e);
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		if (this.configFile == null) {
			return defaultValue;
		}
		return this.configFile.getBoolean(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		if (this.configFile == null) {
			return defaultValue;
		}
		return this.configFile.getFloat(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		if (this.configFile == null) {
			return defaultValue;
		}
		return this.configFile.getInt(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		if (this.configFile == null) {
			return defaultValue;
		}
		return this.configFile.getString(key, defaultValue);
	}

	public void updateSetting(String key, Object value) {
		try {
			this.configFile.update(key, value);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public void updateSettingDirectly(String key, Object value) {
		this.updateSetting(key, value);
		this.commitSettings();
	}
}
