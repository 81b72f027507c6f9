/*
 * Extends Application with one main window: init runs the superclass init, builds the frame
 * through the overridable createFrame, keeps it for getFrame and shows it, and closing the window
 * calls exit().
 */
package com.sun.java.swing.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SingleFrameApplication extends Application {
    private JFrame _frame;
    
    protected void init() {
        super.init();
        // Until this line runs, getFrame returns null.
        _frame = createFrame();
        trace("created main frame for the SingleFrameApplication");
        _frame.setVisible(true);
        trace("showed the main frame");
        trace("glow launch succesffully");
    }
    
    protected JFrame createFrame() {
        JFrame frame = new JFrame();
        // Swing neither hides nor disposes the frame on close, so the close is handled only by the
        // exit() call below.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                 exit();
            }
        });
        return frame;
    }
    
    public JFrame getFrame() {
        return _frame;
    }
   
}
