package com.sun.java.swing.app;

import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.PaintEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.pelrarix.groupware.glow.application.Glow;

/**
 * Base class of applications.
 *
 */
public class Application extends Module implements
                                        Thread.UncaughtExceptionHandler {

    /**
     * The most recently constructed Application. It is null until one is constructed.
     */
    private static Application APPLICATION;

    public static Application getInstance() {
        return APPLICATION;
    }

    /**
     * Task types run by Handler.
     */
    private static final int RUN_DID_INIT = 0;
    private static final int RUN_START0 = 1;
    private static final int RUN_WAIT_EVENTS = 2;

    /**
     * Modules making up this Application.
     */
    private List<Module> _modules;
    /**
     * Throwable passed to uncaughtException.
     */
    private Throwable _throwable = null;

    public Application() {

        // Published first, so code run later in construction, including error reporting, reaches
        // this object through getInstance.
        APPLICATION = this;

        //We allow developers to disable this mechanism
        //to aid in debugging.
        if (System.getProperty("nohandler") == null) {
            // Setting the "nohandler" system property to any value leaves the JVM's default
            // handler in place.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        _modules = new ArrayList<Module>();

        //Initialize the defaults
        loadDefaults();
    }

    /**
     * Initialization is not done in constructor; enabling
     * a window to be created and displayed.
     */
    protected void init() {
    }

    /**
     * Application is never activated nor deactivated; invoking
     * either method throws.
     */
    protected void activate() {
        throw new RuntimeException("Application.activate should not be invoked");
    }

    protected void deactivate() {
        throw new RuntimeException("Application.deactivate should not be " +
                                   "invoked");
    }

    /*
     * Starts the application. When not called on the event dispatch thread
     * the start is posted to the AWT event queue and this returns immediately.
     * Subclasses should overide init to setup.
     */
    public void start() {
        // Get the splash screen
        SplashScreen splash = SplashScreen.SPLASH_SCREEN;
        if (splash != null) {
            // Runs on the calling thread, before any hand-off to the event dispatch thread.
            splash.waitForPaint();
        }
        if (! EventQueue.isDispatchThread()) {
            // Off the dispatch thread, init runs later on that thread, and start returns before
            // init has run.
            SwingUtilities.invokeLater(new Handler(RUN_START0, splash));
        }
        else {
            start0(splash);
        }
    }

    private void start0(SplashScreen splash) {

        // Initialize the application
        init();

        //Hide the splash screen
        if (splash != null) {
            splash.hide();
            // Clearing the static reference keeps a later start from waiting on or hiding this
            // splash again.
            SplashScreen.SPLASH_SCREEN = null;
        }

        // Wait on another thread for the event queue to drain, then
        // didInit is run on the event dispatch thread.
        new Thread(new Handler(RUN_WAIT_EVENTS)).start();
    }

    /**
     * Subclasses may choose to override this method with code to be executed
     * in the context of the Event Dispatch Thread after all initialization,
     * including top-level windows becoming visible, has been done.
     */
    protected void didInit() {
    }

    /**
     * Configures component c for <code>name</code> using the defaults of
     * the application and of its modules.
     */
    void setName(javax.swing.JComponent c, String name, boolean updateUI) {
        // Module defaults are applied after the application's own, in the order the modules were
        // added.
        setName(c, name, getDefaults(), updateUI);
        Iterator iterator = _modules.iterator();
        while (iterator.hasNext()) {
            Module module = (Module)iterator.next();
            setName(c, name, module.getDefaults(), updateUI);
        }
    }

    /**
     * Configures c for name from defaults, first updating its UI if
     * requested and defaults has a custom UI for it.
     */
    private void setName(javax.swing.JComponent c, String name,
                         Defaults defaults, boolean updateUI) {
        if (defaults != null) {
            // updateUI runs before configure, so configure acts on the component with its new UI
            // installed.
            if (updateUI && defaults.hasCustomUIFor(c)) {
                c.updateUI();
            }
            defaults.configure(c, name);
        }
    }

    /**
     * Adds module to this application.
     */
    public void addModule(Module module) {
        if (module == null) {
            throw new NullPointerException("Module must be non-null");
        }
        _modules.add(module);
    }

    /**
     * Removes the specified module.
     */
    public void removeModule(Module module) {
        if (module == null) {
            throw new NullPointerException("Module must be non-null");
        }
        // Removing a module that was never added does nothing.
        _modules.remove(module);
    }

    /**
     * Invokes updateUI on the modules that make up
     * the Application, and the top-level windows.
     */
    public void updateUI() {
        super.updateUI();

        Iterator iterator = _modules.iterator();
        while (iterator.hasNext()) {
            Module module = (Module)iterator.next();
            module.updateUI();
        }
        updateTopLevelUIs();
    }

    /**
     * Updates the top level windows.
     */
    protected void updateTopLevelUIs() {
        // Then update any outstanding top level windows.
    	Frame[] frames = Frame.getFrames();
    	int frameCount = frames.length;

    	for (int i = 0; i < frameCount; i++) {
            // Frame.getFrames returns only frames. Other windows are reached through their owners
            // in updateWindowUI.
            Window frame = (Window)frames[i];

            updateWindowUI(frame);
    	}
    }

    /**
     * Updates the component tree starting from window,
     * then invokes this method recursively for all owned
     * windows of window.
     */
    private void updateWindowUI(Window window) {
        Utilities.updateComponentTreeUI(window);

        Window[] ownedWins = window.getOwnedWindows();
        for (int i = 0; i < ownedWins.length; i++) {
            updateWindowUI(ownedWins[i]);
        }
    }

    /**
     * Subclasses should override this method to supply concrete Defaults
     */
    protected Defaults createDefaults() {
        try{
            // Looks up defaults for the concrete subclass's package. A parse error is reported
            // through uncaughtException.
            return new DefaultsLoader().load(getClass().getPackage().getName());
        }
        catch(ParseException pe){
            uncaughtException(pe);
            return null;
        }
    }

    /**
     * Forces the application to exit, this should only be called
     * when it is essential that the VM exit.
     */
    public void exit() {
        System.exit(0);
    }

    public void uncaughtException(Throwable throwable) {
        this.uncaughtException(Thread.currentThread(), throwable);
    }

    public void uncaughtException(Thread thread, final Throwable throwable) {
        synchronized(this) {
            // A second report, including one raised while handling the first, prints the first
            // throwable and exits with status 1 instead of showing another dialog.
            if(_throwable != null) {
                // If we already got called then just exit out...
                _throwable.printStackTrace();
                System.exit(1);
            } else {
                // Mark that the uncaughtException method has already been called.
              _throwable = throwable;
            }
            try {
                // On the dispatch thread the dialog is shown here. From any other thread the same
                // teardown is posted to the dispatch thread, and this call returns without
                // exiting.
                if(SwingUtilities.isEventDispatchThread()) {
                    Frame[] frames = Frame.getFrames();
                    int frameCount = frames.length;
                    for (int i = 0; i < frameCount; i++) {
                        Window frame = (Window)frames[i];
                        // All frames are disposed before the error dialog is shown.
                        frame.dispose();
                    }
                    if (Glow.getSIAgent() != null) {Glow.getSIAgent().SIAgentStop();}
                    UnhandledExceptionController uec =
                      new UnhandledExceptionController(throwable);
                    uec.setVisible(true);
                    System.exit(1);
                } else {
                    SwingUtilities.invokeLater( new Runnable() {
                      public void run() {
                        Frame[] frames = Frame.getFrames();
                        int frameCount = frames.length;
                        for (int i = 0; i < frameCount; i++) {
                            Window frame = (Window)frames[i];
                            frame.dispose();
                        }
                        try {
                            if (Glow.getSIAgent() != null) {Glow.getSIAgent().SIAgentStop();}
                        } catch (Exception e) {}
                        UnhandledExceptionController uec =
                          new UnhandledExceptionController(throwable);
                        uec.setVisible(true);
                        System.exit(1);
                      }
                    } );
                }
            } catch (Exception ex) {
                // If teardown itself fails, the stack trace is printed and the VM exits with
                // status 1.
                throwable.printStackTrace();
                System.exit(1);
            }
        }
    }


    /**
     * Posts paint events to the event queue, blocking until each is
     * dispatched, until the queue is found empty; then didInit is
     * scheduled on the event dispatch thread.
     */
    private void waitForEmptyEventQ() {
        boolean qEmpty = false;
        // create a bogus component
        JPanel bogusComponent = new JPanel();
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // One empty peek can be coincidental. The loop repeats until an event finds the queue
        // empty at the moment it is dispatched.
        do {
            NotifyingPaintEvent e = new NotifyingPaintEvent(bogusComponent);
            // As an ActiveEvent, the event runs its own dispatch method on the dispatch thread.
            // The throwaway panel serves only as its source.
            q.postEvent(e);
            synchronized (e) {
                while (!e.isDispatched()) {
                    try {
                        // Interrupts are swallowed and the wait resumes, so this ends only once
                        // the event has been dispatched.
                        e.wait();
                    } catch (InterruptedException ie) {
                        // empty
                    }
                }
                // At this point, the event has been dispatched.
                // The fact the q is empty could be coincidental -
                // make sure by posting another event and repeating
                // this until the q is empty after an event.
                qEmpty = e.qEmpty();
            }
        } while (!qEmpty);
        // didInit runs once, on the dispatch thread, after the queue was seen drained.
        SwingUtilities.invokeLater(new Handler(RUN_DID_INIT));
    }


    private class Handler implements Runnable {
        private int _type;
        private Object[] _args;

        /**
         * Only RUN_START0 reads an argument: the splash screen, which may be null.
         */
        Handler(int type, Object... args) {
            _type = type;
            _args = args;
        }

        public void run() {
            switch (_type) {
            case RUN_DID_INIT:
                didInit();
                break;
            case RUN_START0:
                start0((SplashScreen)_args[0]);
                break;
            case RUN_WAIT_EVENTS:
                waitForEmptyEventQ();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Special paint event used by waitForEmptyEventQ.
     */
    private class NotifyingPaintEvent extends PaintEvent
                                      implements ActiveEvent {
        private boolean _dispatched = false;
        private boolean _qEmpty;

        NotifyingPaintEvent(Component x) {
            super(x, PaintEvent.UPDATE, null);
        }

        public synchronized boolean isDispatched() {
            return _dispatched;
        }

        /*
         * returns true if the event queue was empty when this
         * event was dispatched.
         */
        public synchronized boolean qEmpty() {
            return _qEmpty;
        }

        /**
         * Called when this event has reached the head of the queue.
         */
        public void dispatch() {
            EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Written before _dispatched is set under the lock, so the waiting thread sees this
            // value once it observes _dispatched.
            _qEmpty = (q.peekEvent() == null);
            synchronized (this) {
                _dispatched = true;
                notifyAll();
            }
        }
    }
}
