/*
 * Packs a module name, an action name and optional JSON arguments into the single request
 * parameter "q". Its value is a JSON object, ready to be sent as form fields.
 */
package com.gz.volley;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParamBuilder {
	private String action = null;
	private String module = null;
	private JSONObject args = null;
	
	public ParamBuilder(String module,String action,JSONObject args){
		this.action = action;
		this.module = module;
		this.args = args;
	}
	
	/**
	 * For example, module "user", action "login" and null args give q =
	 * {"module":"user","action":"login"}. On a JSON error it prints the trace and returns null.
	 */
	public Map<String,String> build() {
		JSONObject headJson = new JSONObject();
		try {
			Map<String,String> params = null;
			headJson.put("module", this.module);
			headJson.put("action", this.action);
			if(args != null)
				headJson.put("args", this.args);
			params = new HashMap<String, String>();
			params.put("q", headJson.toString());
			Log.d("Request", "module=" + this.module + ", action=" + this.action);
			return params;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public JSONObject getArgs() {
		return args;
	}

	public void setArgs(JSONObject args) {
		this.args = args;
	}

}
