/*
 * Maps SYSDICT_BASICOBJECT, whose only column, OBJECTNAME, is also its identifier.
 * ApplicationContext.getDictObject loads it by that name, and getDictProperties uses the name to
 * find its columns.
 */
package com.brivivan.swap.database.system;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A table described by the data dictionary. */
@Entity
@Table(name = "SYSDICT_BASICOBJECT")
public class SysdictBasicobject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectname;

	@Id
	@Column(name = "OBJECTNAME")
	public String getObjectname() {
		return objectname;
	}
	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
}
