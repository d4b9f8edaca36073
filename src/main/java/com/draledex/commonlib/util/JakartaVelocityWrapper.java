/*
 * Renders Velocity templates to a file or a string, keeping one initialised engine per template
 * directory and caching mode. The static factories look the path up in their own table and build a
 * wrapper only when it is missing. The render methods copy the caller's map into a fresh context,
 * load the named template in the given encoding and merge it.
 */
package com.draledex.commonlib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class JakartaVelocityWrapper {
	/**
	 * Keyed by template path; the same path requested in both modes gets two separate wrappers,
	 * each with its own engine.
	 */
	private static Hashtable nonCachedWrappers = new Hashtable();
	private static Hashtable cachedWrappers = new Hashtable();
	private final VelocityEngine engine = new VelocityEngine();

	// ///////////////////////////////////////////////////////////////////////////
	// constructor
	// ///////////////////////////////////////////////////////////////////////////
	private JakartaVelocityWrapper(String p_templatePath, boolean p_cached,
			long p_modificationCheckInterval) {
		Properties props = new Properties();

		props.put("file.resource.loader.path", p_templatePath);
		props.put("file.resource.loader.cache", p_cached ? "true" : "false");
		props.put("file.resource.loader.modificationCheckInterval", new StringBuffer()
				.append(p_modificationCheckInterval).toString());

		engine.init(props);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// helpers
	// ///////////////////////////////////////////////////////////////////////////
	public static JakartaVelocityWrapper getVelocityWrapperForCachedTemplate(
			String p_templatePath) {
		JakartaVelocityWrapper l_jvw = null;

		l_jvw = (JakartaVelocityWrapper) cachedWrappers.get(p_templatePath);
		if (l_jvw == null) {
			// Cached mode turns template caching on with 3600 as the modification check interval;
			// the non-cached factory passes false and 0.
			l_jvw = new JakartaVelocityWrapper(p_templatePath, true, 3600);
			cachedWrappers.put(p_templatePath, l_jvw);
		}

		return l_jvw;
	}

	public static JakartaVelocityWrapper getVelocityWrapperForNonCachedTemplate(
			String p_templatePath) {
		JakartaVelocityWrapper l_jvw = null;

		l_jvw = (JakartaVelocityWrapper) nonCachedWrappers.get(p_templatePath);
		if (l_jvw == null) {
			l_jvw = new JakartaVelocityWrapper(p_templatePath, false, 0);
			nonCachedWrappers.put(p_templatePath, l_jvw);
		}

		return l_jvw;
	}

	public void toFile(String p_templaeName, String p_encoding,
			Map p_templateModel, String p_filePath) {
		VelocityContext context = new VelocityContext();

		// Keys must be Strings; any other key type fails the cast below with a ClassCastException.
		Object[] keys = p_templateModel.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];
			Object val = p_templateModel.get(key);
			context.put((String) key, val);
		}

		Template template = engine.getTemplate(p_templaeName, p_encoding);

		try {
			Writer w = null;
			try {
				// FileWriter writes with the platform default charset; p_encoding only governs how
				// the template file is read.
				w = new FileWriter(new File(p_filePath));
				template.merge(context, w);
				w.flush();
			} finally {
				if (w != null)
					w.close();
			}
		} catch (IOException e) {
			// The explicit type argument lets the IOException escape undeclared, still as a
			// checked exception.
			throw JakartaVelocityWrapper.<RuntimeException>sneakyThrow(e);
		}
	}

	public String toString(String p_templaeName, String p_encoding,
			Map p_templateModel) {
		VelocityContext context = new VelocityContext();

		Object[] keys = p_templateModel.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];
			Object val = p_templateModel.get(key);
			context.put((String) key, val);
		}

		Template template = engine.getTemplate(p_templaeName, p_encoding);

		try {
			StringWriter w = null;
			try {
				w = new StringWriter();
				template.merge(context, w);
				w.flush();
				return w.toString();
			} finally {
				w.close();
			}
		} catch (IOException e) {
			throw JakartaVelocityWrapper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * 검사 예외를 선언 없이 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable p_thrown) throws T {
		// The cast is erased at runtime, so the exception is thrown unchanged; the return type
		// only lets callers write throw in front of the call.
		throw (T) p_thrown;
	}
}
