/*
 * Accepts names ending in ".vcf", case-sensitively, and rejects a null name.
 */
package org.pelrarix.groupware.glow.contact.connector.local;

import java.io.File;
import java.io.FilenameFilter;

public class VCardFilenameFilter implements FilenameFilter {
	
	@Override
	public boolean accept(File dir, String name){
		
		return !(name == null) && name.endsWith(".vcf");
	}

}
