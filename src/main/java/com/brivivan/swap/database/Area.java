/*
 * Maps the AREA table, with a Long identifier in AREA_ID and a name in AREA_NAME. The annotations
 * sit on the getters, so properties are reached through getters and setters. toString prints both
 * fields, and the tests compare that text.
 */
package com.brivivan.swap.database;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "AREA")
public class Area implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long areaId;
	private String name;

	@Id
	@Column(name = "AREA_ID")
	public Long getAreaId() {
		return areaId;
	}
	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}
	@Column(name = "AREA_NAME")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String toString() {
		return "Area[areaId=" + areaId + ", name=" + name + "]";
	}
}
