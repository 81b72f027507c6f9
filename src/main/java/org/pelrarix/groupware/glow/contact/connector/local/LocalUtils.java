package org.pelrarix.groupware.glow.contact.connector.local;

import java.io.File;
import java.util.UUID;

import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * Helpers for the local contact files.
 */
public class LocalUtils {

	private LocalUtils() {
	}

	/**
	 * Returns a new unique contact id.
	 */
	public static String generateContactID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Creates the local contact folder when it is missing.
	 */
	public static void ensureGlowDir(LocalContactSettings settings) throws ServiceException {
		File dir = new File(settings.getLocalContactDir());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new ServiceException("Cannot create " + dir.getAbsolutePath(), ServiceException.OPERATION_FAILED);
		}
	}

	/**
	 * Deletes dir with everything in it, as the calendar's local files are. Returns whether it is
	 * gone.
	 */
	public static boolean deleteDir(File dir) {
		return org.pelrarix.groupware.glow.calendar.connector.local.LocalUtils.deleteDir(dir);
	}
}
