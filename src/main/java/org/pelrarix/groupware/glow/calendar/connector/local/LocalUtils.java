package org.pelrarix.groupware.glow.calendar.connector.local;

import java.io.File;

import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * Helpers for the local calendar files.
 */
public class LocalUtils {

	private LocalUtils() {
	}

	/**
	 * Gives the one form of a calendar id used as key and folder path: "\" becomes "/", a
	 * trailing "/" is dropped and a leading "/" is added, so "work", "/work" and "/work/" are all
	 * "/work". Ids holding "://" (server URLs of a cached account) get no leading "/". Applying it
	 * again changes nothing. Null stays null.
	 */
	public static String getLocalCid(String cid) {
		if (cid == null) {
			return null;
		}
		String result = cid.replace('\\', '/');
		while (result.length() > 1 && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		if (!result.startsWith("/") && result.indexOf("://") < 0) {
			result = "/" + result;
		}
		return result;
	}

	/**
	 * Creates the local calendar folder, and the session's own folder, when they are missing.
	 */
	public static void ensureGlowDir(LocalCalendarSettings settings) throws ServiceException {
		String[] dirs = { settings.getLocalCalendarDir(), settings.getSessionDir() };
		for (String name : dirs) {
			File dir = new File(name);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new ServiceException("Cannot create " + dir.getAbsolutePath(), ServiceException.OPERATION_FAILED);
			}
		}
	}

	/**
	 * Deletes dir with everything in it. Returns whether it is gone.
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child);
				}
				else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}
}
