/*
 * Accepts file names that end in ".ics" and begin with the prefix given to the constructor, for
 * use when listing a directory.
 */
package org.pelrarix.groupware.glow.calendar.connector.local;

import java.io.File;
import java.io.FilenameFilter;

public class ICSFilenameFilter implements FilenameFilter {
	private String dt;
	public boolean accept(File dir, String name) {
		boolean ret = name != null && name.endsWith(".ics") && name.startsWith(dt);		
		return ret;
	}
	public ICSFilenameFilter(String dtName) {
		this.dt = dtName;
	}
}
