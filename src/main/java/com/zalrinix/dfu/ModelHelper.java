/*
 * Derives firmware file names from the static filename: each getter rebuilds its field as filename
 * plus ".hex", ".bin", ".dat" or ".zip", so a value given to a setter lasts only until the
 * matching getter runs. The static name and version pairs cover models 02, 11 and 10, and filename
 * and file_version start equal to the 10 pair.
 */
package com.zalrinix.dfu;

public class ModelHelper {
	private String model, modelnamehex, modelnamebin, modelnamebat;
	public static String filename_02 = "NS02_v1.3.43";
	public static String file_version_02 = "1.3.43";
	public static String filename_11 = "NS11_v1.5.01";
	public static String file_version_11 = "1.5.01";
	public static String filename_10 = "NS10_v2.0.4";
	public static String file_version_10 = "2.0.4";
	public static String filename = "NS10_v2.0.4";
	public static String file_version = "2.0.4";

	public String getModelnamehex() {
		modelnamehex = filename + ".hex";
		return modelnamehex;
	}

	public void setModelnamehex(String modelnamehex) {
		this.modelnamehex = modelnamehex;
	}

	public String getModelnamebin() {
		modelnamebin = filename + ".bin";
		return modelnamebin;
	}

	public void setModelnamebin(String modelnamebin) {
		this.modelnamebin = modelnamebin;
	}

	public String getModelnamebat() {
		modelnamebat = filename + ".dat";
		return modelnamebat;
	}

	public void setModelnamebat(String modelnamebat) {
		this.modelnamebat = modelnamebat;
	}

	public String getModel() {
		model = filename + ".zip";
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
