/*
 * Draws a sky scene: the sun and a phase-shaded moon placed on a two-sided parabolic arc whose
 * rise, zenith and set points come from /res/layout.ini. Those points are given for a 240x320
 * screen and are scaled to the canvas. The constructor loads the layout and the images, scales
 * them and derives the arc coefficients once. recalculate turns the stored calendar into a Julian
 * day, gets the moon phase and the rise and set times for the stored town, and converts the
 * current moment into an offset along the arc for each body. paint only reads the fields
 * recalculate leaves, so recalculate must run first; the constructor, setDate and showNotify call
 * it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SkyCanvas extends Canvas 
{
	private Image sunImage;
	private Image moonImage;
	private Image moonBuffer;
	private Graphics bufferGraphics;

	private double dayFraction = 0.0;
	private double zeroOffset = 0.0;

	private boolean useTimeZone = true;
	private boolean fullScreen = true;

	/**
	 * Corrections added to the calendar's minute, hour, day, month and year (indexes 0 to 4) so
	 * that converting the Julian day back reproduces the calendar's fields.
	 */
	private int[] timeAdjust = new int[5];

	private int moonX;
	private int moonY;

	private int bufferWidth;
	private int bufferHeight;

	private int sunHalfWidth;
	private int sunHalfHeight;

	private int canvasWidth;
	private int canvasHeight;

	private double sunriseX;
	private double sunriseY;
	private double zenithX;
	private double zenithY;
	private double setX;
	private double setY;
	/**
	 * Horizontal distance from the rise point to the zenith; offsets up to it lie on the rising
	 * half of the arc and use riseCurve, larger ones use setCurve.
	 */
	private double riseToZenithSpan;

	/**
	 * Offset of the sun from the rise point, from 0 to arcWidth, or -1 when it is not drawn;
	 * moonPos works the same way.
	 */
	private double sunPos = 0.0;
	
	public double arcWidth = 0.0;
	private double moonPos;
	/**
	 * Parabola coefficients chosen so that the arc passes through the rise and set points: with
	 * sunriseY 200, zenithY 80 and a rise-to-zenith span of 100, riseCurve is 0.012, and offset 0
	 * gives y = 80 + 100*100*0.012 = 200.
	 */
	private double riseCurve;
	private double setCurve;

	private int lastWidth;
	private int lastHeight;

	public String phaseText = "";
	public String illuminationText = "";

	/**
	 * Moon phase from Astronomy.moonPhase: index 0 is the phase from 0 to 1, where 0.5 or less
	 * counts as waxing; index 1 is the lit fraction.
	 */
	private double[] phaseData;

	private Calendar calendar = null;

	public SkyCanvas(boolean fullScreenFlag) 
	{
		setFullScreenMode(true);

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);

		try 
		{
			InputStream inputStream = (this).getClass().getResourceAsStream("/res/layout.ini");
			IniEntry entry;
			// Reading stops at the first null entry, or at the first exception, which skips close
			// and leaves later entries unread.
			while ((entry = IniEntry.read(inputStream)) != null) 
			{
				if (entry.key.equalsIgnoreCase("InfoColor")) 
				{
					// The colour values are parsed as hex only, so a non-hex value throws and ends
					// the read.
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("WarnColor")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("DiskSurface")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("DiskGrid")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("LabelsBack")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("LabelsFore")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("SunTrace")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("SunBack")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("SunFore")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("MoonTrace")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("MoonBack")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else if (entry.key.equalsIgnoreCase("MoonFore")) 
				{
					Long.parseLong(entry.value, 16);
				} 
				else 
				{
					// remaining entries are "x,y" coordinate pairs
					int comma = entry.value.indexOf(',');
					// A value without a comma gives indexOf -1, so substring throws and ends the
					// read; trim allows spaces around the comma.
					int x = Integer.parseInt(entry.value.substring(0, comma).trim());
					int y = Integer.parseInt(entry.value.substring(comma + 1).trim());
					if (entry.key.equalsIgnoreCase("MoonPos")) 
					{
						moonX = x;
						moonY = y;
					} 
					else if (entry.key.equalsIgnoreCase("SunRise")) 
					{
						sunriseX = x;
						sunriseY = y;
					} 
					else if (entry.key.equalsIgnoreCase("SunZenith")) 
					{
						zenithX = x;
						zenithY = y;
					} 
					else if (entry.key.equalsIgnoreCase("SunSet")) 
					{
						setX = x;
						setY = y;
					} 
				}
			}
			inputStream.close();
		} 
		catch (Exception error) 
		{
			error.printStackTrace();
		}

		try 
		{
			sunImage = scaleImage(Image.createImage("/weather/sun.png"));
			moonImage = scaleImage(Image.createImage("/weather/moon.png"));
			
		} 
		catch (Exception error) 
		{
			error.printStackTrace();
		}

		// The buffer has the scaled moon's size; paint redraws the shaded moon into it every time.
		moonBuffer = Image.createImage(moonImage.getWidth(), moonImage.getHeight());
		bufferWidth = moonBuffer.getWidth();
		bufferHeight = moonBuffer.getHeight();
		bufferGraphics = moonBuffer.getGraphics();
		// The sun's black background is made transparent once here, while the moon buffer is
		// converted on each paint because its shadow changes.
		sunImage = makeBlackTransparent(sunImage);

		sunHalfWidth = sunImage.getWidth() / 2;
		sunHalfHeight = sunImage.getHeight() / 2;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		// layout.ini's coordinates are for the 240x320 screen that scaleImage scales from
		lastWidth = 240;
		lastHeight = 320;

		// Integer arithmetic is used here, e.g. moonX 100 on a 480-wide canvas gives 200; the sun
		// points are doubles and keep fractions.
		moonX = moonX * canvasWidth / lastWidth;
		moonY = moonY * canvasHeight / lastHeight;

		sunriseX = sunriseX * canvasWidth / lastWidth;
		sunriseY = sunriseY * canvasHeight / lastHeight;
		zenithX = zenithX * canvasWidth / lastWidth;
		zenithY = zenithY * canvasHeight / lastHeight;
		setX = setX * canvasWidth / lastWidth;
		setY = setY * canvasHeight / lastHeight;
		lastWidth = canvasWidth;
		lastHeight = canvasHeight;

		// The horizontal extent onto which each body's rise-to-set interval is mapped.
		arcWidth = setX - sunriseX;
		riseToZenithSpan = zenithX - sunriseX;
		riseCurve = (sunriseY - zenithY) / (zenithX - sunriseX) / (zenithX - sunriseX);
		setCurve = (setY - zenithY) / (setX - zenithX) / (setX - zenithX);

		new Offset(0, 0);
		new Offset(0, 0);
		
		calendar = Calendar.getInstance();
		recalculate();
	}
	
	private Image scaleImage(Image anImage)
	{
		// Scales by the ratio of the canvas to 240x320, e.g. a 64-pixel-wide image on a 480-wide
		// canvas becomes 128 wide.
		return ImageScaler.scale(anImage, anImage.getWidth() * getWidth() / 240, anImage.getHeight() * getHeight() / 320);
	}
	
	public final void setDate(int year, int month, int day)
	{
		// A fresh instance carries the current time of day, so only the date changes; month is
		// 0-based, as Calendar expects.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		recalculate();
	}
	
	private void recalculate()
    {
		double dayFraction;
		// Without the zone, dayFraction is 0 and the local fields are taken as UT.
		if (useTimeZone) { TimeZone gmtZone = TimeZone.getTimeZone("GMT"); Calendar gmtCalendar = Calendar.getInstance(gmtZone);
		dayFraction = ((double)(calendar.get(Calendar.HOUR_OF_DAY) - gmtCalendar.get(Calendar.HOUR_OF_DAY))) / 24d + ((double)(calendar.get(Calendar.MINUTE) - gmtCalendar.get(Calendar.MINUTE))) / 1440d + ((double)(calendar.get(Calendar.SECOND) - gmtCalendar.get(Calendar.SECOND))) / 86400d;
		// the hours above are a day out while the local and the UT dates differ: the zone at that moment
		dayFraction = Astronomy.zone(calendar.getTime().getTime() / 86400000d + 2440587.5) / 24d;
		} else { dayFraction = 0.0; }
		// Zeroed so the first conversion uses the raw calendar fields.
		timeAdjust[0] = 0; timeAdjust[1] = 0; timeAdjust[2] = 0;
		timeAdjust[3] = 0; timeAdjust[4] = 0;
		
		// Calendar.MONTH is 0-based, hence the +1; subtracting the zone fraction turns the local
		// moment into UT.
		double julianDay = Astronomy.toJulianDay(calendar.get(Calendar.YEAR) + timeAdjust[4],
		calendar.get(Calendar.MONTH) + 1 + timeAdjust[3], calendar.get(Calendar.DATE) + timeAdjust[2],
		calendar.get(Calendar.HOUR_OF_DAY) + timeAdjust[1], calendar.get(Calendar.MINUTE) + timeAdjust[0],
		calendar.get(Calendar.SECOND)) - dayFraction;
		// Round trip: converting back and taking the difference from the calendar's fields yields
		// the corrections, which the second conversion below adds; seconds are not corrected.
		int[] dateTime = Astronomy.toTime(julianDay + dayFraction);
		timeAdjust[0] = calendar.get(Calendar.MINUTE) - dateTime[1];
		timeAdjust[1] = calendar.get(Calendar.HOUR_OF_DAY) - dateTime[0];
		
		dateTime = Astronomy.toDate(julianDay + dayFraction); timeAdjust[2] = calendar.get(Calendar.DATE) - dateTime[2];
		timeAdjust[3] = calendar.get(Calendar.MONTH) + 1 - dateTime[1];
		timeAdjust[4] = calendar.get(Calendar.YEAR) - dateTime[0];
		
		julianDay = Astronomy.toJulianDay(calendar.get(Calendar.YEAR) + timeAdjust[4],
		calendar.get(Calendar.MONTH) + 1 + timeAdjust[3], calendar.get(Calendar.DATE) + timeAdjust[2],
		calendar.get(Calendar.HOUR_OF_DAY) + timeAdjust[1], calendar.get(Calendar.MINUTE) + timeAdjust[0],
		calendar.get(Calendar.SECOND)) - dayFraction;
		
		// For example, a lit fraction of 0.437 gives the text 43% after flooring.
		phaseData = Astronomy.moonPhase(julianDay);
		phaseText =
			new StringBuffer
			(
				"Луна "
			).append
			(
				(phaseData[0] <= 0.5) ? "растущая," : "убывающая,"
			).toString();
			
		illuminationText =
			new StringBuffer
			(
				"освещена на "
			).append
			(
				Integer.toString
				(
					(int)Math.floor(phaseData[1] * 100.0d)
				)
			).append("%").toString();
		
		// the shown town, at the coordinates stored for it ("lat,lon", as "Астролаборатория" reads them)
		double latitude = 0.0;
		double longitude = 0.0;
		try
		{
			// The coordinates are stored under the town name's hash code as text; any failure
			// leaves 0,0.
			String[] place = WeatherService.split(WeatherService.read(new StringBuffer().append(WeatherService.town.hashCode()).toString()), ",");
			latitude = Double.parseDouble(place[0]);
			longitude = Double.parseDouble(place[1]);
		}
		catch (Exception error)
		{
		}
		double[] data;
		// Rise and set come back as hours in indexes 0 and 2, -1 meaning none.
		data = pass(Astronomy.sunRiseSet(julianDay, latitude, longitude), julianDay, latitude, longitude, false);
		if (data[0] == -1.0 || data[2] == -1.0)
			sunPos = -1.0;
		else
		{
			// Example: rise 6, set 18 and time of day 0.5 give (0.5 - 0.25) / 0.5 = 0.5, so the
			// sun sits halfway along arcWidth.
			sunPos =
			(
				(Astronomy.timeOfDay(julianDay) - data[0] / 24.0) / ((data[2] - data[0]) / 24.0)
			)
			* arcWidth
			;
		}
			
		// An offset outside the arc is logged with the date key, and the body is not drawn.
		if (sunPos < 0.0 || sunPos > arcWidth)
		{
			main.instance.print
			(
				new StringBuffer()
					.append("sun  ")
					.append(WeatherService.getDateKey())
					.toString()
			);
			
			sunPos = -1.0;
		}
		
		data = pass(Astronomy.moonRiseSet(julianDay, latitude, longitude), julianDay, latitude, longitude, true);
		if (data[0] == -1.0 || data[2] == -1.0)
			moonPos = -1.0;
		else
		{
			moonPos =
			(
				(Astronomy.timeOfDay(julianDay) - data[0] / 24.0) / ((data[2] - data[0]) / 24.0)
			)
			* arcWidth
			;
		}
			
		if (moonPos < 0.0 || moonPos > arcWidth)
		{
			main.instance.print
			(
				new StringBuffer()
					.append("moon  ")
					.append(WeatherService.getDateKey())
					.toString()
			);
			moonPos = -1.0;
		}
		
	}

	// the rise and set (UT hours) of the pass over the sky that holds jd, -1 while the body is down: the day's, or,
	// while it is up across the start or the end of the local day, with the rise of the day before or the set of the day after
	private static double[] pass(double[] data, double jd, double latitude, double longitude, boolean moon)
	{
		// Converts the day fraction to hours so it can be compared with the rise and set hours.
		double hour = Astronomy.timeOfDay(jd) * 24.0;
		double[] other;
		// The body set today but rose yesterday: with rise 20, set 8 and hour 5, yesterday's rise
		// of 19.8 becomes -4.2, before midnight.
		if (data[2] != -1.0 && hour < data[2] && (data[0] == -1.0 || data[0] > data[2]))
		{
			other = moon ? Astronomy.moonRiseSet(jd - 1.0, latitude, longitude) : Astronomy.sunRiseSet(jd - 1.0, latitude, longitude);
			data[0] = other[0] == -1.0 ? -1.0 : other[0] - 24.0;
		}
		else if (data[0] != -1.0 && hour > data[0] && (data[2] == -1.0 || data[2] < data[0]))
		{
			// The body rose today and sets tomorrow, so tomorrow's set is moved past 24.
			other = moon ? Astronomy.moonRiseSet(jd + 1.0, latitude, longitude) : Astronomy.sunRiseSet(jd + 1.0, latitude, longitude);
			data[2] = other[2] == -1.0 ? -1.0 : other[2] + 24.0;
		}
		else if (data[2] < data[0])
			data[0] = -1.0;
		return data;
	}

	private static Image makeBlackTransparent(Image anImage)
	{
		// Pixels whose RGB is 0 become fully transparent, and all others keep their alpha, since
		// processAlpha is true.
		int[] array = new int[anImage.getWidth() * anImage.getHeight()];
		anImage.getRGB(array, 0, anImage.getWidth(), 0, 0, anImage.getWidth(), anImage.getHeight());
		for (int i = 0; i < array.length; ++i) if ((array[i] & 0xFFFFFF) == 0x0) array[i] = 0;
		return Image.createRGBImage(array, anImage.getWidth(), anImage.getHeight(), true);
	}
	
	public final void showNotify()
	{
		// Reruns recalculate each time the canvas is shown, so the town's coordinates are read
		// again.
		setFullScreenMode(fullScreen);
		recalculate();
	}

	public final void paint(final Graphics graphics)
	{
		setFullScreenMode(true);
		// Removes any translation so that drawing uses absolute canvas coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		
		// Black is both background and shadow, and it becomes transparent when the buffer is
		// drawn.
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
		bufferGraphics.drawImage(moonImage, 0, 0, 0);
		// Up to a quarter phase: the left half is dark and a half-ellipse of width cos(2πp)·w
		// darkens the right side; p = 0 covers the whole disk, and p = 0.25 gives width 0.
		if (phaseData[0] <= 0.25)
		{
			bufferGraphics.fillRect(0, 0, bufferWidth / 2, bufferHeight);
			bufferGraphics.fillArc((int)(bufferWidth / 2 - Math.cos(phaseData[0] * Math.PI * 2.0) * bufferWidth / 2.0), 0, (int)(Math.cos(phaseData[0] * Math.PI * 2.0) * bufferWidth), bufferHeight, -90, 180);
		}
		else if (phaseData[0] > 0.25 && phaseData[0] <= 0.5)
		{
			
			double i;
			// Outlines in one-degree steps shrink the left shadow, from the full left half at 0.25
			// to nothing at 0.5.
			for (i = Math.PI; i > phaseData[0] * Math.PI * 2.0; i -= Math.PI/180)
				bufferGraphics.drawArc((int)(bufferWidth/2 + Math.cos(i)*bufferWidth/2), 0, (int)(-Math.cos(i)*bufferWidth), bufferHeight, 90, 180);
		}
		else if (phaseData[0] > 0.5 && phaseData[0] <= 0.75)
		{
			double i;
			// From 0.5 the right side is darkened by outlines, in steps widening until the right
			// half is dark at 0.75.
			for (i = 0.0; i < (phaseData[0] - 0.5) * Math.PI * 2.0; i += Math.PI / 180) bufferGraphics.drawArc((int)(bufferWidth / 2 - Math.cos(i) * bufferWidth / 2.0 + 1.5), 0, (int)(Math.cos(i) * bufferWidth - 0.5), bufferHeight, -90, 180);
		}
		else if (phaseData[0] > 0.75)
		{
			// The right half is dark, and a half-ellipse on the left grows to the full width at p
			// = 1.
			bufferGraphics.fillRect((bufferWidth + 1) / 2, 0, (bufferWidth + 1) / 2, bufferHeight);
			bufferGraphics.fillArc((int)(bufferWidth / 2 + Math.cos((phaseData[0] - 0.5) * Math.PI * 2.0) * bufferWidth / 2.0 + 1.5), 0, (int)(-Math.cos((phaseData[0] - 0.5) * Math.PI * 2.0) * bufferWidth + 1.5), bufferHeight, 90, 180);
		}
		
		// Anchor 0 is TOP|LEFT, so subtracting the full buffer size puts the moon's bottom-right
		// corner on the arc point, while the sun below is centred through its half sizes.
		if (moonPos != -1.0)
			if (moonPos <= riseToZenithSpan)
				graphics.drawImage
				(
					makeBlackTransparent(moonBuffer),
					(int)(sunriseX + moonPos) - bufferWidth,
					(int)(zenithY + (riseToZenithSpan - moonPos) * (riseToZenithSpan - moonPos) * riseCurve) - bufferHeight,
					0
				);
			else
				graphics.drawImage
				(
					makeBlackTransparent(moonBuffer),
					(int)(sunriseX + moonPos) - bufferWidth,
					(int)(zenithY + (moonPos - riseToZenithSpan) * (moonPos - riseToZenithSpan) * setCurve) - bufferHeight,
					0
				);

		//sun rise
		if (sunPos != -1.0)
			if (sunPos <= riseToZenithSpan)
				graphics.drawImage
				(
					sunImage,
					(int)(sunriseX + sunPos) - sunHalfWidth,
					(int)(zenithY + (riseToZenithSpan - sunPos) * (riseToZenithSpan - sunPos) * riseCurve) - sunHalfHeight,
					0
				);
			else
			//sun set
				graphics.drawImage
				(
					sunImage,
					(int)(sunriseX + sunPos) - sunHalfWidth,
					(int)(zenithY + (sunPos - riseToZenithSpan) * (sunPos - riseToZenithSpan) * setCurve) - sunHalfHeight,
					0
				);
	}
}
