/*
 * Runs a weather-forecast MIDlet for Java ME phones. startApp builds the option controls, restores
 * or seeds the stored settings, creates the commands and main screen and loads the last town's
 * forecast; destroyApp saves settings, may report uptime and may schedule a restart. Forecasts
 * come from WeatherService.load into a WeatherWidget that updateWeather places on mainMenu, while
 * locateAndLoad and updateLocation turn a cell or geocoded position into a town kept in the stored
 * "list" and "list2" values. Menu commands reach a CommandThread through pendingCommand and
 * pendingScreen. A low-priority thread running run ticks a clock into the main title every second,
 * and the static instance field lets static helpers and other classes reach this object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the MIDlet, the listener for system Alert dismissals, the CommandHandler of the custom
 * screens and the Runnable of the clock thread. startApp must run before most methods here, since
 * they use the controls, commands and screens it creates.
 */
public final class main extends MIDlet
		implements CommandHandler, Runnable, CommandListener {

	/**
	 * Main weather screen, replaced by each call to rebuild; run writes the clock into its title
	 * and updateWeather sets its widget.
	 */
	public ScrollableForm mainMenu;
	public MenuCommand exitItem;
	public MenuCommand backCommand;
	/**
	 * Current forecast widget; updateWeather deactivates and clears the old one before building a
	 * new one, and updateWeatherOnDay paints it for the png export.
	 */
	public WeatherWidget weatherView = null;
	/**
	 * Set true by rebuild when the "lbs" key is stored; checkLocation calls locateAndLoad only
	 * while it is true.
	 */
	boolean locatorEnabled = false;
	LangTable langTable;
	public MenuCommand updateCommand;
	public MenuCommand acceptCommand;
	public MenuCommand refreshCommand;
	public MenuCommand settingsCommand;
	/**
	 * Mirrors option 2 once settings are read; while it is true, showError uses a system Alert and
	 * the theme renderer cache is switched off.
	 */
	boolean lightInterface = false;
	public MenuCommand calcCommand;
	public MenuCommand altInputCommand;
	public MenuCommand locatorCommand;
	public MenuCommand checkCommand;
	public MenuCommand extrasCommand;
	public MenuCommand helpCommand;
	public MenuCommand bugCommand;
	public MenuCommand forecastCommand;
	public MenuCommand leftCommand;
	public MenuCommand rightCommand;
	CityFilter cityFilter;
	public ScrollableForm helpForm;
	/**
	 * Flag group of the extras; its flags are stored by saveSettings right after those of
	 * mainOptions and read back in the same order.
	 */
	public ChoiceGroupItem extraSettings;
	public ScrollableForm weatherForm;
	public TextFieldComponent weatherField;
	public SpeechRecorder speechRecorder = new SpeechRecorder();
	public MenuCommand weatherCommand;
	public MenuCommand supportCommand;
	public MenuCommand searchCommand;
	public MenuCommand geocodeCommand;
	/**
	 * Mirrors option 15, read in both branches of startApp.
	 */
	public boolean backgroundFromFiles = false;
	Backlight backlight;

	NewsLoader newsLoader = null;
	public ScrollableForm cityForm;
	public ScrollableForm locatorForm;
	/**
	 * Socket opened at most once by run and released by close, with its two streams below.
	 */
	private SocketConnection socket;
	private InputStream socketInput;
	private OutputStream socketOutput;
	/**
	 * Cleared after the first attempt in run whether or not the open succeeded, so the connection
	 * is tried once per app start.
	 */
	private boolean socketPending = true;
	public MapCanvas mapCanvas = null;
	public MenuCommand deleteRecordCommand;
	public MenuCommand deleteAllCommand;
	/**
	 * Set in startApp when the stored "path" value is "test"; logError then shows the raw message
	 * and starts no SupportMailSender.
	 */
	boolean testMode = false;
	public ScrollableForm alertForm;
	public TextFieldComponent pathField;
	public MenuCommand acceptItem;
	BackgroundNotifier backgroundNotifier = null;
	public ChoiceList cacheList;
	CalendarExport calendarExport = null;
	public MenuCommand mapCommand;
	public MenuCommand routeCommand;
	public MenuCommand backspaceCommand;
	public MenuCommand detailCommand;
	AlertScreen messageForm = null;
	public MenuCommand clearCommand;
	Alert alertScreen = null;

	public MenuCommand themeEditorCommand;
	public ChoiceGroupItem themeChoice;

	public MenuCommand key4Command;
	public MenuCommand key6Command;

	/**
	 * Start time in milliseconds, set in the constructor and again in init; destroyApp reports the
	 * time since then as uptime.
	 */
	long time = 0;
	public MenuCommand routeMapCommand;
	public ChoiceList mapChoice;
	public MenuCommand whereCommand;
	public MenuCommand spareCommand;
	SupportMailSender mailSender;
	ThemeController themeController;
	/**
	 * Progress marker written into error messages, so a logged "settings: step3 ..." tells that
	 * init failed after step 3 was set.
	 */
	int step = 0;
	public ChoiceGroupItem mainOptions;
	boolean autoUpdateCheck = false;
	String[] upperLetters = { "А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И",
			"Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х",
			"Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я" };
	String[] lowerLetters = StringUtil.sortEntries(new String[] { "а", "б", "в", "г",
			"д", "е", "ж", "з", "и", "й", "к", "л", "м", "н", "о", "п", "р",
			"с", "т", "у", "ф", "х", "ц", "ч", "ш", "щ", "ъ", "ы", "ь", "э",
			"ю", "я" }, false, true, true);
	String[] labelsCopy;
	ChoiceGroupItem choiceGroup;
	public TextFieldComponent textField;
	public TextFieldComponent brightnessField;
	public TextFieldComponent pauseField;
	public TextFieldComponent searchField;
	public MenuCommand translateCommand;
	Vector listBuffer = new Vector();
	public ScrollableForm tzForm;
	public TextFieldComponent tzField;
	Hashtable placeDetails = new Hashtable();
	public MenuCommand refreshCommand2;
	public MenuCommand addSourceCommand;
	public MenuCommand removeSourceCommand;
	public ChoiceGroupItem selectedOptions;
	public ChoiceGroupItem optionsGroup;
	public MenuCommand deleteCityCommand;
	/**
	 * Keys of the stored forecasts from WeatherService.list; init and locateAndLoad compare them
	 * with town, '_' and the date key to set selectedIndex.
	 */
	String[] listEntries;
	/**
	 * Index into listEntries of the current town and date; left unchanged when no entry matches.
	 */
	int selectedIndex = 0;
	/**
	 * True only while the first-run branch of startApp calls showHelp, which then shows the
	 * data-collection notice instead of the FAQ.
	 */
	boolean firstRun = false;
	public MenuCommand exitCommand;
	/**
	 * Starts true and is changed only by the "activate" record check at the end of startApp.
	 */
	boolean activated = true;
	/**
	 * Guards startApp so a second call, as after pauseApp, does not build everything again.
	 */
	private boolean started = false;
	Calendar calendar;
	ScrollableForm listForm;
	public MenuCommand infoCommand;
	public MenuCommand resetCommand;
	public MenuCommand subscribeCommand;
	public MenuCommand checkSpeechCommand;
	public MenuCommand addCityCommand;
	public MenuCommand currentPlaceCommand;
	public MenuCommand optionCommand;
	public MenuCommand actionCommand;
	public ChoiceList menuList;
	public ChoiceList resultList;
	public ChoiceList itemList;
	public ChoiceList entryList;
	public ChoiceList choiceList;
	public ChoiceList selectList;
	public ChoiceList optionList;
	CalendarCanvas appState;

	/**
	 * Records the start time and publishes this object in the static instance field before
	 * startApp runs.
	 */
	public main() {
		new Command("Перейти", 2, 1);
		time = System.currentTimeMillis();
		instance = this;
	}

	/**
	 * Reads record 1 of the "Stngs" store in the layout saveSettings writes: for mainOptions,
	 * extraSettings and themeChoice in turn a count and that many booleans, then the
	 * pointer-events flag and the brightness and pause strings. The store is opened with create
	 * false, so a missing store throws; any failure closes the store and goes to deleteSettings.
	 */
	private void loadSettings() {
		int i;
		try {
			recordStore = RecordStore.openRecordStore("Stngs", false);
			byte[] data = recordStore.getRecord(1);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					data);
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			int count = datainputstream.readInt();
			boolean options[] = new boolean[count];
			for (i = 0; i < count; i++)
				options[i] = datainputstream.readBoolean();

			for (i = 0; i < options.length; i++)
				mainOptions.setItemSelected(i, options[i]);

			count = datainputstream.readInt();
			boolean extras[] = new boolean[count];
			for (i = 0; i < count; i++)
				extras[i] = datainputstream.readBoolean();

			for (i = 0; i < extras.length; i++)
				extraSettings.setItemSelected(i, extras[i]);

			count = datainputstream.readInt();
			boolean themes[] = new boolean[count];
			for (i = 0; i < count; i++)
				themes[i] = datainputstream.readBoolean();

			themeChoice.setSelectedFlags(themes);
			// These three values follow the flag groups; their order and types must match
			// saveSettings exactly, as DataInputStream reads them by position only.
			AppMain.setPointerEvents(datainputstream.readBoolean());
			brightnessField.setString(datainputstream.readUTF());
			pauseField.setString(datainputstream.readUTF());
			datainputstream.close();
			bytearrayinputstream.close();
			recordStore.closeRecordStore();
		}  catch (Throwable exception) {
			try {
				recordStore.closeRecordStore(); // an open store cannot be deleted
			}  catch (Throwable throwable) {
			}
			deleteSettings();
		}
	}

	/**
	 * Rewrites the "Stngs" store as a single record: the old store is deleted first, so the new
	 * data is the first record of a new store and gets ID 1, the record loadSettings reads. Errors
	 * are swallowed, so a failed write after the delete leaves no settings stored.
	 */
	public final void saveSettings() {
		deleteSettings();
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			boolean options[] = mainOptions.selectedFlags;
			dataoutputstream.writeInt(options.length);
			for (int i = 0; i < options.length; i++)
				dataoutputstream.writeBoolean(options[i]);

			boolean extras[] = extraSettings.selectedFlags;
			dataoutputstream.writeInt(extras.length);
			for (int k = 0; k < extras.length; k++)
				dataoutputstream.writeBoolean(extras[k]);

			boolean themes[] = themeChoice.selectedFlags;
			dataoutputstream.writeInt(themes.length);
			for (int m = 0; m < themes.length; m++)
				dataoutputstream.writeBoolean(themes[m]);

			dataoutputstream.writeBoolean(AppMain.isPointerEvents());
			// writeUTF matches readUTF in loadSettings; that format limits each string to 65535
			// encoded bytes.
			dataoutputstream.writeUTF(brightnessField.text);
			dataoutputstream.writeUTF(pauseField.text);
			dataoutputstream.flush();
			dataoutputstream.close();
			byte data[] = bytearrayoutputstream.toByteArray();
			// Opened with create true, since deleteSettings may just have removed the store.
			recordStore = RecordStore.openRecordStore("Stngs", true);
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
		}  catch (Throwable exception) {
		}
	}

	/**
	 * Deletes the whole "Stngs" store only when a reference from an earlier open is held, then
	 * drops that reference; a delete that throws keeps the reference.
	 */
	private void deleteSettings() {
		if (recordStore != null)
			try {
				RecordStore.deleteRecordStore("Stngs");
				recordStore = null;
			}  catch (Throwable throwable) {
			}
	}

	/**
	 * Builds a new help form on each call. On first run it shows the data-collection notice with
	 * accept and exit commands and clears firstRun; otherwise it shows the FAQ with a back
	 * command. Both branches replace the shared acceptCommand field, so code comparing commands
	 * with it sees the command of the latest help form. The form's commands go to this object's
	 * CommandHandler.
	 */
	public final void showHelp() {
		helpForm = new ScrollableForm("Справка");
		Image image = null;
		if (firstRun) {
			helpForm.setTitle("ВНИМАНИЕ!!!");
			helpForm
					.append("Ведется автоматический сбор данных, необходимых для устранений и анализа ошибок работы. Приняв условия пользования программой, Вы автоматически соглашаетесь на сбор информации о выполнении работы программы на вашем телефоне. \n ");
			// A failed icon load leaves image at its previous value, null here, so the command is
			// built without an icon rather than not at all.
			try {
				image = BankFinder.fetchImage("/res/commands/todo.png",
						false);
			} catch (Exception exception) {
			}
			acceptCommand = new MenuCommand("Принять", image, 2);
			try {
				image = BankFinder
						.fetchImage("/res/commands/exit.png", false);
			} catch (Exception exception1) {
			}
			exitCommand = new MenuCommand("Выход", image, 1);
			helpForm.addCommand(acceptCommand);
			helpForm.addCommand(exitCommand);
			helpForm.setListener(instance);
			firstRun = false;
		} else {
			helpForm
					.append("Q: Для чего предназначена эта программа? \n");
			helpForm
					.append("A: Это простой и удобный погодный информер, отображающий прогноз на ближайшие сутки. \n");
			helpForm.append("Q: Откуда берется прогноз? \n");
			helpForm.append("A: worldweatheronline.com\n");
			helpForm
					.append("Q: На улице гроза унесла Элли в страну Оз, а у вас показывает, что должно быть ясно, WTF? \n");
			helpForm
					.append("A: Первое. Читаем первые предложения на этой странице. Второе. Программа только обрабатывает полученные данные, а что там в них содержится - она ни сном, ни духом. Третье. Попробуйте-ка  составить прогноз на сутки самостоятельно, если получится всё точно - удаляйте программу и забудьте про Гисметео. \n");
			helpForm
					.append("Q: Я не разобрался, как пользоваться программой. У вас найдется программа \"выпрямительрукивставлялкамозгов\"? \n");
			helpForm
					.append("A: Программа написана так, чтобы разобралась и обезьяна. Если вам не удалось в чем-то разобраться - возможно вы новый биологический вид одноклеточных О_о \n");
			helpForm
					.append("Q: Что за пункт \"Локатор\"? Я его включил, но ничего не происходит. \n");
			helpForm
					.append("A: Если сидеть на месте, то ничего и не должно происходить. Включенный \"Локатор\" каждые 10 минут проверяет ваше местоположение и, если вы переехали из города А в город Б, то программа автоматически загрузит прогноз погоды для города Б. Мы заботимся об актуальности получаемого вами прогноза погоды))  \n");
			helpForm
					.append("Q: Почему у меня нету этого самого \"Локатора\"? \n");
			helpForm
					.append("A: Значит ваш телефон не позволяет определить местоположение, вот он и не отображается. \n");
			helpForm
					.append("Q: У меня есть просто чумовая идея/я нашел баг/я сделал мод вашей программы. Помогите, что мне делать? \n");
			helpForm
					.append("A: Можете написать мне. Либо прямо из программы через соответствующий пункт, либо в аську/гмейл. Координаты есть в пункте\"От автора\" . И не забудьте подписаться) \n");
			helpForm.append("Q: Я словил баг. Что делать? \n");
			helpForm
					.append("A: Проверьте - последняя ли версия у вас? Возможно я уже его исправил. \n");
			helpForm
					.append("Q: Проверил, версия последняя, а баг есть. Что дальше? \n");
			helpForm
					.append("A: Запоминаем что и как мы делали, заходим в Багрепорт, описываем всё и отправляем мне. \n");
			helpForm
					.append("Q: А нельзя ли добавить звуковое оповещение? \n");
			helpForm.append("A: Оно есть, включаем в настройках и радуемся. \n");
			helpForm
					.append("Q: Я чего-то наклацал, программа не работает как раньше. Что делать? \n");
			helpForm.append("A: Выберите команду \"Сбросить\" в Настройках и всё. \n");
			helpForm
					.append("Q: Как установить свое офоромление программы? \n");
			helpForm
					.append("A: Пользовательская тема: заходиш в Настройки, Редактор тем. Настраиваеш как тебе нужно. Сохраняеш. Ставиш галочку на \"Пользовательской теме\". Должна установится настроенная тобой тема. \n");
			helpForm.append("Q: Можно ли поставить свой фон? \n");
			helpForm
					.append("A: Ставиш галку на  \"Сначала брать фон из ФС\", кидаем в папку камеры (папка в которую программа ложит скриншоты) изображения с именами 0.jpg, 1.jpg ... 4.jpg, отключаем \"Легкий интерфейс\". Теперь программа будет ставить картинки на фон. Сначала будет искать в папке телефона эти самые 0.jpg, 1.jpg ... 4.jpg, если их там нет, то ОДИН РАЗ скачает их с сайта, и сохранит в кеше.\n");
			try {
				image = BankFinder.fetchImage("/res/commands/todo.png",
						false);
			} catch (Exception exception2) {
			}
			acceptCommand = new MenuCommand("Назад", image, 2);
			helpForm.addCommand(acceptCommand);
			helpForm.setListener(instance);
		}
		AppMain.setScreenWithTransition(helpForm, 0);
	}

	/**
	 * Handles only the Dismiss command of the system Alert that showError puts up; any other
	 * command is logged and ignored. Going back redisplays AppMain.getCurrentDisplayable, or
	 * mainMenu when there is none, and clears alertShowing so the next showError can display.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		try {
			print((new StringBuffer()).append(getClass().getName()).append(":")
					.append(displayable.getTitle()).append("/")
					.append(command.getLabel()).toString());
		
			// Matched by label, so any command labelled like Alert.DISMISS_COMMAND is treated as
			// the dismissal.
			if (!command.getLabel().equals(Alert.DISMISS_COMMAND.getLabel()))
				return;
			AppMain.vibrate("100v");
			alertScreen = null;
			if (AppMain.getCurrentDisplayable() != null)
				AppMain.setDisplayable(AppMain.getCurrentDisplayable());
			else
				AppMain.setScreen(mainMenu);
			alertShowing = false;
			return;
		}  catch (Throwable throwable) {
			print((new StringBuffer()).append(getClass().getName()).append(":")
					.append(displayable.getTitle()).append("/")
					.append(command.getLabel()).append("/")
					.append(throwable.toString()).toString());
		}
	}

	/**
	 * Static shortcuts to AppMain for classes that hold no reference to this object.
	 */
	public static void show(Displayable displayable) {
		AppMain.setDisplayable(displayable);
	}

	public static void showForm(CommandCanvas player) {
		AppMain.setScreen(player);
	}

	/**
	 * The int is passed on as the transition kind; the direct calls to
	 * AppMain.setScreenWithTransition in this class all pass 0.
	 */
	public static void showWithEffect(CommandCanvas screen, int i) {
		AppMain.setScreenWithTransition(screen, i);
	}

	/**
	 * Hand-off fields: handleCommand stores the command and its screen here, as CommandThread is
	 * constructed with only this object.
	 */
	public MenuCommand pendingCommand;
	public CommandCanvas pendingScreen;
	public CommandCanvas returnScreen;

	/**
	 * Each menu command runs on a new CommandThread, so the caller returns at once while the
	 * command's work goes on.
	 */
	public final void handleCommand(MenuCommand command, CommandCanvas screen) {
		pendingCommand = command;
		pendingScreen = screen;
		(new CommandThread(this)).start();
	}

	/**
	 * Prints the message, then stores it with a timestamp under "err", newest entry first followed
	 * by the earlier log, so the log grows with each call. In test mode the raw message is shown
	 * and nothing is sent; otherwise a short message is shown only for security, memory or network
	 * errors, and a SupportMailSender built with 3 is started.
	 */
	public final void logError(String message) {
		print(message);
		try {
			calendar = Calendar.getInstance();
			mailSender = null;
			// Hour, minute, second, day and month each pass through WeatherService.pad and are
			// joined with dots and a space; Calendar months count from 0, hence the 1 + before the
			// month.
			String time = (new StringBuffer())
					.append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.HOUR_OF_DAY)).toString())).append(".")
								.append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.MINUTE)).toString())).append(".")
								.append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.SECOND)).toString()))
									.append(' ').append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).toString()))
											.append(".")
											.append(
													WeatherService
															.pad((new StringBuffer())
																	.append(
																			1 + calendar.get(Calendar.MONTH)).toString())).append(".").append(
													calendar.get(Calendar.YEAR)).toString();
			String log;
			if (WeatherService.contains("err")) {
				log = (new StringBuffer()).append(time).append(" \n").append(message)
						.append(" \n").append(
								WeatherService.get("err")).toString();
			} else {
				log = (new StringBuffer()).append(time).append(" \n").append(message)
						.append(" \n").toString();
			}
			WeatherService.put("err", log);
			if (testMode) {
				showError("Ошибка", message);
				return;
			}
			// Several checks can match one message, for example one holding both "IOException" and
			// "Security"; on a device showError's alertShowing guard then lets only the first
			// through.
			if (message.indexOf("Security") != -1)
				showError("Ошибка", "Ошибка безопасности");
			if (message.indexOf("OutOfMemory") != -1)
				showError("Ошибка", "Недостаточно памяти");
			if (message.indexOf("IOException") != -1 || message.indexOf("Connection") != -1)
				showError("Ошибка", "Проблемы с сетью, попробуйте позже");
			if (!testMode) {
				mailSender = new SupportMailSender(3);
				mailSender.startSending();
			}
		}  catch (Throwable throwable) {
		}
	}

	/**
	 * Shows the stored forecasts in a list with delete, delete-all and back commands, or returns
	 * to the main screen when none are stored. Names are cut to the text after the last comma:
	 * "A,B_x" shows as "B_x", while ",B" stays whole because a comma at index 0 fails the > 0
	 * test. The background-task indicator brackets the building of the list.
	 */
	final void showCacheList() {
		listEntries = null;
		listEntries = WeatherService.list();
		if (listEntries != null && listEntries.length > 0) {
			try {
				AppMain.startBackgroundTask();
				cacheList = null;
				String[] names = new String[listEntries.length];
				for (int i = 0; i < listEntries.length; i++) {
					names[i] = listEntries[i];
					int comma;
					// only the part after the last comma is shown
					if ((comma = listEntries[i].lastIndexOf(',')) > 0)
						names[i] = listEntries[i].substring(comma + 1, listEntries[i].length());
				}
				cacheList = new ChoiceList("Прогноз", 3, names, null);
				cacheList.addCommand(deleteRecordCommand);
				cacheList.addCommand(deleteAllCommand);
				cacheList.addCommand(backCommand);
				cacheList.setListener(this);
				AppMain.endBackgroundTask();
				AppMain.setScreenWithTransition(cacheList, 0);
				return;
			} catch (Throwable throwable) {
				logError((new StringBuffer()).append("reinitlist: ")
						.append(throwable.toString()).toString());
				return;
			}
		}
		AppMain.setScreenWithTransition(mainMenu, 0);
	}

	/**
	 * Console output happens only when GeoService.j2me is set, and the text goes through
	 * StringUtil.printable first.
	 */
	public static void print(String s) {
		if (GeoService.j2me)
			System.out.println(StringUtil.printable(s));
	}

	/**
	 * Closes output, input and socket in that order, each on its own so one failing close does not
	 * stop the others, and nulls each so a second call does nothing.
	 */
	private void close() {
		if (socketOutput != null) {
			try {
				socketOutput.close();
			} catch (IOException ioexception) {
			}
			socketOutput = null;
		}
		if (socketInput != null) {
			try {
				socketInput.close();
			} catch (IOException ioexception1) {
			}
			socketInput = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ioexception2) {
			}
			socket = null;
		}
	}

	/**
	 * Body of the low-priority thread started in startApp; it loops for the life of the app with a
	 * one-second sleep. Each pass may open the background socket once and writes the current time,
	 * hours, minutes and seconds through WeatherService.pad joined by colons, into the main screen
	 * title.
	 */
	public final void run() {
		try {
			for (;;) {
				// Flags are read on every pass, so switching option 13 on takes effect within
				// about a second, provided the one attempt is still pending and
				// GeoService.lastDataLength is non-zero.
				boolean aflag[] = mainOptions.selectedFlags;
				// opens the background connection once when it is enabled
				if (socketPending && GeoService.lastDataLength != 0
						&& aflag[13]) {
					close();
					try {
						socket = (SocketConnection) Connector.open("socket://server4.operamini.com:1080");
						// Option 2 of SocketConnection is KEEPALIVE, and 1 turns it on.
						socket.setSocketOption((byte) 2, 1);
						socketInput = socket.openInputStream();
						socketOutput = socket.openOutputStream();
					} catch (Exception exception) {
					}
					socketPending = false;
				}
				// mainMenu is null until rebuild runs and is replaced by each rebuild, so reading
				// the field on every pass picks up the current screen.
				if (mainMenu != null) {
					Calendar calendar = Calendar.getInstance();
					String s = (new StringBuffer())
							.append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.HOUR_OF_DAY)).toString()))
										.append(":")
										.append(WeatherService.pad((new StringBuffer()).append(calendar.get(Calendar.MINUTE)).toString()))
													.append(":")
													.append(
															WeatherService
																	.pad((new StringBuffer())
																			.append(
																					calendar
																							.get(Calendar.SECOND))
																					.toString()))
													.toString();
					mainMenu.setTitle(s);
				}
				try {
					Thread.sleep(1000L);
				} catch (Throwable throwable) {
				}
			}
		}  catch (Throwable throwable1) {
			// Only an unexpected error leaves the loop; it is logged and the clock stops from then
			// on.
			logError((new StringBuffer()).append("main.run:")
					.append(throwable1.toString()).toString());
		}
	}

	/**
	 * Sorts the array in place in ascending order by Shell's method and returns the same array.
	 * Gaps start at half the length and shrink by a factor of 2.2, with 2 forced to 1 so the last
	 * pass is a plain insertion sort. Example: length 10 gives gap 5, then 2 (floor of 5 / 2.2 =
	 * 2.27), then 1, and floor(1 / 2.2) = 0 ends the loop. Lengths 0 and 1 start at gap 0 and
	 * return unchanged.
	 */
	public static int[] shellSort(int[] x) {
		for (int i = x.length / 2; i > 0; i = (i == 2 ? 1 : (int) Math
				.floor(i / 2.2))) {
			int k = i;
			for (int j = k; j < x.length; j++) {
				int temp = x[j];
				int k2 = j;
				// The value moves down its gap chain by swaps; after each swap x[k2 - k] holds
				// temp, so the next comparison still uses the moving value.
				while ((k2 >= k) && (x[k2 - k] > temp)) {
						x[k2] = x[k2 - k];
						x[k2 - k] = temp;
						k2 -= k;
				}
			}
		}
		return x;
	}


	/**
	 * Shows one message at a time: while alertShowing is set, later calls are dropped. With
	 * GeoService.j2me set the text is only printed. The light interface, or a current screen that
	 * is not a CommandCanvas, gets a system Alert that waits for Dismiss in commandAction;
	 * otherwise an AlertScreen is shown with a transition over the current canvas. Either way a
	 * 10-second timer thread then returns to the underlying screen if this message is still up.
	 */
	public final void showError(String title, String text) {
		try {
			if (alertShowing)
				return;
			alertShowing = true;
			if (GeoService.j2me) {
				print((new StringBuffer()).append(getClass().getName())
						.append(":").append(text).toString());
				alertShowing = false;
				return;
			}

			if (main.instance.lightInterface
					|| !(AppMain
							.getCurrentDisplayable() instanceof CommandCanvas)) {
				alertScreen = null;
				alertScreen = new Alert(title, text, null, AlertType.INFO);
				// -2 is Alert.FOREVER, so the Alert stays until the user dismisses it.
				alertScreen.setTimeout(-2);
				alertScreen.setString(text);
				alertScreen.setCommandListener(main.instance);
				AppMain.display.setCurrent(alertScreen); // after the screens made current before it, over the one then shown
			} else {
				CommandCanvas current = (CommandCanvas) AppMain
						.getCurrentDisplayable();
				messageForm = null;
				messageForm = new AlertScreen(title, text, 0);
				messageForm.setString(text);
				messageForm.setListener(main.instance);
				AppMain.showTransition(messageForm, current);
			}
			// The background notifier is used only when sound is on, a notifier exists and
			// AppMain.display reports no current screen.
			if (soundEnabled && backgroundNotifier != null
					&& AppMain.display.getCurrent() == null) {
				if (backgroundNotifier.notifier != null)
					backgroundNotifier.notifier.show(title, text, null);
			}
			final int shown = ++alertCount; // a later message is not taken down by this one's timer
			new Thread() { // the timer on a thread of its own: the caller goes on, its screens go under the message
				public void run() {
					try {
			Thread.sleep(10000L);
			// Example: message 1 is dismissed after 3 seconds and message 2 raises alertCount to
			// 2; when message 1's timer wakes at 10 seconds its shown is 1, so it returns and
			// leaves message 2 up.
			if (!alertShowing || shown != alertCount)
				return;
			alertScreen = null;
			messageForm = null;
			if (AppMain.getCurrentDisplayable() != null)
				AppMain.setDisplayable(AppMain.getCurrentDisplayable());
			else
				AppMain.setScreen(mainMenu);
			alertShowing = false;
					} catch (Exception exception) {
					}
				}
			}.start();

			return;
		} catch (Exception exception) {
			print((new StringBuffer()).append(getClass().getName()).append(":")
					.append(exception.toString()).toString());
		}
	}

	/**
	 * Creates the commands of the main screen and the other screens, most with an icon from
	 * /res/commands. A failed icon load keeps the image of the previous load, so that command
	 * shows an earlier icon; commands built without an image argument have none. extraSettings
	 * must exist first, since its label names the extras command. Pairs such as refreshCommand and
	 * refreshCommand2, or backCommand and acceptCommand, are separate objects with the same label,
	 * so handlers can tell them apart by identity.
	 */
	public final void createCommands() {
		Image image = null;
		try {
			image = BankFinder.fetchImage("/res/commands/remote.png", false);
		} catch (Exception exception) {
		}
		geocodeCommand = new MenuCommand("Показать", null, 1);
		streetViewCommand = new MenuCommand("Показать", null, 1);
		calcCommand = new MenuCommand("Рассчитать", null, 1);
		try {
			image = BankFinder
					.fetchImage("/res/commands/extra.png", false);
		} catch (Exception exception1) {
		}
		resetCommand = new MenuCommand("Сбросить", image, 1);
		try {
			image = BankFinder
					.fetchImage("/res/commands/traff.png", false);
		} catch (Exception exception2) {
		}
		infoCommand = new MenuCommand("Информация", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/download.png", false);
		} catch (Exception exception3) {
		}
		updateCommand = new MenuCommand("Обновить", image, 1);
		try {
			image = BankFinder.fetchImage("/res/commands/exit.png", false);
		} catch (Exception exception4) {
		}
		exitItem = new MenuCommand("Выход", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/fm.png", false);
		} catch (Exception exception5) {
		}
		fileManagerCommand = new MenuCommand("Проводник", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/refresh.png",
					false);
		} catch (Exception exception6) {
		}
		checkCommand = new MenuCommand("Проверить", image, 1);
		try {
			image = BankFinder.fetchImage("/res/commands/mess.png", false);
		} catch (Exception exception7) {
		}
		subscribeCommand = new MenuCommand("Подписка", image, 1);
		try {
			image = BankFinder.fetchImage("/res/commands/del.png", false);
		} catch (Exception exception8) {
		}
		deleteRecordCommand = new MenuCommand("Удалить", image, 2);
		try {
			image = BankFinder
					.fetchImage("/res/commands/redo.png", false);
		} catch (Exception exception9) {
		}
		refreshCommand = new MenuCommand("Обновить", image, 2);
		refreshCommand2 = new MenuCommand("Обновить", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/delAll.png",
					false);
		} catch (Exception exception10) {
		}
		deleteAllCommand = new MenuCommand("Удалить все", image, 2);
		removeSourceCommand = new MenuCommand("Удалить", image, 2);
		leftCommand = new MenuCommand("Лево", 3);
		rightCommand = new MenuCommand("Право", 4);
		key4Command = new MenuCommand("Лево2", 12);
		key6Command = new MenuCommand("Право2", 14);
		try {
			image = BankFinder.fetchImage("/res/commands/todo.png", false);
		} catch (Exception exception11) {
		}
		backCommand = new MenuCommand("Назад", image, 2);
		acceptCommand = new MenuCommand("Назад", image, 2);
		supportCommand = new MenuCommand("Поддержать", 2);
		translateCommand = new MenuCommand("Перевести", 1);
		voiceCommand = new MenuCommand("Озвучить", 1);
		checkSpeechCommand = new MenuCommand("Проверить", 1);
		try {
			image = BankFinder.fetchImage("/res/commands/search.png", false);
		} catch (Exception exception12) {
		}
		searchCommand = new MenuCommand("Поиск", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/weather.png", false);
		} catch (Exception exception13) {
		}
		weatherCommand = new MenuCommand("Прогнозы", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/bug.png", false);
		} catch (Exception exception14) {
		}
		bugCommand = new MenuCommand("Багрепорт", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/min.png", false);
		} catch (Exception exception15) {
		}
		minimizeCommand = new MenuCommand("Свернуть", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/city.png", false);
		} catch (Exception exception16) {
		}
		citiesCommand = new MenuCommand("Города", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/autor.png", false);
		} catch (Exception exception17) {
		}
		try {
			image = BankFinder.fetchImage("/res/commands/del.png", false);
		} catch (Exception exception18) {
		}
		deleteCityCommand = new MenuCommand("Удалить", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/help.png", false);
		} catch (Exception exception19) {
		}
		helpCommand = new MenuCommand("Справка", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/astro.png", false);
		} catch (Exception exception20) {
		}
		extrasCommand = new MenuCommand(extraSettings.label, image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/sett.png", false);
		} catch (Exception exception21) {
		}
		settingsCommand = new MenuCommand("Настройки", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/alter.png", false);
			// Built inside the try, so when the icon fails to load altInputCommand is not created
			// here and keeps its earlier value, null on a first call.
			altInputCommand = new MenuCommand("Альт.ввод", image, 2);
		} catch (Exception exception22) {
		}
		try {
			image = BankFinder.fetchImage("/res/commands/add.png", false);
		} catch (Exception exception23) {
		}
		addCityCommand = new MenuCommand("Добавить", image, 2);
		addSourceCommand = new MenuCommand("Добавить", image, 2);
		readNewsCommand = new MenuCommand("Читать", 1);
		try {
			image = BankFinder.fetchImage("/res/commands/c.png", false);
		} catch (Exception exception24) {
		}
		backspaceCommand = new MenuCommand("<C", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/clear.png", false);
		} catch (Exception exception25) {
		}
		clearCommand = new MenuCommand("Очистить", image, 2);
		applyCommand = new MenuCommand("Ввод", 2);
		try {
			image = BankFinder.fetchImage("/res/commands/theme.png", false);
		} catch (Exception exception26) {
		}
		themeEditorCommand = new MenuCommand("Редактор тем", image, 1);

		detailCommand = new MenuCommand("Подробно", 1);
		routeMapCommand = new MenuCommand("Карта", 1);
		mapCommand = new MenuCommand("Карта", 1);
		routeCommand = new MenuCommand("Проложить", 1);
		forecastCommand = new MenuCommand("Прогноз", 2);
		saveLocationCommand = new MenuCommand("Сохранить", 1);
	}

	/**
	 * One-time setup guarded by firstInit: restores the voice path field, selects the list entry
	 * of the current town and date, loads the short-news list when enabled, starts the update
	 * check and schedules three repeating timers. step records progress for the error message. The
	 * timers run UpdateTask after one minute and then hourly, ConditionalUpdateTask every minute,
	 * and ShortikiTask every 45 seconds.
	 */
	public final void init() {
		try {
			if (firstInit) {
				firstInit = false;
				// The field defaults to "/voice.mp3" and takes the stored "path" value when there
				// is one; the same key set to "test" turns testMode on in startApp.
				pathField = new TextFieldComponent("", "/voice.mp3",
						500, 0);
				if (WeatherService.contains("path"))
					pathField.setString(WeatherService
							.get("path"));
				step = 101;
				print((new StringBuffer()).append(getClass().getName()).append(
						":set uitf7").toString());
				step = 1;
				time = System.currentTimeMillis();
				calendar.get(Calendar.HOUR_OF_DAY);
				calendar.get(Calendar.DAY_OF_MONTH);
				step = 2;
				firstRun = false;
				print((new StringBuffer()).append(getClass().getName()).append(
						":set counter").toString());
				if (listEntries == null)
					listEntries = WeatherService.list();
				// An entry matches when it equals town, '_' and the date key; with several matches
				// the last one wins.
				for (int i = 0; i < listEntries.length; i++)
					if (listEntries[i].equals((new StringBuffer())
							.append(WeatherService.town)
									.append('_')
									.append(
											WeatherService.getDateKey())
											.toString()))
						selectedIndex = i;

				step = 3;
				print((new StringBuffer()).append(getClass().getName()).append(
						":shortiki").toString());
				if (shortikiEnabled)
					shortikiList = RemoteData.getShortikiNews();
				step = 5;
				print((new StringBuffer()).append(getClass().getName()).append(
						":threadd").toString());

				new UpdateCheckThread(this).start();
				
				print((new StringBuffer()).append(getClass().getName()).append(
						":timertasks").toString());
				step = 100;
				// Each schedule gets its own Timer, so each task runs on a thread of its own and a
				// slow task does not delay the others.
				new Timer().schedule(new UpdateTask(),
						60000L, 3600000L);
				new Timer().schedule(
						new ConditionalUpdateTask(), 60000L, 60000L);
				new Timer().schedule(new ShortikiTask(),
						45000L, 45000L);
				print((new StringBuffer()).append(getClass().getName()).append(
						":finish").toString());
				step = 6;
				firstInit = false;
			}
		}  catch (Throwable throwable1) {
			logError((new StringBuffer()).append("settings: step").append(step)
					.append(' ').append(throwable1.toString()).toString());
		}
	}

	/**
	 * Runs once, since started turns later calls into no-ops. After the modification check it
	 * builds the settings controls and takes one of two paths: with a stored "last" town it loads
	 * settings, applies the option flags, builds commands and the main screen, runs init and loads
	 * that town's forecast; without one it seeds first-run defaults, saves and reloads them and
	 * shows the notice through showHelp. Both paths start the clock thread, and the "activate"
	 * record then decides activated.
	 */
	public final void startApp() {
		if (started)
			return;

		started = true;

		AppMain.setMidlet(instance);
		AppMain.setKeyMode(true);
		fps = AppMain.waitScreen.tickFps();
		screenWidth = AppMain.waitScreen.getWidth();
		screenHeight = AppMain.waitScreen.getHeight();
		Image image = null;
		// Light interface is on until the stored options are read, so a showError before then uses
		// a system Alert.
		lightInterface = true;
		boolean flag = false;

		try {
			image = BankFinder
					.fetchImage("/res/commands/exit.png", false);
		} catch (Exception exception2) {
		}
		exitItem = new MenuCommand("Выход", image, 2);
		try {
			if (WeatherService.contains("path")
					&& WeatherService.get("path")
							.equals("test"))
				testMode = true;
		} catch (Exception exception) {
		}
		try {
			image = BankFinder.fetchImage("/res/commands/todo.png", false);
		} catch (Exception exception1) {
		}
		backCommand = new MenuCommand("Назад", image, 2);
		acceptCommand = new MenuCommand("Назад", image, 2);

		// appName becomes the name, '_' and the version parsed as a double: version "1.5" gives
		// name_1.5, while "1.5.2" fails to parse and sets flag, which counts as a modified build.
		appName = getAppProperty("MIDlet-Name");
		try {
			appName = (new StringBuffer()).append(appName).append("_")
					.append(
							Double.parseDouble(getAppProperty("MIDlet-Version")
									.trim())).toString();
		} catch (Exception exception3) {
			flag = true;
			print("modd");
		}

		// the build counts as modified when its name or version does not match
		char a[] = { 'S', 'K', 'L', '-', 'W', 'e', 'a', 't', 'h', 'e', 'r' };
		if (!getAppProperty("MIDlet-1").startsWith(new String(a))) {
			print((new StringBuffer()).append(getAppProperty("MIDlet-1"))
					.append("!=").append(new String(a)).toString());
		}
		if (!appName.startsWith(new String(a))) {
			print((new StringBuffer()).append(appName).append("!=")
					.append(new String(a)).toString());
		}
		// On a mismatch only the warning form with exit and update commands is shown and startApp
		// returns, so no settings, main screen or clock thread are set up.
		if (flag || !getAppProperty("MIDlet-1").startsWith(new String(a))
				|| !appName.startsWith(new String(a))) {
			try {
				try {
					image = BankFinder.fetchImage(
							"/res/commands/download.png", false);
				} catch (Exception exception4) {
				}
				updateCommand = new MenuCommand("Обновить", image, 1);
				ScrollableForm infoform = new ScrollableForm(
						"Внимание!");
				infoform
						.append("Обнаружена модификация приложения! Автор ответственности за использование модификации не несет и предлагает скачать официальную последнюю версию.");
				infoform.addCommand(exitItem);
				infoform.addCommand(updateCommand);
				infoform.setListener(instance);
				AppMain.setScreen(infoform);
				return;
			}  catch (Throwable throwable) {
			}
		}

		try {
			image = BankFinder.fetchImage("/res/commands/todo.png", false);
		} catch (Exception exception5) {
		}
		// alertForm is shared with showAlertLines, which refills it on each call; it starts
		// inactive.
		acceptItem = new MenuCommand("Принять", image, 2);
		alertForm = new ScrollableForm("");
		alertForm.addCommand(acceptItem);
		alertForm.setListener(this);
		alertForm.setActive(false);
		calendar = WeatherService.now();
		// Built-in theme 3 matches the first-run selection of theme item 2, since applySettings
		// maps item i to theme i + 1.
		AppMain.applyBuiltInTheme(3);
		Vector vector = new Vector();
		vector.addElement("Космическая погода");
		vector.addElement("Новости");
		vector.addElement("Астролаборатория");
		vector.addElement("Гороскоп");
		vector.addElement("Финансы");
		vector.addElement("Поиск мест");
		vector.addElement("Панорамы");
		vector.addElement("Маршруты");
		vector.addElement("Карты");
		vector.addElement("Калькулятор дат");
		vector.addElement("Банкоматы");
		vector.addElement("Геокодер");
		vector.addElement("Google StreetView");
		vector.addElement("События");
		vector.addElement("Графики");
		vector.addElement("Переводчик");
		// The order of these labels gives the flag indexes stored for extraSettings; the first-run
		// branch selects all of them.
		String[] extra_items = new String[vector.size()];
		vector.copyInto(extra_items);

		brightnessField = new TextFieldComponent(
				"Яркость (0..255)", "255", 3, 2);
		pauseField = new TextFieldComponent(
				"Пауза между предложениями при озвучивание прогнозов (в мс)",
				"1000", 5, 2);
		extraSettings = new ChoiceGroupItem(
				"Еще", 2, extra_items, null);
		themeChoice = new ChoiceGroupItem("Тема",
				4, new String[] { "Голубая", "Серая", "Синяя", "Черная" }, null);
		// Each label's index is the index used with mainOptions flags throughout this class, for
		// example 13 for the background socket and 16 for reloading on every start; inserting a
		// label in the middle shifts every later flag and misreads stored settings.
		mainOptions = new ChoiceGroupItem("Основные", 2,
				new String[] { "Автозапуск", "Оповещения",
						"Легкий интерфейс", "Озвучивать события",
						"Автопроверка обновлений", "Отключить обводку текста",
						"Шортики", "Пользовательская тема", "Добавлять в Календарь",
						"Уведомления в Activity", "Не отображать иконки",
						"Экспорт в png", "Экспорт в xml",
						"Теневое соединение", "Управление подсветкой",
						"Сначала фон из ФС",
						"Всегда обновлять прогноз"
						}, null);
		step = 0;
		// A stored "last" town marks a start after the first one.
		if (WeatherService.contains("last")) {
			loadSettings();
			Thread thread = new Thread(this);
			thread.setPriority(1);
			thread.start();

			try {
				boolean[] b = mainOptions.getSelectedFlags();
				// Flag mapping used in both branches: 1 WeatherService.soundEnabled, 2 light
				// interface, 3 voice, 4 update check, 5 text outline (inverted), 6 short news, 7
				// user theme, 8 calendar export, 9 this class's soundEnabled for the notifier, 10
				// updatesEnabled (inverted), 14 backlight, 15 background files.
				WeatherService.soundEnabled = b[1];
				lightInterface = b[2];
				WeatherService.voiceEnabled = b[3];
				autoUpdateCheck = b[4];
				shortikiEnabled = b[6];
				ThemeRenderer.outlineText = !b[5];
				if (lightInterface) {
					ThemeRenderer.setCacheEnabled(false);
				} else {
					ThemeRenderer.setCacheEnabled(true);
				}
				if (b[7] && WeatherService.contains("user_theme")) {
					AppMain.applyTheme(WeatherService
							.get("user_theme"));
					
				}
				backgroundFromFiles = b[15];

				notifyEnabled = b[8];
				soundEnabled = b[9];
				updatesEnabled = !b[10];

			
				if (b[14]) {
					if (backlight == null)
						backlight = Backlight
								.getInstance(instance);
					// The brightness passed on is 255 minus the field value modulo 255: "255"
					// gives 255, "100" gives 155 and "0" gives 255. A non-numeric value throws and
					// skips the rest of this block into the catch.
					backlight.setBrightness(255-
							Integer.parseInt(
									brightnessField
											.getString())
											% 255);
				}

				// A negative pause such as "-500" becomes 500 milliseconds.
				WeatherService.speechPlayer.pause = Math
						.abs(Long.parseLong(pauseField
								.getString()));

				if (soundEnabled && backgroundNotifier == null) {
					backgroundNotifier = new BackgroundNotifier(this);
				}
				if (notifyEnabled && calendarExport == null) {
					calendarExport = new CalendarExport();
				}

				// "lastdate" is compared with day, month and year concatenated without separators,
				// so day 7 of month 3 gives "73" followed by the year; option 16 starts the list
				// load on every start.
				if (b[16]||!WeatherService.get("lastdate").equals((new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).append(calendar.get(Calendar.MONTH) + 1).append(calendar.get(Calendar.YEAR)).toString()))
					startListLoad();

			}  catch (Exception exception6) {
				logError((new StringBuffer()).append("ex3222 ").append(exception6.toString()).toString());

			}
			// Order matters: createCommands before rebuild, which adds those commands to the new
			// mainMenu, and both before init and updateWeather, which use mainMenu.
			createCommands();
			rebuild();
			init();
			AppMain.setScreen(mainMenu);
			AppMain.startBackgroundTask();
			try {
				String s1 = WeatherService
						.get("last");
				// "last" may hold "town=hash", as locateAndLoad writes it, or the bare town, as
				// updateWeather writes it; the part before '=' is the town either way.
				if (s1.indexOf("=") != -1)
					s1 = s1.substring(0, s1.indexOf("="));
				updateWeather(s1, (new StringBuffer()).append(calendar.get(Calendar.HOUR_OF_DAY))
						.toString(), (new StringBuffer()).append(
						calendar.get(Calendar.DAY_OF_MONTH)).toString(), (new StringBuffer())
						.append(1 + calendar.get(Calendar.MONTH)).toString(),
						(new StringBuffer()).append(calendar.get(Calendar.YEAR))
								.toString());

			}  catch (Exception exception8) {
				logError((new StringBuffer()).append("ex3122222223 ")
						.append(exception8.toString()).toString());
			}
			AppMain.endBackgroundTask();

			AppMain.setScreen(mainMenu);

		} else {
			step = 0;

			// First-run defaults: light interface, option 10 and the background socket on, theme
			// item 2, and every extra enabled below.
			mainOptions.setItemSelected(2, true);

			mainOptions.setItemSelected(10, true);

			mainOptions.setItemSelected(13, true);
			themeChoice.setSelectedFlags(new boolean[] { false, false,
					true, false });
			Thread thread = new Thread(this);
			thread.setPriority(1);
			thread.start();
			for (int k = 0; k < extraSettings.getSelectedFlags().length; k++)
				extraSettings.setItemSelected(k, true);

			step = 1;
			// Saving creates the store for later starts, and reading it back applies the stored
			// values to the controls the way a later start will.
			saveSettings();
			loadSettings();
			step = 2;
			try {
				boolean[] b = mainOptions.getSelectedFlags();
				WeatherService.soundEnabled = b[1];
				lightInterface = b[2];
				WeatherService.voiceEnabled = b[3];
				autoUpdateCheck = b[4];
				shortikiEnabled = b[6];
				step = 3;
				ThemeRenderer.outlineText = !b[5];
				if (lightInterface) {
					ThemeRenderer.setCacheEnabled(false);
				} else {
					ThemeRenderer.setCacheEnabled(true);
				}
				step = 4;
				if (b[7] && WeatherService.contains("user_theme")) {
					AppMain.applyTheme(WeatherService.get(
							"user_theme"));
				}
				step = 5;

				backgroundFromFiles = b[15];

				notifyEnabled = b[8];
				soundEnabled = b[9];
				updatesEnabled = !b[10];

			
				if (b[14]) {
					if (backlight == null)
						backlight = Backlight
								.getInstance(instance);
					backlight.setBrightness(255-
							Integer.parseInt(
									brightnessField
											.getString())
											% 255);
				}

				WeatherService.speechPlayer.pause = Math
						.abs(Long.parseLong(pauseField
								.getString()));
				step = 6;
				if (soundEnabled && backgroundNotifier == null) {
					backgroundNotifier = new BackgroundNotifier(this);
				}
				step = 7;
				if (notifyEnabled && calendarExport == null) {
					calendarExport = new CalendarExport();
				}
				step = 8;

				// firstRun makes showHelp show the data-collection notice; showHelp clears it too,
				// and it is cleared again here.
				firstRun = true;
				createCommands();
				step = 81;
				showHelp();
				firstRun = false;
				step = 9;
				// ImageScaler.prepare runs only when GeoService.j2me is not set.
				if (!GeoService.j2me) {
					ImageScaler.prepare();
				}
			}  catch (Exception exception7) {
				logError((new StringBuffer()).append(step).append(" ex3999999 ").append(exception7.toString()).toString());
			}
		}
		// the activation expires relative to the stored timestamp
		try {
			// Without an "activate" record activated keeps its current value, true by default.
			if (!GeoService.hasRecord("activate")) {
				return;
			} else {
				activated = true;
				String s = GeoService
						.readRecord("activate");
				long d = Long.parseLong(s);
				// The stored milliseconds plus a fixed offset give the expiry; once calendar, read
				// earlier in startApp, is after it, the record is deleted and activated becomes
				// false. A record that does not parse also sets false.
				Date date = new Date(d + -1702967296L);
				Calendar c1 = Calendar.getInstance();
				c1.setTime(date);
				if (calendar.after(c1)) {
					activated = false;
					GeoService.deleteRecord("activate");
					return;
				} else {
					activated = true;
					return;
				}
			}
		}  catch (Exception exception9) {
			activated = false;
		}

	}

	/**
	 * Starts a RecordSyncThread on a thread of its own only when a "list" of towns is stored;
	 * resetCache and updateWeatherOnDay instead call its run directly and wait.
	 */
	public final void startListLoad() {
		if (WeatherService.contains("list")) {
			new RecordSyncThread(instance).start();
		}
	}

	/**
	 * Sets GeoService.latitude and longitude, from the phone's position when GeoService reports
	 * one, otherwise from the coordinates of the current town. Those come from a cache stored
	 * under the decimal hashCode of the name as "lat,lon", or from GeoService.geocode, whose
	 * result is then cached. Any failure leaves both at 0.0, which is still written, as "0.0".
	 */
	public static void updateLocation() {
		boolean cellReady = GeoService.isLocationAvailable();
		if (cellReady) {
			GeoService.updateLocation();
		} else {
			double[] arrayOfDouble = new double[2];
			String town = WeatherService.town;
			try {
				// Among the "list" lines that start with the current town, the last one gives the
				// name, taken up to its '='. Example: town "A" with lines "A,B=12" and "AB=34"
				// yields "AB".
				String[] arrayOfString = GeoService.split((WeatherService
						.get("list") + "\n="), "\n");
				for (int i = 0; i < arrayOfString.length; i++) {
					if (!arrayOfString[i].startsWith(town))
						continue;
					town = arrayOfString[i].substring(0, arrayOfString[i]
							.indexOf("="));
				}

				if (WeatherService
						.contains(town.hashCode() + "")) {
					String[] d = WeatherService.split(
							WeatherService.get(town
									.hashCode()
									+ ""), ",");

					arrayOfDouble[0] = Double.parseDouble(d[0]);
					arrayOfDouble[1] = Double.parseDouble(d[1]);

				} else {
					String[] str1 = GeoService.geocode(town);
					arrayOfDouble[0] = Double.parseDouble(str1[0]);
					arrayOfDouble[1] = Double.parseDouble(str1[1]);
					WeatherService.put(town
							.hashCode()
							+ "", arrayOfDouble[0]
							+ "," + arrayOfDouble[1]);
				}

			} catch (Exception localException) {
			}
			GeoService.latitude = arrayOfDouble[0] + "";
			GeoService.longitude = arrayOfDouble[1] + "";
			
		}
	}

	/**
	 * Works once per day by the stored "lastdate": on a matching day it returns at once; otherwise
	 * it reloads every town, then the current one, and exports the forecast as a png of the screen
	 * (option 11) and as weather.xml in AppMain.saveFolder (option 12). Errors outside the xml
	 * export go to logError with "update: ".
	 */
	public final void updateWeatherOnDay() {
		try {
			calendar = Calendar.getInstance();
			if (WeatherService.get("lastdate").equals((new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).append(calendar.get(Calendar.MONTH) + 1).append(calendar.get(Calendar.YEAR)).toString()))
			return;
			else if (WeatherService.contains("list")) {
				new RecordSyncThread(instance).run(); // every town first, so that the export below is of the current one
			}
			String s1 = (new StringBuffer()).append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
			String s2 = (new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
			String s3 = (new StringBuffer()).append(1 + calendar.get(Calendar.MONTH)).toString();
			String s4 = (new StringBuffer()).append(calendar.get(Calendar.YEAR)).toString();
			updateWeather(WeatherService.town, s1, s2, s3, s4);
			boolean[] b = mainOptions.selectedFlags;
			
			if (b[11]) {
				// The image takes mainMenu's size and weatherView paints directly into it, so the
				// export matches what the screen shows.
				int width = mainMenu.getWidth();
				int height = mainMenu.getHeight();
				Image image = Image.createImage(width, height);
				weatherView.paint(image.getGraphics());
				AppMain.saveImage(image, "weather");
			}
			if(!b[12])
				return;
			try {
				if(!AppMain.isEmptyValue(AppMain.saveFolder)){
					String s="weather.xml";
					s=(AppMain.saveFolder+s);		

					// An existing file is deleted and created again so the new XML cannot keep
					// tail bytes of a longer old file.
					AppMain.fileStore.open(s);
					if(AppMain.fileStore.exists()){
						AppMain.fileStore.delete();
						AppMain.fileStore.create();
					}
					else
						AppMain.fileStore.create();
					DataOutputStream file=AppMain.fileStore.openDataOutputStream();
					// The XML text is written as UTF-8 bytes; errors in this block are only
					// printed and do not reach logError.
					file.write(WeatherService.toXml().getBytes("UTF-8"));
					file.flush();
					file.close();
					AppMain.fileStore.close();
				}	
			}  catch (Throwable t) {
				System.out.println(t.toString());
			}
		}  catch (Throwable throwable) {
			logError((new StringBuffer()).append("update: ").append(throwable.toString()).toString());
		}
	}


	/**
	 * locatorIdle is false while a pass runs and true again afterwards, also when the locator is
	 * off; locateAndLoad catches its own errors, so this always returns normally.
	 */
	public final void checkLocation (){
		locatorIdle=false;
		if(locatorEnabled)
		locateAndLoad();
		locatorIdle=true;
		
	}

	/**
	 * Builds a "region,city" name from the cell position, and when it differs from
	 * WeatherService.town adds it to the stored "list2" and "list", marks it as "last" and loads
	 * its forecast. A name whose first part parses as a number is taken as coordinates and
	 * replaced by the reverse-geocoded place. step and lastStep record progress, and errors go to
	 * logError with "locat: " and the step.
	 */
	public final void locateAndLoad() {
		try {
			GeoService.refreshCellInfo();
			GeoService.updateLocation();
			step = 1;
			if (!WeatherService.town
					.equals((new StringBuffer()).append(GeoService.region().trim())
							.append(",").append(GeoService.city().trim())
							.toString())) {
				String town = (new StringBuffer()).append(GeoService.region().trim()).append(",").append(GeoService.city().trim()).toString();
				// Without a city the name ends in a comma, so "R," becomes "R".
				if (town.endsWith(","))
					town = town.substring(0, town.length() - 1);
				double[] arrayOfDouble = new double[2];
				String query = town;
				GeoService.writeRecord("start", town);
				boolean flag = false;
				try {
					// Example: "12.5,40.25" parses here and is treated as coordinates;
					// "North,Town" throws and keeps flag false.
					Double.parseDouble(GeoService.split(query, ",")[0]);
					flag = true;
				} catch (Exception localException2) {
				}
				if (flag) {
					arrayOfDouble[0] = Double.parseDouble(GeoService.split(query, ",")[0]);

					arrayOfDouble[1] = Double.parseDouble(GeoService.split(query, ",")[1]);
					town = GeoService.reverseGeocode(
							arrayOfDouble[0] + "",
							arrayOfDouble[1] + "");
				} else {
					try {
						// Same cache as in updateLocation: "lat,lon" under the decimal hashCode of
						// the query.
						if (WeatherService
								.contains(query.hashCode() + "")) {
							String[] d = WeatherService.split(WeatherService.get(query
									.hashCode()
									+ ""),
									",");

							arrayOfDouble[0] = Double.parseDouble(d[0]);

							arrayOfDouble[1] = Double
									.parseDouble(d[1]);

						} else {
							String[] str1 = GeoService
									.geocode(query);
							arrayOfDouble[0] = Double
									.parseDouble(str1[0]);
							arrayOfDouble[1] = Double
									.parseDouble(str1[1]);
							WeatherService.put(query
									.hashCode()
									+ "", arrayOfDouble[0] + "," + arrayOfDouble[1]);
						}
					} catch (Exception exception2) {
					}
				}

				if (WeatherService.contains("list2")) {
					String str = WeatherService.get("list2");
					// An entry "town=hash \n" is appended only when that exact entry is absent and
					// the stored text is not empty; a missing key is created with this one entry,
					// while an existing empty value is left unchanged. The same rule applies to
					// "list" below.
					if ((!GeoService.isEmpty(str))
							&& (str.indexOf(town + "=" + town.hashCode()) == -1)) {
						WeatherService.put("list2",
								WeatherService.get("list2")
										.concat(town + "=" + town.hashCode()
												+ " \n"));
					}
					
				} else {
					WeatherService.put("list2", town + "=" + town.hashCode()
							+ " \n");
				}
				lastStep = ("add " + town + " to list");
				if (WeatherService.contains("list")) {
					String str2 = WeatherService.get("list");
					if ((!GeoService.isEmpty(str2))
							&& (str2.indexOf(town + "=" + town.hashCode()) == -1)) {
						WeatherService.put("list",
								WeatherService.get("list")
										.concat(town + "=" + town.hashCode()
												+ " \n"));
					}
					
				} else {
					WeatherService.put("list", town + "=" + town.hashCode()
							+ " \n");
				}
				System.out.println(WeatherService.get("list"));
				System.out.println(lastStep);
				step = 3;
				lastStep = "set last opened";
				if (town != null)
					if (WeatherService.contains("last")) {
						WeatherService.delete("last");
						WeatherService.put("last", town
								+ "=" + town.hashCode());
					} else {
						WeatherService.put("last", town
								+ "=" + town.hashCode());
					}
				System.out.println(WeatherService.get("last"));
				System.out.println(lastStep);
				step = 4;
				lastStep = "reload list";
				listEntries = null;
				listEntries = WeatherService.list();
				System.out.println(lastStep);
				lastStep = "update weather";
				if (town != null)
					updateWeather(town,
							(new StringBuffer()).append(
									calendar.get(Calendar.HOUR_OF_DAY)).toString(),
							(new StringBuffer()).append(
									calendar.get(Calendar.DAY_OF_MONTH)).toString(),
							(new StringBuffer()).append(
									1 + calendar.get(Calendar.MONTH)).toString(),
							(new StringBuffer()).append(
									calendar.get(Calendar.YEAR)).toString());
				System.out.println(lastStep);
				step = 5;
				step = 6;
				lastStep = "check  number";
				// Same match as in init: town, '_' and the date key, last match winning.
				if ((listEntries == null) || (town == null)) {
					selectedIndex = 0;
				} else {
					for (int j = 0; j < listEntries.length; j++){
						if (listEntries[j].equals(town + '_'
								+ WeatherService.getDateKey()))
							selectedIndex = j;
					}
				}
				System.out.println(lastStep);
				step = 7;
				lastStep = "ok";
				System.out.println(lastStep);
				// Returning here skips step = 9, which is reached only when the town is unchanged
				// or an error was logged.
				return;
			}
		} catch (Throwable throwable) {
			logError("locat: " + step + ' ' + throwable.toString());
		}
		step = 9;
	}

	public final void pauseApp() {
	}

	public final void showAlertLines(String[] lines, boolean cached) {
		boolean restoreLightInterface = false;
		if (lightInterface)
			restoreLightInterface = true;
		lightInterface = false;
		alertForm.deleteAll();
		alertForm.setItemListener(null);
		alertForm.setActive(false);
		for (int i = 0; i < lines.length; i++) {
			try {
				if (lines[i].startsWith("http://")) {
					Image image;
					if ((image = BankFinder.fetchImage(lines[i], cached)) != null)
						alertForm.appendImage(image, 17);
				} else {
					alertForm.append(String.valueOf(lines[i]).concat(" \n"));
				}
			} catch (Exception exception) {
				logError((new StringBuffer()).append("showalert: ")
						.append(exception.toString()).toString());
			}
		}
		if (restoreLightInterface)
			lightInterface = true;
		AppMain.setScreenWithTransition(alertForm, 0);
	}

	/**
	 * Loads the forecast of town for the given day, month and year and puts a new WeatherWidget on
	 * mainMenu, after deactivating and clearing the old one so it stops drawing.
	 * WeatherService.town after the load, rather than the argument, is stored as "last" and used
	 * for speech. stage goes into the error message: "updateWeather:  21 ..." means
	 * WeatherService.load failed.
	 */
	public final void updateWeather(String town, String hour, String day,
			String month, String year) {
		int stage = 0;
		try {
			listEntries = WeatherService.list();
			if (weatherView != null)
				weatherView.active = false;
			stage = 2;
			if (weatherView != null)
				weatherView.clear();
			weatherView = null;
			stage = 21;
			WeatherService.load(town, day, month, year);
			stage = 22;
			WeatherService.put("last", WeatherService.town);
			stage = 1;
			String cloudiness = WeatherService.getIconIndex();
			String precipitation = WeatherService.getPrecipFlag();
			WeatherService.prepareSpeech();
			String storm = WeatherService.getStormFlag();
			WeatherService.computeAge();
			weatherView = new WeatherWidget(cloudiness, precipitation, storm,
					WeatherService.getWindDirection());
			stage = 3;
			mainMenu.setWidget(weatherView);
			stage = 4;
			stage = 5;
			listEntries = WeatherService.list();
			// Speech is keyed by town, '_' and the date key, the same form as the list entries.
			if (WeatherService.voiceEnabled) {
				WeatherService.speechPlayer.setText((new StringBuffer())
						.append(WeatherService.town).append("_")
						.append(WeatherService.getDateKey()).toString(),
						WeatherService.speechText());
				WeatherService.speechPlayer.play();
			}
			return;
		} catch (Throwable throwable) {
			logError((new StringBuffer()).append("updateWeather:  ")
					.append(stage).append(' ').append(throwable.toString())
					.toString());
			return;
		}
	}

	/**
	 * Replaces mainMenu with a new screen holding commands from createCommands, which must run
	 * first. "Где я?" and the locator command are added only when GeoService reports a location
	 * after refreshCellInfo; the locator label and locatorEnabled follow whether "lbs" is stored.
	 * A failure there only leaves those commands out. The new screen's size is then stored in
	 * screenWidth and screenHeight.
	 */
	public final void rebuild() {
		mainMenu = null;
		mainMenu = new ScrollableForm("Погода");
		mainMenu.addCommand(extrasCommand);
		mainMenu.addCommand(refreshCommand);
		mainMenu.addCommand(weatherCommand);
		mainMenu.addCommand(citiesCommand);
		Image image = null;
		try {
			GeoService.refreshCellInfo();
			if (GeoService.isLocationAvailable()) {
				try {
					image = BankFinder.fetchImage(
							"/res/commands/radar.png", false);
				} catch (Exception exception11) {
				}
				whereCommand = new MenuCommand("Где я? ",
						image, 2);
				currentPlaceCommand = new MenuCommand("Текущий", 1);
				mainMenu.addCommand(whereCommand);
				if (WeatherService.contains("lbs")) {
					locatorCommand = new MenuCommand(
							"Локатор: вкл", 1);
					locatorEnabled = true;
				} else {
					locatorCommand = new MenuCommand(
							"Локатор: выкл", 1);
				}
				mainMenu.addCommand(locatorCommand);
			}
		} catch (Throwable e) {
		}
		mainMenu.addCommand(bugCommand);
		mainMenu.addCommand(settingsCommand);
		mainMenu.addCommand(helpCommand);
		mainMenu.addCommand(infoCommand);
		mainMenu.addCommand(minimizeCommand);
		mainMenu.addCommand(exitItem);
		mainMenu.addCommand(leftCommand);
		mainMenu.addCommand(rightCommand);
		mainMenu.addCommand(key4Command);
		mainMenu.addCommand(key6Command);
		mainMenu.setListener(this);
		screenWidth = mainMenu.getWidth();
		screenHeight = mainMenu.getHeight();
	}

	private RecordStore recordStore = null;
	String appName = "";

	/**
	 * Shuts the app down: may send an uptime report, saves settings, registers a restart alarm
	 * when autostart (option 0) is on, closes the socket and calls notifyDestroyed. The report is
	 * sent only when GeoService.j2me is not set and GeoService.lastDataLength is non-zero; its
	 * errors are printed and do not stop the save.
	 */
	public final void destroyApp(boolean flag) {
		if (WeatherService.isBlank(WeatherService.town))
			notifyDestroyed();
		AppMain.startBackgroundTask();
		try {
			lastStep = "uptime";
			if (!GeoService.j2me && GeoService.lastDataLength != 0)
				try {
					String s = System.getProperty("microedition.platform");
					long time = Math.abs(instance.time
							- System.currentTimeMillis());

					// The elapsed milliseconds are split into days, hours, minutes and seconds
					// joined by colons; for example 125000 ms gives "0:0:2:5".
					long d = time / 0x5265c00L;
					time %= 24L * 0x36ee80L;
					long h = time / 0x36ee80L;
					time %= 0x36ee80L;
					long m = time / 60000L;
					time %= 60000L;
					long s2 = time / 1000L;
					String s1 = (new StringBuffer()).append(d).append(":")
							.append(h).append(":").append(m).append(":")
							.append(s2).toString();
					System.out.println(s1);
					
					HttpConnection connection = (HttpConnection) Connector.open((new StringBuffer())
							.append("http://stats.example/salat/put.php?version=")
									.append(
											instance.getAppProperty(
													"MIDlet-Version").trim())
									.append("&action=uptime&platform=").append(
											s).append("_uptime_").append(s1)
									.toString());

					connection.setRequestMethod(HttpConnection.GET);
					connection.setRequestProperty("User-Agent", System
							.getProperty("microedition.platform")
							+ "/"
							+ Math.abs(GeoService.random.nextInt()));
					connection.setRequestProperty("Accept-Language",
							"ru-ru,ru;");
					InputStream datainputstream = connection.openInputStream();
					// lastDataLength takes available() before the body is read; run's socket
					// attempt and the next report both need it to be non-zero.
					GeoService.lastDataLength = datainputstream
							.available();
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int i;
					while ((i = datainputstream.read()) >= 0) {
						byteArrayOutputStream.write(i);
					}
					datainputstream.close();
					connection.close();
					System.out.println(StringUtil.decode(
							byteArrayOutputStream.toByteArray(),
							"UTF-8"));
					byteArrayOutputStream.close();
				} catch (Exception ex) {
					System.out.println(ex.toString());
				}

			lastStep = "last";
			lastStep = "saverecord";
			saveSettings();

			try {
				boolean b[] = mainOptions.selectedFlags;
				// registerAlarm asks the platform to start this MIDlet 30 seconds from now; a
				// failure, such as a refused permission, is ignored.
				if (b[0]) {
					PushRegistry.registerAlarm(getClass().getName(),
							System.currentTimeMillis() + 30000L);
				}
			}  catch (Throwable tr) {
			}

			lastStep = "exit";
		}  catch (Exception exception) {
		}
		close();
		AppMain.endBackgroundTask();
		notifyDestroyed();
	}

	/**
	 * Set in the constructor; static helpers and other classes reach this MIDlet through it.
	 */
	public static main instance;
	public int fps = 0;
	String lastStep = "";
	Runtime runtime = Runtime.getRuntime();
	public String serverUrl = "http://weather-app.example";
	public boolean updatesEnabled = true;

	int screenWidth = 0;
	int screenHeight = 0;
	public MenuCommand minimizeCommand;
	public MenuCommand citiesCommand;
	/**
	 * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12"; a negative such as
	 * -3 also gets it, giving "0-3".
	 */
	static String twoDigits(int i) {
		if (i < 10)
			return (new StringBuffer()).append("0").append(i).toString();
		else
			return (new StringBuffer()).append(i).toString();
	}

	/**
	 * Cleared on the first init call, so later calls to init do nothing.
	 */
	private boolean firstInit = true;
	boolean locatorIdle = true;
	boolean showChangelog = false; // UpdateCheckThread: the changes of a newly installed version are shown once
	/**
	 * Set while showError has a message up; commandAction and the timer thread clear it.
	 */
	public boolean alertShowing = false;
	/**
	 * Raised for each message shown; each timer thread compares its own copy with it before taking
	 * a message down.
	 */
	int alertCount = 0;
	public MenuCommand voiceCommand;
	/**
	 * Option 9; when set, startApp creates the BackgroundNotifier that showError uses.
	 */
	boolean soundEnabled = false;
	/**
	 * Option 8; when set, startApp creates the CalendarExport.
	 */
	boolean notifyEnabled = false;
	/**
	 * Option 6; when set, init loads shortikiList through RemoteData.
	 */
	boolean shortikiEnabled = false;
	public MenuCommand fileManagerCommand;
	Vector shortikiList = null;

	// the screens that CommandThread builds and keeps, and the commands it checks
	public MenuCommand streetViewCommand;
	public MenuCommand readNewsCommand;
	public MenuCommand saveLocationCommand;
	public MenuCommand applyCommand;
	public MenuCommand findCommand;
	public MenuCommand lastTestCommand;
	public ChoiceList extrasList;
	public ChoiceList keyboardList;
	public ChoiceList savedList;
	public ChoiceList placesList;
	public ChoiceList horoscopeList;
	public ChoiceList helpList;
	public ChoiceList pendingList;
	public ScrollableForm locationForm;
	public ScrollableForm searchForm;
	public ScrollableForm routeForm;
	public ScrollableForm routeDetailForm;
	public ScrollableForm aboutForm;
	public ScrollableForm settingsForm;
	public TextFieldComponent inputField;
	public TextFieldComponent resultField;
	public TextFieldComponent radiusField;
	public TextFieldComponent queryField;
	public ChoiceGroupItem languageChoice;
	public ChoiceGroupItem sourcesChoice;
	public ChoiceGroupItem stepChoice;
	String settingsTitle = "Настройки";
	Vector routeSteps = null;
	String[] horoscopeItems = null;
	FileBrowser fileBrowser = null;
	CommandCanvas extraScreen = null;
	Object cachedWeather = null;
	boolean helpVisible = false;

	// "Обновить": every town reloaded now, on the command's thread (under the busy screen)
	final void resetCache() {
		// run is called directly instead of start, so resetCache returns only after every town has
		// been reloaded.
		new RecordSyncThread(this).run();
	}

	// the options just stored from the settings form that nothing else applies:
	// "Легкий интерфейс" and the built-in theme (unless the user theme is on)
	final void applySettings() {
		// The renderer cache is the opposite of the light interface, as in startApp.
		ThemeRenderer.setCacheEnabled(!lightInterface);
		boolean[] b = mainOptions.getSelectedFlags();
		if (b[7] && WeatherService.contains("user_theme"))
			return;
		boolean[] themes = themeChoice.getSelectedFlags();
		// Each selected theme item i applies built-in theme i + 1, so item 2 "Синяя" gives theme
		// 3; with several selected, the last one applied stays.
		for (int i = 0; i < themes.length; i++)
			if (themes[i])
				AppMain.applyBuiltInTheme(i + 1);
	}

	// "Где я?": the place shown is spoken when "Озвучивать события" is on
	final void onLocationShown() {
		if (WeatherService.voiceEnabled) {
			String place = (new StringBuffer()).append(GeoService.city())
					.append(", ").append(GeoService.street()).toString();
			// The place string is passed as both arguments, which updateWeather fills with a
			// town-and-date key and the spoken text.
			WeatherService.speechPlayer.setText(place, place);
			WeatherService.speechPlayer.play();
		}
	}

}
