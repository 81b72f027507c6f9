/*
 * Keeps a process-wide map from time zone id to VTimeZone, so lookups by id or by TimeZone return
 * one shared instance per id. An instance is created and registered on first use.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.HashMap;
import java.util.TimeZone;

import sun.util.calendar.ZoneInfo;

/**
 * Registry of VTimeZone instances keyed by their time zone id.
 */

public class VTimeZoneManager
{
	
	private static HashMap vtzRegistry;
	public static final VTimeZone GMTVTimeZone;
	
	static {
		// The map must exist before the GMT entry is looked up, because getVTimeZone reads and
		// fills it.
		vtzRegistry = new HashMap();
		GMTVTimeZone = getVTimeZone("GMT");
	}
	
	private VTimeZoneManager() {
		
	}
	
	public static void registerVTimeZone(VTimeZone vtz) {
		if(vtz==null) return;
		// An id that is already present keeps its first registered instance, and later ones are
		// dropped.
		if(!vtzRegistry.containsKey(vtz.getTZID())) {
			TimeZone tz = ZoneInfo.getTimeZone(vtz.getTZID());
			if(tz==null) vtz = new VTimeZone(tz);
			vtzRegistry.put(vtz.getTZID(), vtz);
			
		}
	}
	
	public static VTimeZone getVTimeZone(String tzid) {
		VTimeZone vtz = (VTimeZone)vtzRegistry.get(tzid);
		if(vtz==null) {
			// TimeZone.getTimeZone falls back to GMT for an unknown id, so such an id yields the
			// GMT entry, which is stored under "GMT".
			TimeZone tz = TimeZone.getTimeZone(tzid);
			if(tz!=null) {
				vtz = new VTimeZone(tz);
				if(vtz!=null)
				registerVTimeZone(vtz);
			}
		}
		return vtz;
	}
	
	public static VTimeZone getVTimeZone(TimeZone tz){
		
		VTimeZone vtz = (VTimeZone)vtzRegistry.get(tz.getID());
		if(vtz!=null) return vtz;
		else vtz = new VTimeZone(tz);
		registerVTimeZone(vtz);
		return vtz;
		
	}
	
	public static VTimeZone getDefaultVTimeZone() {
		return VTimeZoneManager.getVTimeZone(TimeZone.getDefault().getID());
	}
}
