package org.pelrarix.groupware.glow.calendar.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

/**
 * <code>CalendarUtility</code> is utility class for the ui module.
 *
 */
public class CalendarUtility {
    public static final String[] WEEK_DAYS = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private CalendarUtility() { }

    /**
     * Converts a string list to an array.
     *
     * @param stringList a string list.
     * @return an <code>String</code> array which is converted from <code>stringList</code>.
     */
    public static String[] listToStringArray(List stringList) {
        if (stringList == null) {
            return null;
        }
        String[] result = new String[stringList.size()];
        return (String[])stringList.toArray(result);
    }

    /**
     * Resets elements in <code>list</code> to those of <code>array</code>.
     * If <code>list</code> is null, a new <code>List</code> with
     * size of <code>arrary.length</code> is created from <code>array</code>.
     * If <code>array</code> is null, <code>list#clear</code> is called.
     *
     * @param list a <code>List</code> object.
     * @param array a <code>Object</code> array.
     * @return <code>List</code>.
     */
    public static List setListFromArray(List list, Object[] array) {
        if (array == null) {
            if (list != null) {
                list.clear();
            }
            return list;
        }
        if (list == null) {
            list = new ArrayList(array.length);
        } else {
            list.clear();
        }
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Change strings to recurrence rules.
     *
     * @param strings a <code>ArraryList</code>.
     * @return <code>ArrayList</code>.
     */
    public static ArrayList stringsToRecurrenceRules(ArrayList strings) {
        int len = strings.size();
        for (int i = 0; i < len; i++) {
            strings.set(i, RecurrenceRule.fromRFC2445((String)strings.get(i)));
        }
        return strings;
    }

    /**
     * Returns the index of the first occurrence of an object in an array.
     * <code>-1</code> is returned if the object is not found.
     *
     * @param objArray an <code>Object</code> array to search through.
     * @param obj an <code>Object</code> to search for.
     * @return an <code>int</code> which is the index of the first occurrence of <code>obj</code> in <code>objArray</code>,
     *         or -1 if not found.
     */
    public static int indexOf(Object[] objArray, Object obj) {
        if (objArray == null) {
            return -1;
        }
        if (obj == null) {
            for (int i = 0; i < objArray.length; i++) {
                if (obj == objArray[i]) {
                    return i;
                }
            }
        } else {
                for (int i = 0; i < objArray.length; i++) {
                    if (obj.equals(objArray[i])) {
                        return i;
                    }
                }
        }
        return -1;
    }

   /**
    * Copies int array.
    *
    * @param intAry an <code>int[]</code> array
    * @return a cope of <code>int[]</code>
    * @see java.util.Arrays
    */
    public static int[] copyIntArray(int[] intAry) {
        if (intAry == null) {
            return null;
        }
        int[] copy = new int[intAry.length];
        System.arraycopy(intAry, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Adds <code>element</code> to <code>list</code>.
     *
     * @param props a <code>Map</code> who has <code>list</code>
     * @param list the <code>String</code> as the key of a list
     * @param element the <code>Object</code> to be inserted
     */
    public static void addElement(Map props, String list, Object element) {
        List vec = (List)props.get(list);
        if (vec == null) {
            vec = new ArrayList();
            vec.add(element);
            props.put(list, vec);
        } else {
            if (!vec.contains(element)) {
                vec.add(element);
            }
        }
    }
}
