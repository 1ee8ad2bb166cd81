/*
 * Composite key of a dictionary property, embedded in SysdictBasicproperty, pairing the OBJECTNAME
 * and PROPERTYNAME columns. equals and hashCode compare both names with null-safe equality, so two
 * separately built ids for the same table and column are equal. That lets a fresh id serve as a
 * lookup key in ApplicationContext.getDictProperty and as a hash-map key in EntityUtilsTest.
 */
package com.brivivan.swap.database.system;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** The key of a dictionary property: its table and its column. */
@Embeddable
public class SysdictBasicpropertyId implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectname;
	private String propertyname;

	@Column(name = "OBJECTNAME")
	public String getObjectname() {
		return objectname;
	}
	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
	@Column(name = "PROPERTYNAME")
	public String getPropertyname() {
		return propertyname;
	}
	public void setPropertyname(String propertyname) {
		this.propertyname = propertyname;
	}
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof SysdictBasicpropertyId)) return false;
		SysdictBasicpropertyId id = (SysdictBasicpropertyId) other;
		return Objects.equals(objectname, id.objectname) && Objects.equals(propertyname, id.propertyname);
	}
	public int hashCode() {
		return Objects.hash(objectname, propertyname);
	}
}
