package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * The phone's pedometer through JSR-256 (only called when "microedition.sensor.version" is set).
 */
final class StepCounter {

	private StepCounter() {
	}

	/**
	 * The step count of the phone's step sensor (the last of bufferSize values read), "" when there is none.
	 */
	static String read(int bufferSize) {
		SensorConnection connection = null;
		try {
			SensorInfo[] sensors = SensorManager.findSensors(null, null);
			for (int i = 0; i < sensors.length; i++) {
				if (sensors[i].getQuantity().toLowerCase().indexOf("step") == -1)
					continue;
				connection = (SensorConnection) Connector.open(sensors[i].getUrl());
				Data[] data = connection.getData(bufferSize);
				int steps;
				try {
					int[] values = data[0].getIntValues();
					steps = values[values.length - 1];
				} catch (IllegalStateException notInt) {
					double[] values = data[0].getDoubleValues();
					steps = (int) values[values.length - 1];
				}
				return String.valueOf(steps);
			}
		} catch (Throwable t) {
			main.print("steps: " + t.toString());
		} finally {
			if (connection != null)
				try {
					connection.close();
				} catch (Throwable t) {
				}
		}
		return "";
	}
}
