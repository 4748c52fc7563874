/*
 * Persists a named metadata configuration bound to an application; each attribute value it sets is
 * a ConfAttribute row pointing back here.
 */
package com.torrimex.app.repository.jpa.md;

import com.torrimex.app.execution.jpa.logs.Application;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata configuration: one value for each attribute it sets.
 */
@Entity(name = "md_Conf")
public class Conf extends NamedResource {

	@ManyToOne
	private Application application;

	/**
	 * Inverse side: ConfAttribute.setConf stores the link, and adding to this list alone saves
	 * nothing.
	 */
	@OneToMany(mappedBy = "conf")
	private List<ConfAttribute> values = new ArrayList<>();

	public void setApplication(Application application) {
		this.application = application;
	}

	public List<ConfAttribute> getValues() {
		return values;
	}
}
