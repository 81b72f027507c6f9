/*
 * Draws a one-line legend for the four free/busy states, each label followed by a 50 px swatch in
 * the same colors the column header uses.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

public class FreeBusyLabel  extends JComponent
{
	private Color _busyColor;
	private Color _freeColor;
	private Color _unknowColor;
	private Color _tentativeColor;
	private Color _textColor;
	private Font  _font;
		
	/**
	 * Default preferred width and swatch height; getPreferredSize adds 6 px of height.
	 */
	private int	_width = 450;
	private int	_height = 20;

	public FreeBusyLabel() {
		_busyColor = new Color(255, 0, 0);
		_freeColor = new Color(255, 255, 255);
		_unknowColor =  new Color(128, 128, 128);
		_tentativeColor = new Color(255, 255, 0);
		_textColor = new Color(0, 0, 255);

	}

	void setWidth(int width) {
		_width = width;
	}
	
	void setHeight(int height) {
		_height = height;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(_width, _height + 6);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
		int height = (int)getSize().getHeight();
		int x = 10;

		if (_font != null) {
			g.setFont(_font);
		}
		_font = g.getFont();
		FontMetrics fm =  g.getFontMetrics( g.getFont() );
		int textHeight = fm.getHeight();
		// Labels share the baseline y + textHeight - gap. Each label's x is moved by its text
		// allowance of 40, 70 or 90 px to reach its swatch, then 60 px past the swatch start to
		// reach the next label.
		int gap = _height - textHeight;
		int y = (height  -textHeight)/2;
		
		g.setColor(_textColor);
		g.drawString("BUSY:", x, y + textHeight - gap);
		
		x += 40;
		g.setColor(_busyColor);
		g.fillRect( x, y, 50, _height);

		x += 60;
		g.setColor(_textColor);
		g.drawString("FREE:", x, y + textHeight - gap);
		x += 40;
		g.setColor(_freeColor);
		g.fillRect( x, y, 50, _height);

		x += 60;
		g.setColor(_textColor);
		g.drawString("TENTATIVE:", x, y + textHeight - gap);
		x += 70;
		g.setColor(_tentativeColor);
		g.fillRect( x, y, 50, _height);

		x += 60;
		g.setColor(_textColor);
		g.drawString("UNAVAILABLE:", x, y + textHeight - gap);
		x += 90;
		g.setColor(_unknowColor);
		g.fillRect( x, y, 50, _height);x += 60;

	}
}
