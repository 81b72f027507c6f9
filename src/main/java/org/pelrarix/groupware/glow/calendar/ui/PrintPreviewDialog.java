/*
 * Shows a modal print preview of page 0 of a Pageable. An inner component scales its Graphics by a
 * zoom factor, paints a white bordered sheet of the page's size and lets the page's Printable draw
 * onto it. The toolbar's zoom buttons change the factor by a fixed step, which resizes the
 * component so the scroll pane updates, and then repaint it. The close button disposes the dialog.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * This file contains the implementation of the print preview dialog of the application.
 */
public class PrintPreviewDialog extends JDialog {
	/**
	 * This step is added or subtracted on each click, so a zoom of 1.0 becomes 1.1 after zooming
	 * in.
	 */
	private static final double ZOOM_STEP= 0.1;
	private Preview _preview;
	
	/**
	 * Constructs a modal dialog for the print preview. The preview is displayed
	 * at a specified zoom factor and shows the first page of a given pageable.
	 */
	public PrintPreviewDialog(String title, JFrame owner, Pageable pageable, double zoom) {
		super(owner, title, true);
		_preview= new Preview(pageable, zoom);
		_initUI();
	}

	/**
	 * Initialize the UI: the preview in a scroll pane and a toolbar with the
	 * zoom and close buttons.
	 */
	private void _initUI() {
	    Module module = CalendarController.getCalendarController();
		JScrollPane scrollPane= new JScrollPane(_preview);
		getContentPane().setLayout(new BorderLayout());

		JPanel panel= new JPanel(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JToolBar toolbar= new JToolBar();
		JButton zoomIn= new JButton();
		zoomIn.setIcon(UIManager.getIcon("printpreview.zoomin.image"));
		zoomIn.setToolTipText(module.getResourceAsString("printpreview.zoomin"));
		zoomIn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_preview.changeZoom(ZOOM_STEP);
				_preview.repaint();
			}
		});
		JButton zoomOut= new JButton();
		zoomOut.setIcon(UIManager.getIcon("printpreview.zoomout.image"));
		zoomOut.setToolTipText(module.getResourceAsString("printpreview.zoomout"));
		zoomOut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			    _preview.changeZoom(-ZOOM_STEP);
				_preview.repaint();
			}
		});
		
		JButton close= new JButton(module.getResourceAsString("printpreview.close"));		
		close.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		
		toolbar.add(zoomOut);
		toolbar.add(zoomIn);
		toolbar.add(new JToolBar.Separator());
		toolbar.add(close);
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.NORTH);
		
		getContentPane().add(panel, BorderLayout.CENTER);
	}
	
	private class Preview extends JComponent{
		
		private Pageable _pageable;
		private int _index= 0;
		private double _zoom= 0;
		static private final int DEFAULT_PREVIEW_SIZE= 300;
		static private final double MINIMUM_ZOOM_FACTOR= 0.1;
		
		public Preview(Pageable pageable, double zoom){
			_pageable= pageable;
			_pageable.getPageFormat(_index);
			_zoom= zoom;
			resize();
		}
		
		protected void paintPaper(Graphics g, PageFormat format) {
			g.setColor(Color.white);
			g.fillRect(0, 0, (int)format.getWidth(), (int)format.getHeight());
			g.setColor(Color.black);
			g.drawRect(0, 0, (int)format.getWidth() - 1, (int)format.getHeight() - 1);
		}	
		
		public void paint(Graphics g){
			Graphics2D g2d= (Graphics2D)g;
			// Scaling comes first, so both the paper and the Printable's drawing use page units
			// and are zoomed together.
			g2d.scale(_zoom, _zoom);
		
			// If the page lookup or the printing throws either caught exception, painting of the
			// page stops and nothing is reported.
			try{
				PageFormat format= _pageable.getPageFormat(_index);
				Printable printable= _pageable.getPrintable(_index);
				paintPaper(g, format);	
				printable.print(g, format, 0);
			}	
			catch(PrinterException e){
			}
			catch(IndexOutOfBoundsException e){
			}			
		}
		
		public void changeZoom(double zoom){
			// The sum is clamped at 0.1. For example, 0.15 minus 0.1 gives about 0.05, so the zoom
			// becomes 0.1.
			_zoom= Math.max(MINIMUM_ZOOM_FACTOR, _zoom+zoom);
			resize();
		}
		/**
		 * Determines the size of the scrollpane view in the preview dialog from
		 * the page size and the zoom factor.
		 */
		public void resize(){
			PageFormat format= _pageable.getPageFormat(_index);
			// The square side is the larger zoomed page edge. A 600 by 800 page at zoom 0.5 gives
			// 400 by 400.
			int size= (int)Math.max(format.getWidth()*_zoom, format.getHeight()*_zoom);

			setPreferredSize(new Dimension(size, size));
			// Revalidating makes the scroll pane lay out again with the new preferred size, so its
			// scroll bars match the zoom.
			revalidate();
		}
		
		/**
		 * Tying the minimum to the zoomed size keeps layouts from shrinking the preview below it.
		 */
		public Dimension getMinimumSize(){
			return getPreferredSize();
		}
	
	}
	
	
	
	
}
