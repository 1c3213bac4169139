/*
 * An ArrayList with one extra public, untyped field that the list's own code never reads.
 */
package com.helpshift.util;

import java.util.ArrayList;

/** The items of a conversation; observer holds the view that shows them. */
public class ObservableList<T> extends ArrayList<T> {

    public Object observer;
}
