/*
 * Wraps a list of Single field descriptions; getSingle returns the live list itself.
 */
package com.calbedor.tibetqs.convenience.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryEntity implements Serializable {
    private ArrayList<Single> single = new ArrayList<>();

    public ArrayList<Single> getSingle() {
        return single;
    }
}
