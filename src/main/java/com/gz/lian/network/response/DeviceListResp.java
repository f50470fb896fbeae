/*
 * Response model for devices that holds one Device and a list of other Devices.
 */
package com.gz.lian.network.response;

import com.google.gson.annotations.SerializedName;
import com.gz.lian.mode.Device;

import java.util.List;

public class DeviceListResp {
	
	
	/**
	 * SerializedName maps the JSON keys current_device and other_list onto these camel-case field
	 * names.
	 */
	@SerializedName(value = "current_device")
	public Device currentDevice;
	
	@SerializedName(value = "other_list")
	public List<Device> otherList;
}
