package com.helpshift.util;

import java.util.ArrayList;

/** The items of a conversation; a holds the view that shows them. */
public class o_2<T> extends ArrayList<T> {

    public Object a;
}
