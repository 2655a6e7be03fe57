/*
 * Lists the keys for device, camera and simulated-screen dimensions, density and DPI.
 */
package com.symenix.constant;

public enum ConfigEnum {

	DeviceWidth, DeviceHeight, DeviceRatio, CameraWidth, CameraHeight,
	CameraCenterX, CameraCenterY, SimulatedLeftX, SimulatedRightX,
	SimulatedWidth, SimulatedHeight, X_DPI, Density
}
