package com.jalrazo.besttube.info;

/**
 * One row of the configs table.
 */
public class ConfigInfo {
	public String key;
	public String group;
	public String value;
	public int type;
}
