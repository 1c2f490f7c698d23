/*
 * Plain serializable holder of one field's metadata, with public fields and no behaviour;
 * CategoryEntity collects instances of it.
 */
package com.calbedor.tibetqs.convenience.entity;

import java.io.Serializable;

public class Single implements Serializable {
    public String fieldName;
    public String anotherName;
    public int fieldType;
    public int dbType;
    public int inDetail;
    public int searchField;
    public int dbLength;
    public String enmValue;
    public String dbFieldName;
}
