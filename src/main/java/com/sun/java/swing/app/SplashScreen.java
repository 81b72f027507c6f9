/*
 * Shows an undecorated window holding one image, centered on screen, as soon as it is constructed,
 * and lets other threads wait until that image has first been painted. The constructor loads the
 * image before sizing the window, so the image component's preferred size is the image's own size.
 * Each paint of the image component calls imageDisplayed, which sets the started flag and wakes
 * threads blocked in waitForPaint. hide later disposes the owner frame.
 */
package com.sun.java.swing.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

public class SplashScreen {
    /**
     * Holds the most recently constructed splash screen; each constructor call overwrites it.
     */
    static SplashScreen SPLASH_SCREEN;
    private Window _window;
    private boolean _started;

    public SplashScreen(URL splashImageResource) {
        SPLASH_SCREEN = this;

        Window splashWindow = new Window(new Frame());
        ImageComponent imageComponent = new ImageComponent(loadImage(splashWindow, splashImageResource));
        splashWindow.add(imageComponent);
        splashWindow.pack();
        splashWindow.setLocationRelativeTo(null);
	_window = splashWindow; // Set the window before it is made visible
        splashWindow.setVisible(true);
    }

    /**
     * Off the event dispatch thread, blocks until the first paint and then flushes the toolkit's
     * drawing. On that thread it returns at once, since waiting there would stop the paint that
     * ends the wait.
     */
    public void waitForPaint() {
	if (!EventQueue.isDispatchThread()) {
	    synchronized (this) {
		while (!_started) {
		    try {
			wait();
		    } catch (InterruptedException ie) {
		    }
		}
	    }
	    Toolkit.getDefaultToolkit().sync();
	}
    }

    public Window getSplashWindow() {
	return _window;
    }

    /**
     * Disposing the owner frame also disposes the splash window it owns; nulling the field makes
     * later calls do nothing.
     */
    public void hide() {
	if (_window != null) {
	    ((Window)_window.getParent()).dispose();
	    _window = null;
	}
    }

    private Image loadImage(Window comp, URL imageResource) {
        Image splashImage = Toolkit.getDefaultToolkit().createImage(imageResource);
        // Load the required image
        MediaTracker mediaTracker = new MediaTracker(comp);
        mediaTracker.addImage(splashImage, 0);
        try {
            mediaTracker.waitForID(0, 0);
            return splashImage;
        } catch (InterruptedException e) {
            throw new RuntimeException("Unable to load image");
        }
    }

    private class ImageComponent extends Component {
        private Image _image;
        private int _preferredWidth;
        private int _preferredHeight;

        public ImageComponent(Image image) {
            _image = image;
            _preferredWidth = image.getWidth(this);
            _preferredHeight = image.getHeight(this);
        }

        public Dimension getPreferredSize() {
            return new Dimension(_preferredWidth, _preferredHeight);
        }

        public void paint(Graphics g) {
	    g.setColor(getBackground());
	    g.fillRect(0, 0, getWidth(), getHeight());
            // draw the image...
            g.drawImage(_image, 0, 0, this);
	    imageDisplayed();
        }
    }

    synchronized boolean isVisible() {
	return _started;
    }

    void imageDisplayed() {
	// Mark the window as 'up and running' so any threads
	// waiting on it are notified.
	synchronized (this) {
	    if (!_started) {
		_started = true;
		notifyAll();
	    }
	}
    }
}
