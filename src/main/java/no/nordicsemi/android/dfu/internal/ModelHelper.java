/*
 * Builds firmware file names by appending an extension to one shared static base name, and the
 * static fields choose which base name is in use. Each getter rebuilds its name from that base on
 * every call.
 */
package no.nordicsemi.android.dfu.internal;

public class ModelHelper {
	public static String   filename_02 ="NS02_v1.3.43";
	public static String   file_version_02="1.3.43";
	

	public static String   filename_11 ="NS11_v1.5.01";
	public static String   file_version_11="1.5.01";
	
	public static String   filename_10 ="NS10_v2.0.4";
	public static String   file_version_10="2.0.4";
	

	/**
	 * Picks the NS10 entry as the active base. Every getter reads this static field, so changing
	 * it affects all instances.
	 */
	public static String   filename = filename_10;
	public static String   file_version = file_version_10;
	
	
	
	private String model;
	private String modelnamehex;
	private String modelnamebin;
	private String modelnamebat;

	
	public String getModelnamehex() {	
		// Rebuilt from filename on each call, for example "NS10_v2.0.4.hex", overwriting whatever
		// the setter stored.
		modelnamehex = filename + ".hex";
		return modelnamehex;
	}
	public void setModelnamehex(String modelnamehex) {
		this.modelnamehex = modelnamehex;
	}
	public String getModelnamebin(){
		modelnamebin = filename+ ".bin";
		return modelnamebin;
	}	
	public void setModelnamebin(String modelnamebin) {
		this.modelnamebin = modelnamebin;
		}
	
	public String getModelnamebat(){
		// Appends ".dat", giving "NS10_v2.0.4.dat".
		modelnamebat = filename + ".dat";
		return modelnamebat;
	}
	public void setModelnamebat(String modelnamebat) {
		this.modelnamebat = modelnamebat;
	}
	public   String getModel() {
		// Package name, for example "NS10_v2.0.4.zip".
		model = filename+".zip";
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	
	
}
