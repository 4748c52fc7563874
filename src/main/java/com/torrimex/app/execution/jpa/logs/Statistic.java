/*
 * JPA entity for one statistic definition copied from the old logs file, with its name, label,
 * disable and hidden flags, creation time and owning application. The migration treats the name as
 * the key and skips old statistics whose name is already stored.
 */
package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * A stored statistic definition of the application.
 */
@Entity(name = "log_statistic")
public class Statistic {

	@Id
	@GeneratedValue
	private long db_Id;

	private String name;
	private String label;
	private boolean disable;
	private boolean hidden;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDateTime;

	/**
	 * Owning side of Application.statistic; this field, not that list, is what gets stored.
	 */
	@ManyToOne
	private Application application;

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	public void setApplication(Application application) {
		this.application = application;
	}
}
