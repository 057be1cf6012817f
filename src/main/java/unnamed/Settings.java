package unnamed;

/**
 * What the phone tells about itself and its network through the vendors' system properties (the netmonitor
 * lines of "Где я?", the IMEI of the bug report), each "" when the phone does not give it.
 */
final class Settings {

	/**
	 * Only static lookups, so no instances are made.
	 */
	private Settings() {
	}

	/** the first non-empty one of the system properties named */
	private static String property(String[] names) {
		// Order matters: the first usable value wins.
		for (int i = 0; i < names.length; i++) {
			String value = null;
			try {
				// A lookup that throws counts as absent, and the next name is tried.
				value = System.getProperty(names[i]);
			} catch (Throwable t) {
			}
			// Blank values and the text "null" count as absent too.
			if (value != null && value.trim().length() > 0 && !value.equals("null"))
				return value.trim();
		}
		return "";
	}

	/** "label value", or "" when the value is unknown */
	private static String line(String label, String[] names) {
		String value = property(names);
		// An unknown value gives "" rather than a bare label, so the caller can leave the line
		// out.
		if (value.length() == 0)
			return "";
		return label + value;
	}

	static String signalStrength() {
		// Unlike the lines below, this gives the bare value without a label.
		return property(new String[] { "com.nokia.mid.networksignal",
				"com.sonyericsson.net.rssi", "com.samsung.net.signalstrength",
				"signalstrength" });
	}

	static String operatorInfo() {
		return line("Оператор: ", new String[] { "com.sonyericsson.net.networkname",
				"com.sonyericsson.net.serviceprovider", "com.nokia.mid.networkid",
				"com.siemens.network", "network" });
	}

	static String networkTypeInfo() {
		return line("Тип сети: ", new String[] { "com.sonyericsson.net.rat",
				"com.nokia.mid.networkavailability", "com.nokia.network.access" });
	}

	static String homeNetworkInfo() {
		return line("Домашняя сеть: ", new String[] { "com.sonyericsson.net.isonhomeplmn",
				"com.nokia.mid.networkstatus" });
	}

	static String batteryInfo() {
		String value = property(new String[] { "com.nokia.mid.batterylevel",
				"com.sonyericsson.batterylevel", "batterylevel" });
		if (value.length() == 0)
			return "";
		// A value of 80 gives "Заряд батареи: 80%". The value is shown as the phone gives it.
		return "Заряд батареи: " + value + "%";
	}

	static String networkInfo() {
		return line("Состояние сети: ", new String[] { "com.sonyericsson.net.status",
				"com.nokia.mid.networkstate" });
	}

	static String imeiInfo() {
		String imei = getImei();
		if (imei.length() == 0)
			return "";
		return "IMEI: " + imei;
	}

	static String getImei() {
		return property(new String[] { "com.nokia.mid.imei", "com.sonyericsson.imei",
				"com.siemens.IMEI", "com.samsung.imei", "com.motorola.IMEI",
				"com.lge.imei", "phone.imei", "IMEI" });
	}

	/** the second cell locator chosen (record "locator"), "0" = none */
	static String getLocationSource() {
		if (WeatherService.exists("locator"))
			return WeatherService.read("locator");
		return "0";
	}
}
