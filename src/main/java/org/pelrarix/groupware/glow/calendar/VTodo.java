package org.pelrarix.groupware.glow.calendar;

/** 
 * The VTodo class is used to represent a todo item 
 *
 */
public class VTodo extends CalendarItem {

	public static final String RFC2445_TAG = "VTODO";
	public VTodo() {
		super();
	}
	
	public int getItemType() {
		return 4;
	}

	/**
	 * Writes the item's content inside a VTODO component.
	 */
	public void toRFC2445(RFC2445Stream out) {
		out.beginComponent(RFC2445_TAG);
		super.toRFC2445(out);
		out.endComponent();
	}
}
