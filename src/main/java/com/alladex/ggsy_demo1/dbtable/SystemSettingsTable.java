/*
 * Maps the systemsettings table through xUtils annotations, holding two settings as text columns
 * with plain accessors.
 */
package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="systemsettings")
public class SystemSettingsTable extends EntityBase {

	/**
	 * Both settings are Strings rather than booleans, so callers compare the text themselves; an
	 * unset one is null.
	 */
	@Column(column="ispromptversionupdate")
	private String ispromptversionupdate;
	public String getIspromptversionupdate() {
		return ispromptversionupdate;
	}

	public void setIspromptversionupdate(String ispromptversionupdate) {
		this.ispromptversionupdate = ispromptversionupdate;
	}
	
	/**
	 * This field is public, unlike the other, so code can set it directly as well as through its
	 * setter.
	 */
	@Column(column="ischangeuploadmodeaccordingtonetwork")
	public String isChangeUploadModeAccordingToNetwork;

	public String getIsChangeUploadModeAccordingToNetwork() {
		return isChangeUploadModeAccordingToNetwork;
	}

	public void setIsChangeUploadModeAccordingToNetwork(
			String isChangeUploadModeAccordingToNetwork) {
		this.isChangeUploadModeAccordingToNetwork = isChangeUploadModeAccordingToNetwork;
	}
}
