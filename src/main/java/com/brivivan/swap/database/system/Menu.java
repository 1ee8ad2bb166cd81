/*
 * Maps one row of SYS_MENU: an entry with a generated id, the name of its menu, its index within
 * that menu, and the actual value it stands for. ApplicationContext.getSysMenu finds an entry by
 * name and index.
 */
package com.brivivan.swap.database.system;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/** One entry of a named menu, found by the menu name and its index, counted from 0. */
@Entity
@Table(name = "SYS_MENU")
public class Menu implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String menuName;
	private Long menuIndex;
	private String actualValue;

	/**
	 * The id is generated on save, so callers create menu entries without setting it, as the tests
	 * do.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	@Column(name = "MENU_NAME")
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	/**
	 * Together with menuName, this index is what getSysMenu queries by, so a name and index pair
	 * should match one row.
	 */
	@Column(name = "MENU_INDEX")
	public Long getMenuIndex() {
		return menuIndex;
	}
	public void setMenuIndex(Long menuIndex) {
		this.menuIndex = menuIndex;
	}
	@Column(name = "ACTUAL_VALUE")
	public String getActualValue() {
		return actualValue;
	}
	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}
}
