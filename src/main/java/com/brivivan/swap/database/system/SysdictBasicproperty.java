/*
 * Maps one row of SYSDICT_BASICPROPERTY, keyed by the composite SysdictBasicpropertyId of table
 * and column names. It holds the column's type, size, menu, reference and display settings.
 * Because the key getter carries @EmbeddedId, AnnotationClassMetadata marks this class as having a
 * composite key. ApplicationContext reads these rows by full key or by object name.
 */
package com.brivivan.swap.database.system;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A column described by the data dictionary. The datatype is a java.sql.Types code. A menu name
 * makes the column a menu reference, and a referenced object and property make it a foreign key.
 */
@Entity
@Table(name = "SYSDICT_BASICPROPERTY")
public class SysdictBasicproperty implements Serializable {
	private static final long serialVersionUID = 1L;
	private SysdictBasicpropertyId id;
	private Integer datatype;
	private Integer datawidth;
	private Integer dataprecision;
	private String menuName;
	private String refObject;
	private String refProperty;
	/**
	 * In the tests, the value "PASSWORD" makes EntityUtils.isPasswordField true.
	 */
	private String propertystyle;
	private Short isReferenceDisplay;

	@EmbeddedId
	public SysdictBasicpropertyId getId() {
		return id;
	}
	public void setId(SysdictBasicpropertyId id) {
		this.id = id;
	}
	@Column(name = "DATATYPE")
	public Integer getDatatype() {
		return datatype;
	}
	public void setDatatype(Integer datatype) {
		this.datatype = datatype;
	}
	@Column(name = "DATAWIDTH")
	public Integer getDatawidth() {
		return datawidth;
	}
	public void setDatawidth(Integer datawidth) {
		this.datawidth = datawidth;
	}
	@Column(name = "DATAPRECISION")
	public Integer getDataprecision() {
		return dataprecision;
	}
	public void setDataprecision(Integer dataprecision) {
		this.dataprecision = dataprecision;
	}
	@Column(name = "MENU_NAME")
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	@Column(name = "REF_OBJECT")
	public String getRefObject() {
		return refObject;
	}
	public void setRefObject(String refObject) {
		this.refObject = refObject;
	}
	@Column(name = "REF_PROPERTY")
	public String getRefProperty() {
		return refProperty;
	}
	public void setRefProperty(String refProperty) {
		this.refProperty = refProperty;
	}
	@Column(name = "PROPERTYSTYLE")
	public String getPropertystyle() {
		return propertystyle;
	}
	public void setPropertystyle(String propertystyle) {
		this.propertystyle = propertystyle;
	}
	/**
	 * In the tests, 1 marks the column through which EntityUtils.getDisplayValue finds a row's
	 * display value.
	 */
	@Column(name = "IS_REFERENCE_DISPLAY")
	public Short getIsReferenceDisplay() {
		return isReferenceDisplay;
	}
	public void setIsReferenceDisplay(Short isReferenceDisplay) {
		this.isReferenceDisplay = isReferenceDisplay;
	}
}
