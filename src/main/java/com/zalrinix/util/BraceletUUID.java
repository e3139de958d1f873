/*
 * Holds the GATT UUIDs for the bracelet: the standard Device Information service 0x180A with
 * model, firmware revision and manufacturer characteristics, and the Battery service 0x180F with
 * its level characteristic, all on the Bluetooth base UUID, plus a vendor-specific 128-bit service
 * with three characteristics ending D1, D2 and D3.
 */
package com.zalrinix.util;

import java.util.UUID;

/**
 * The custom UUIDs are written in upper case, but UUID.toString returns lower case, so compare
 * UUID objects rather than strings.
 */
public class BraceletUUID
{

	// 信息主服务
	public static final UUID INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	// 设备型号特征值
	public static final UUID MODE_CHAR_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

	// 固件版本号特征值
	public static final UUID REVISION_CHAR_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	// 制造商特征值
	public static final UUID MANUFACTURER_CHAR_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

	// 电量特征值
	public static final UUID BATTERY_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");


	// 电量服务
	public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

	// 客户自定义服务
	public static final UUID CUSTOMER_SERVICE_UUID = UUID.fromString("E34FFFD0-4297-7A67-8C66-48855CB33627");

	// 手机指令到手环服务及返回到手机服务
	public static final UUID INSTRUCTION_CHAR_UUID = UUID.fromString("E34FFFD1-4297-7A67-8C66-48855CB33627");

	// 手环指令到手机，设置手环的反馈指令
	public static final UUID UPLOAD_CHAR_UUID = UUID.fromString("E34FFFD2-4297-7A67-8C66-48855CB33627");

	// 手环回传到手机的数据
	public static final UUID DATA_CHAR_UUID = UUID.fromString("E34FFFD3-4297-7A67-8C66-48855CB33627");

}
