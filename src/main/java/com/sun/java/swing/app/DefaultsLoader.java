package com.sun.java.swing.app;

import java.awt.Color;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * DefaultsLoader loads and installs the UIDefaults from
 * a Defaults class or a properties resource named as follows:
 * <pre>
 * PackageName[.LFID].Defaults
 * </pre>
 */
public class DefaultsLoader {

	/**
	 * Type used to convert a default's string value. Keys with no registered type stay plain
	 * strings.
	 */
	public static enum DefaultType
	{
		STRING,
		INT,
		COLOR,
		BORDER,
		ICON
	}

	public static Object fromString(DefaultType type,String value) throws ParseException
	{
		Object result = null;

		switch(type)
		{
		case STRING:
			result = value;
			break;
		case INT:
			// Non-integer text throws NumberFormatException, which is not a ParseException.
			result = Integer.parseInt(value);
			break;
		case COLOR:
			// Expects "R,G,B" or "R,G,B,A", with each part from 0 to 255. For example "255,0,0" is
			// red and "0,0,255,128" is half-transparent blue. Any other part count gives null. A
			// space around a number makes parseInt throw.
			String colors[] = value.split(",");

			if(colors.length == 3)
				result = new Color(	Integer.parseInt(colors[0]),
						                    		Integer.parseInt(colors[1]),
						                    		Integer.parseInt(colors[2]));
			else if(colors.length == 4)
				result = new Color(	Integer.parseInt(colors[0]),
						                    		Integer.parseInt(colors[1]),
						                    		Integer.parseInt(colors[2]),
						                    		Integer.parseInt(colors[3]));
			break;
		case BORDER:
			try
			{
				// The value is a class name with a public no-argument constructor. A missing or
				// uninstantiable class gives null. A class that is not a Border throws
				// ClassCastException.
				Class klass = Class.forName(value);
				result = (Border)klass.newInstance();
			}
			catch(ClassNotFoundException ex)
			{
				result = null;
			}
			catch(InstantiationException ex)
			{
				result = null;
			}
			catch(IllegalAccessException ex)
			{
				result = null;
			}
			break;
		case ICON:
			// The value is tried first as a classpath resource from the root, then as a file path.
			// If neither exists or the image can't be read, the result is null.
			InputStream stream =
		    	DefaultsLoader.class.getResourceAsStream("/"+value);

			if(stream == null)
			{
				try
				{
					stream = new FileInputStream(value);
				}
				catch(FileNotFoundException ex)
				{
					stream = null;
				}
			}


		    if (stream != null) {
		        try {
		            Image image = ImageIO.read(stream);
		            result = image != null ? new ImageIcon(image) : null;
		        } catch (IOException ex) {
		            result = null;
		        }
		    }

			break;
		}
		return result;
	}

    /**
     * The table mapping the default name to its type
     */
    private Map<String,DefaultType> typeMap;

    /**
     * Registers a type for a default
     */
    public void register(String defaultName,DefaultType type)
    {
    	// Created on first register. Before that, every value loads as a plain string.
    	if(typeMap == null)
    		typeMap = new Hashtable<String, DefaultType>();
    	typeMap.put(defaultName,type);
    }

    /**
     * Loads the properties contained in the resource bundle
     * for the default look and feel of this application.
     */
    public Defaults load(String appPackage) throws ParseException
	{
    	return load(appPackage,null);
	}

    /**
     * Loads the properties contained in the resource bundle
     * for the default look and feel of this application. And
     * the properties contained in the file Defaults.properties
     * in the directory userPath
     */
	public Defaults load(String appPackage,String userPath) throws ParseException
	{
        Defaults defaults = null;
        String resName = null;

        boolean loaded = false;
        try {
        	// Tries, in order: class pkg.LFID.Defaults, its .properties resource, class
        	// pkg.Defaults, then that .properties resource. For example, package "app" under look
        	// and feel ID "Metal" tries app.Metal.Defaults first.
        	resName = appPackage + "." + UIManager.getLookAndFeel().getID() + ".Defaults";
            Class klass = Class.forName(resName);
            defaults = (Defaults)klass.newInstance();
        }
        catch(ClassNotFoundException ex) {
            defaults = null;
        }
        catch(InstantiationException ex) {
            defaults = null;
        }
        catch(IllegalAccessException ex) {
            defaults = null;
        }
        if(defaults != null) {
            // A class's map is merged into the UIManager defaults without type conversion.
            UIManager.getDefaults().putAll(defaults.getDefaults());
            loaded = true;
        }
        else {
            // The leading '/' makes Class.getResourceAsStream resolve this name from the
            // classpath root.
            resName = "/" + resName.replace('.', '/') + ".properties";
            InputStream stream = getClass().getResourceAsStream(resName);

            if (stream != null) {
                try {
                    loadFromStream(stream);
                    // An IOException while reading leaves loaded false, so the package-level
                    // defaults are tried next. A ParseException propagates.
                    loaded = true;
                }
                catch(IOException ex) {
                    // Should standard error out here.
                }
            }
        }

        if (!loaded) {
            try {
            	resName = appPackage + ".Defaults";
                Class klass = Class.forName(resName);
                defaults = (Defaults)klass.newInstance();
            }
            catch(ClassNotFoundException ex) {
                defaults = null;
            }
            catch(InstantiationException ex) {
                defaults = null;
            }
            catch(IllegalAccessException ex) {
                defaults = null;
            }
            if(defaults != null) {
                UIManager.getDefaults().putAll(defaults.getDefaults());
            }
            else {
                resName = "/" + resName.replace('.', '/') + ".properties";
                InputStream stream = getClass().getResourceAsStream(resName);

                if (stream != null) {
                    try {
                        loadFromStream(stream);
                    }
                    catch(IOException ex) {
                        // Should standard error out here.
                    }
                }
            }
        }

        // The user file is optional and loads last, so its entries replace same-named keys loaded
        // above.
        if(userPath != null)
        {
        	resName = userPath + "/Defaults.properties";
        	InputStream stream = null;

        	try {
				stream = new FileInputStream(resName);
			} catch (FileNotFoundException e) {
				stream = null;
			}

			if(stream != null)
			{
				 try {
                     loadFromStream(stream);
                 }
                 catch(IOException ex) {
                     // Should standard error out here.
                 }
			}
        }

        // Non-null only when a Defaults class was instantiated. It is null when properties files
        // were used or nothing was found.
        return defaults;
	}

    private void loadFromStream(InputStream stream)
	throws IOException, ParseException
	{
        UIDefaults uidefaults = UIManager.getDefaults();
        Properties properties = new Properties();
        properties.load(stream);

        for(Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            Object value = properties.getProperty(key);
            // No types are known until register has been called
            DefaultType type = typeMap != null ? typeMap.get(key) : null;

            if(type != null)
            {
            	value = DefaultsLoader.fromString(type,(String)value);
            }

            // Overwrites any value already in the UIManager defaults under this key.
            uidefaults.put(key, value);
        }
	}
}
