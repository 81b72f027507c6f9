package com.sun.java.swing.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Left button plus a right button that toggles a popup menu.
 */
public class PopupButton extends JPanel
	implements ActionListener
{
    JButton leftButton;
    JButton rightButton;
    JPopupMenu popup;
    boolean menuVisible = false;

    public PopupButton(JButton button1, JButton button2, JPopupMenu menu)
    {
        leftButton = button1;
	rightButton = button2;
	rightButton.addActionListener(this);
	popup = menu;
	// A press on the arrow leaves an open popup to this button's action, as a combo box's arrow does.
	rightButton.putClientProperty("doNotCancelPopup",
	    new JComboBox().getClientProperty("doNotCancelPopup"));

        setLayout(null);

	this.setLayout(new BorderLayout());

	// Preferred width leaves 20 pixels beyond the left button for the right one.
	this.setPreferredSize(new java.awt.Dimension(leftButton.getPreferredSize().width + 20, leftButton.getPreferredSize().height));
	add(leftButton, BorderLayout.WEST);
	add(rightButton, BorderLayout.CENTER);
    }
    
    public void actionPerformed(ActionEvent ae)
    {
	Object source = ae.getSource();

	// Any action while the menu is marked and still shown hides it, so the right button toggles.
	if (menuVisible && popup.isVisible()) {
	    popup.setVisible(false);
	    menuVisible = false;
	}
	else if (source == rightButton) {
	    // The negative x lines the popup up with the left button's edge, just below it.
	    popup.show(rightButton, -leftButton.getWidth(), leftButton.getY() + leftButton.getHeight());
	    menuVisible = true;
	}
    }
}
