package unnamed;

/**
 * "Астролаборатория": the sun and moon of one day at one place (rise, transit, set, day length, moon phase
 * and the dates of the next phases), as lines of text in local time.
 */
final class AstroReport {
	private static final double SYNODIC_MONTH = 29.530589;
	double lat = 0.0;
	double lon = 0.0;
	private int year = 2000;
	private int month = 1;
	private int day = 1;

	/** month counted from 0, as Calendar does */
	final void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month + 1;
		this.day = day;
	}

	final void fillLines(String[] lines) {
		double noon = Astronomy.toJulianDay(year, month, day, 12, 0, 0);
		// the phone's zone on that day, summer time included
		double zone = Astronomy.zone(noon - Astronomy.zone(noon) / 24.0);
		// local noon of the day
		double jd = noon - zone / 24.0;
		double[] sun = Astronomy.sunRiseSet(jd, lat, lon);
		double[] moon = Astronomy.moonRiseSet(jd, lat, lon);
		double[] phase = Astronomy.moonPhase(jd);
		String[] text = {
				"Дата: " + main.twoDigits(day) + "." + main.twoDigits(month) + "." + year,
				"Юлианская дата: " + Math.floor(jd * 100.0 + 0.5) / 100.0,
				"Восход Солнца: " + time(sun[0], jd),
				"Солнце в зените: " + time(sun[1], jd),
				"Заход Солнца: " + time(sun[2], jd),
				"Долгота дня: " + length(sun),
				"Восход Луны: " + time(moon[0], jd),
				"Луна в зените: " + time(moon[1], jd),
				"Заход Луны: " + time(moon[2], jd),
				"Фаза Луны: " + phaseName(phase[0]),
				"Освещенность Луны: " + (int) (phase[1] * 100.0 + 0.5) + "%",
				"Возраст Луны: " + (int) (phase[0] * SYNODIC_MONTH) + " дн.",
				"Новолуние: " + nextPhase(jd, 0.0, zone),
				"Первая четверть: " + nextPhase(jd, 0.25, zone),
				"Полнолуние: " + nextPhase(jd, 0.5, zone),
				"Последняя четверть: " + nextPhase(jd, 0.75, zone),
				"Часовой пояс: UTC" + (zone >= 0 ? "+" : "") + zone };
		for (int i = 0; i < lines.length && i < text.length; i++)
			lines[i] = text[i];
	}

	// UT hours from the UT midnight before jd as local "hh:mm" (summer time as it is then), "нет" when there is none
	private static String time(double hours, double jd) {
		if (hours == -1)
			return "нет";
		double zone = Astronomy.zone(Math.floor(jd - 0.5) + 0.5 + hours / 24.0);
		int minutes = (int) ((hours + zone) * 60.0 + 0.5);
		minutes = (minutes % 1440 + 1440) % 1440;
		return main.twoDigits(minutes / 60) + ":" + main.twoDigits(minutes % 60);
	}

	// from rise to set
	private static String length(double[] riseSet) {
		if (riseSet[0] == -1 || riseSet[2] == -1)
			return "нет";
		double hours = riseSet[2] - riseSet[0];
		if (hours < 0)
			hours += 24.0;
		int minutes = (int) (hours * 60.0 + 0.5);
		return main.twoDigits(minutes / 60) + ":" + main.twoDigits(minutes % 60);
	}

	private static String phaseName(double phase) {
		if (phase < 0.03 || phase > 0.97)
			return "новолуние";
		if (phase < 0.22)
			return "растущий серп";
		if (phase < 0.28)
			return "первая четверть";
		if (phase < 0.47)
			return "растущая Луна";
		if (phase < 0.53)
			return "полнолуние";
		if (phase < 0.72)
			return "убывающая Луна";
		if (phase < 0.78)
			return "последняя четверть";
		return "убывающий серп";
	}

	// the local date of the first moment from jd on when the phase is target
	private static String nextPhase(double jd, double target, double zone) {
		double ahead = target - Astronomy.moonPhase(jd)[0];
		if (ahead <= 0)
			ahead += 1.0;
		double when = jd + ahead * SYNODIC_MONTH;
		for (int i = 0; i < 3; i++) {
			double miss = target - Astronomy.moonPhase(when)[0];
			if (miss > 0.5)
				miss -= 1.0;
			if (miss < -0.5)
				miss += 1.0;
			when += miss * SYNODIC_MONTH;
		}
		int[] date = Astronomy.toDate(when + zone / 24.0);
		return main.twoDigits(date[2]) + "." + main.twoDigits(date[1]) + "." + date[0];
	}
}
