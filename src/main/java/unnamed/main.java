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

public final class main extends MIDlet
		implements CommandHandler, Runnable, CommandListener {

	public ScrollableForm mainMenu;
	public MenuCommand exitItem;
	public MenuCommand backCommand;
	public WeatherWidget weatherView = null;
	boolean locatorEnabled = false;
	LangTable mainLayer;
	public MenuCommand updateCommand;
	public MenuCommand acceptCommand;
	public MenuCommand refreshCommand;
	public MenuCommand settingsCommand;
	boolean autoStart = false;
	public MenuCommand calcCommand;
	public MenuCommand pickCommand;
	public MenuCommand locatorCommand;
	public MenuCommand checkCommand;
	public MenuCommand astroCommand;
	public MenuCommand helpCommand;
	public MenuCommand bugCommand;
	public MenuCommand forecastCommand;
	public MenuCommand leftCommand;
	public MenuCommand rightCommand;
	CityFilter cityFilter;
	public ScrollableForm helpForm;
	public ChoiceGroupItem extraSettings;
	public ScrollableForm weatherForm;
	public TextFieldComponent weatherField;
	public SpeechRecorder settingsStore = new SpeechRecorder();
	public MenuCommand weatherCommand;
	public MenuCommand supportCommand;
	public MenuCommand searchCommand;
	public MenuCommand geocodeCommand;
	public boolean extraFlag = false;
	public ScrollableForm infoForm;
	Backlight themeHelper;

	NewsLoader activeScreen = null;
	public ScrollableForm cityForm;
	public ScrollableForm locatorForm;
	private SocketConnection socket;
	private InputStream socketInput;
	private OutputStream socketOutput;
	private boolean socketPending = true;
	public MapCanvas sharedState = null;
	public MenuCommand deleteRecordCommand;
	public MenuCommand deleteAllCommand;
	boolean testMode = false;
	public ScrollableForm alertForm;
	public TextFieldComponent voicePlayer;
	public MenuCommand acceptItem;
	BackgroundNotifier sensorHandler = null;
	public ChoiceList cacheList;
	CalendarExport alarmHandler = null;
	public MenuCommand mapCommand;
	public MenuCommand putCommand;
	public MenuCommand cCommand;
	public MenuCommand detailCommand;
	AlertScreen messageForm = null;
	public MenuCommand clearCommand;
	Alert alertScreen = null;

	public MenuCommand themeEditorCommand;
	public ChoiceGroupItem themeChoice;

	public MenuCommand leftCommand2;
	public MenuCommand rightCommand2;

	long time = 0;
	public MenuCommand mapCommandB;
	public ChoiceList mapChoice;
	public MenuCommand locatorCommand2;
	public MenuCommand spareCommand;
	SupportMailSender progressForm;
	ThemeController commandHelper;
	int step = 0;
	public ChoiceGroupItem mainOptions;
	boolean autoOpen = false;
	String[] defaultLabels = { "А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И",
			"Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х",
			"Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я" };
	String[] translatedLabels = StringUtil.convert(new String[] { "а", "б", "в", "г",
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
	String[] listEntries;
	int selectedIndex = 0;
	boolean firstRun = false;
	public MenuCommand exitCommand;
	boolean activated = true;
	private boolean started = false;
	Calendar calendar;
	ScrollableForm listForm;
	public MenuCommand infoCommand;
	public MenuCommand resetCommand;
	public MenuCommand subscribeCommand;
	public MenuCommand checkNowCommand;
	public MenuCommand addCityCommand;
	public MenuCommand whereCommand2;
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

	public main() {
		new Command("Перейти", 2, 1);
		time = System.currentTimeMillis();
		instance = this;
	}

	private void loadSettings() {
		int i;
		try {
			recordStore = RecordStore.openRecordStore("Stngs", false);
			byte[] abyte0 = recordStore.getRecord(1);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					abyte0);
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			int j = datainputstream.readInt();
			boolean aflag[] = new boolean[j];
			for (i = 0; i < j; i++)
				aflag[i] = datainputstream.readBoolean();

			for (i = 0; i < aflag.length; i++)
				mainOptions.setItemSelected(i, aflag[i]);

			j = datainputstream.readInt();
			boolean aflag1[] = new boolean[j];
			for (i = 0; i < j; i++)
				aflag1[i] = datainputstream.readBoolean();

			for (i = 0; i < aflag1.length; i++)
				extraSettings.setItemSelected(i, aflag1[i]);

			j = datainputstream.readInt();
			boolean aflag2[] = new boolean[j];
			for (i = 0; i < j; i++)
				aflag2[i] = datainputstream.readBoolean();

			themeChoice.setSelectedFlags(aflag2);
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

	public final void saveSettings() {
		deleteSettings();
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			ChoiceGroupItem choicegroup = mainOptions;
			boolean aflag[] = choicegroup.selectedFlags;
			dataoutputstream.writeInt(aflag.length);
			for (int i = 0; i < aflag.length; i++)
				dataoutputstream.writeBoolean(aflag[i]);

			ChoiceGroupItem choicegroup2 = extraSettings;
			boolean aflag2[] = choicegroup2.selectedFlags;
			dataoutputstream.writeInt(aflag2.length);
			for (int k = 0; k < aflag2.length; k++)
				dataoutputstream.writeBoolean(aflag2[k]);

			ChoiceGroupItem choicegroup3 = themeChoice;
			boolean aflag4[] = choicegroup3.selectedFlags;
			dataoutputstream.writeInt(aflag4.length);
			for (int m = 0; m < aflag4.length; m++)
				dataoutputstream.writeBoolean(aflag4[m]);

			dataoutputstream.writeBoolean(AppMain.isPointerEvents());
			TextFieldComponent textfieldcomponent = brightnessField;
			dataoutputstream.writeUTF(((TextWidget) textfieldcomponent).text);
			TextFieldComponent textfieldcomponent2 = pauseField;
			dataoutputstream.writeUTF(((TextWidget) textfieldcomponent2).text);
			dataoutputstream.flush();
			dataoutputstream.close();
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			recordStore = RecordStore.openRecordStore("Stngs", true);
			recordStore.addRecord(abyte0, 0, abyte0.length);
			recordStore.closeRecordStore();
		}  catch (Throwable exception) {
		}
	}

	private void deleteSettings() {
		if (recordStore != null)
			try {
				RecordStore.deleteRecordStore("Stngs");
				recordStore = null;
			}  catch (Throwable throwable) {
			}
	}

	public final void showHelp() {
		helpForm = new ScrollableForm("Справка");
		Image image = null;
		if (firstRun) {
			helpForm.setTitle("ВНИМАНИЕ!!!");
			helpForm
					.append("Ведется автоматический сбор данных, необходимых для устранений и анализа ошибок работы. Приняв условия пользования программой, Вы автоматически соглашаетесь на сбор информации о выполнении работы программы на вашем телефоне. \n ");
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

	public final void commandAction(Command command, Displayable displayable) {
		try {
			print((new StringBuffer()).append(getClass().getName()).append(":")
					.append(displayable.getTitle()).append("/")
					.append(command.getLabel()).toString());
		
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

	public static void showScreen(Displayable displayable) {
		AppMain.setDisplayable(displayable);
	}

	public static void showForm(CommandCanvas player) {
		AppMain.setScreen(player);
	}

	public static void showFormAt(CommandCanvas player, int i) {
		AppMain.setScreenWithTransition(player, i);
	}

	public MenuCommand pendingCommand;
	public CommandCanvas pendingPlayer;
	public CommandCanvas pendingDisplay;

	public final void handleCommand(MenuCommand command, CommandCanvas player) {
		pendingCommand = command;
		pendingPlayer = player;
		CommandThread thread = new CommandThread(this);
		thread.start();
	}

	public final void logError(String s) {
		print(s);
		try {
			calendar = Calendar.getInstance();
			progressForm = null;
			String s1 = (new StringBuffer())
					.append(WeatherService.pad((new StringBuffer()).append(calendar.get(11)).toString())).append(".")
								.append(WeatherService.pad((new StringBuffer()).append(calendar.get(12)).toString())).append(".")
								.append(WeatherService.pad((new StringBuffer()).append(calendar.get(13)).toString()))
									.append(' ').append(WeatherService.pad((new StringBuffer()).append(calendar.get(5)).toString()))
											.append(".")
											.append(
													WeatherService
															.pad((new StringBuffer())
																	.append(
																			1 + calendar.get(2)).toString())).append(".").append(
													calendar.get(1)).toString();
			String s2;
			if (WeatherService.contains("err")) {
				s2 = (new StringBuffer()).append(s1).append(" \n").append(s)
						.append(" \n").append(
								WeatherService.get("err")).toString();
			} else {
				s2 = (new StringBuffer()).append(s1).append(" \n").append(s)
						.append(" \n").toString();
			}
			WeatherService.put("err", s2);
			if (testMode) {
				showError("Ошибка", s);
				return;
			}
			if (s.indexOf("Security") != -1)
				showError("Ошибка", "Ошибка безопасности");
			if (s.indexOf("OutOfMemory") != -1)
				showError("Ошибка", "Недостаточно памяти");
			if (s.indexOf("IOException") != -1 || s.indexOf("Connection") != -1)
				showError("Ошибка", "Проблемы с сетью, попробуйте позже");
			if (!testMode) {
				progressForm = new SupportMailSender(3);
				progressForm.startSending();
			}
		}  catch (Throwable throwable) {
		}
	}

	final void reinitList() {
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
				AppMain.exitGameView();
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

	public static void print(String s) {
		if (GeoService.j2me)
			System.out.println(StringUtil.printable(s));
	}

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

	public final void run() {
		try {
			for (;;) {
				ChoiceGroupItem choicegroup = mainOptions;
				boolean aflag[] = choicegroup.selectedFlags;
				// opens the background connection once when it is enabled
				if (socketPending && GeoService.lastDataLength != 0
						&& aflag[13]) {
					close();
					try {
						socket = (SocketConnection) Connector.open("socket://server4.operamini.com:1080");
						socket.setSocketOption((byte) 2, 1);
						socketInput = socket.openInputStream();
						socketOutput = socket.openOutputStream();
					} catch (Exception exception) {
					}
					socketPending = false;
				}
				if (mainMenu != null) {
					Calendar calendar = Calendar.getInstance();
					String s = (new StringBuffer())
							.append(WeatherService.pad((new StringBuffer()).append(calendar.get(11)).toString()))
										.append(":")
										.append(WeatherService.pad((new StringBuffer()).append(calendar.get(12)).toString()))
													.append(":")
													.append(
															WeatherService
																	.pad((new StringBuffer())
																			.append(
																					calendar
																							.get(13))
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
			logError((new StringBuffer()).append("main.run:")
					.append(throwable1.toString()).toString());
		}
	}

	public static int[] shellSort(int[] x) {
		for (int i = x.length / 2; i > 0; i = (i == 2 ? 1 : (int) Math
				.floor(i / 2.2))) {
			int k = i;
			for (int j = k; j < x.length; j++) {
				int temp = x[j];
				int k2 = j;
				while ((k2 >= k) && (x[k2 - k] > temp)) {
						x[k2] = x[k2 - k];
						x[k2 - k] = temp;
						k2 -= k;
				}
			}
		}
		return x;
	}


	public final void showError(String s, String s1) {
		try {
			if (alertShowing)
				return;
			alertShowing = true;
			if (GeoService.j2me) {
				print((new StringBuffer()).append(getClass().getName())
						.append(":").append(s1).toString());
				alertShowing = false;
				return;
			}

			if (main.instance.autoStart
					|| !(AppMain
							.getCurrentDisplayable() instanceof CommandCanvas)) {
				alertScreen = null;
				alertScreen = new Alert(s, s1, null, AlertType.INFO);
				alertScreen.setTimeout(-2);
				alertScreen.setString(s1);
				alertScreen.setCommandListener(main.instance);
				AppMain.display.setCurrent(alertScreen); // after the screens made current before it, over the one then shown
			} else {
				CommandCanvas current = (CommandCanvas) AppMain
						.getCurrentDisplayable();
				messageForm = null;
				messageForm = new AlertScreen(s, s1, 0);
				messageForm.setString(s1);
				messageForm.setListener(main.instance);
				AppMain.showTransition(messageForm, current);
			}
			if (soundEnabled && sensorHandler != null
					&& AppMain.display.getCurrent() == null) {
				if (sensorHandler.notifier != null)
					sensorHandler.notifier.show(s, s1, null);
			}
			final int shown = ++alertCount; // a later message is not taken down by this one's timer
			new Thread() { // the timer on a thread of its own: the caller goes on, its screens go under the message
				public void run() {
					try {
			Thread.sleep(10000L);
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
		leftCommand2 = new MenuCommand("Лево2", 12);
		rightCommand2 = new MenuCommand("Право2", 14);
		try {
			image = BankFinder.fetchImage("/res/commands/todo.png", false);
		} catch (Exception exception11) {
		}
		backCommand = new MenuCommand("Назад", image, 2);
		acceptCommand = new MenuCommand("Назад", image, 2);
		supportCommand = new MenuCommand("Поддержать", 2);
		translateCommand = new MenuCommand("Перевести", 1);
		voiceCommand = new MenuCommand("Озвучить", 1);
		checkNowCommand = new MenuCommand("Проверить", 1);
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
		cityCommandX = new MenuCommand("Города", image, 2);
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
		astroCommand = new MenuCommand(extraSettings.label, image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/sett.png", false);
		} catch (Exception exception21) {
		}
		settingsCommand = new MenuCommand("Настройки", image, 2);
		try {
			image = BankFinder.fetchImage("/res/commands/alter.png", false);
			pickCommand = new MenuCommand("Альт.ввод", image, 2);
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
		cCommand = new MenuCommand("<C", image, 2);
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
		mapCommandB = new MenuCommand("Карта", 1);
		mapCommand = new MenuCommand("Карта", 1);
		putCommand = new MenuCommand("Проложить", 1);
		forecastCommand = new MenuCommand("Прогноз", 2);
		saveLocationCommand = new MenuCommand("Сохранить", 1);
	}

	public final void init() {
		try {
			if (firstInit) {
				firstInit = false;
				voicePlayer = new TextFieldComponent("", "/voice.mp3",
						500, 0);
				if (WeatherService.contains("path"))
					voicePlayer.setString(WeatherService
							.get("path"));
				step = 101;
				print((new StringBuffer()).append(getClass().getName()).append(
						":set uitf7").toString());
				step = 1;
				time = System.currentTimeMillis();
				calendar.get(11);
				calendar.get(5);
				step = 2;
				firstRun = false;
				print((new StringBuffer()).append(getClass().getName()).append(
						":set counter").toString());
				if (listEntries == null)
					listEntries = WeatherService.list();
				for (int i = 0; i < listEntries.length; i++)
					if (listEntries[i].equals((new StringBuffer())
							.append(WeatherService.town)
									.append('_')
									.append(
											WeatherService.label())
											.toString()))
						selectedIndex = i;

				step = 3;
				print((new StringBuffer()).append(getClass().getName()).append(
						":shortiki").toString());
				if (shortcutsEnabled)
					shortcutList = RemoteData.getShortikiNews();
				step = 5;
				print((new StringBuffer()).append(getClass().getName()).append(
						":threadd").toString());

				new UpdateCheckThread(this).start();
				
				print((new StringBuffer()).append(getClass().getName()).append(
						":timertasks").toString());
				step = 100;
				new Timer().schedule(new UpdateTask(),
						60000L, 3600000L);
				new Timer().schedule(
						new ConditionalUpdateTask(), 60000L, 60000L);
				new Timer().schedule(new RotatingTipTask(),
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

	public final void startApp() {
		if (started)
			return;

		started = true;

		AppMain.setMidlet(instance);
		AppMain.setKeyMode(true);
		pixelScale = AppMain.gameView.tickFps();
		screenWidth = AppMain.gameView.getWidth();
		screenHeight = AppMain.gameView.getHeight();
		Image image = null;
		autoStart = true;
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
		acceptItem = new MenuCommand("Принять", image, 2);
		infoForm = new ScrollableForm("");
		alertForm = infoForm;
		infoForm.addCommand(acceptItem);
		infoForm.setListener(this);
		infoForm.setActive(false);
		calendar = WeatherService.now();
		AppMain.showCode(3);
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
		if (WeatherService.contains("last")) {
			loadSettings();
			Thread thread = new Thread(this);
			thread.setPriority(1);
			thread.start();

			try {
				boolean[] b = mainOptions.getSelectedFlags();
				WeatherService.soundEnabled = b[1];
				autoStart = b[2];
				WeatherService.voiceEnabled = b[3];
				autoOpen = b[4];
				shortcutsEnabled = b[6];
				ThemeRenderer.outlineText = !b[5];
				if (autoStart) {
					ThemeRenderer.setCacheEnabled(false);
				} else {
					ThemeRenderer.setCacheEnabled(true);
				}
				if (b[7] && WeatherService.contains("user_theme")) {
					AppMain.showMessage(WeatherService
							.get("user_theme"));
					
				}
				extraFlag = b[15];

				notifyEnabled = b[8];
				soundEnabled = b[9];
				updatesEnabled = !b[10];

			
				if (b[14]) {
					if (themeHelper == null)
						themeHelper = Backlight
								.getInstance(instance);
					themeHelper.setBrightness(255-
							Integer.parseInt(
									brightnessField
											.getString())
											% 255);
				}

				WeatherService.settings.pause = Math
						.abs(Long.parseLong(pauseField
								.getString()));

				if (soundEnabled && sensorHandler == null) {
					sensorHandler = new BackgroundNotifier(this);
				}
				if (notifyEnabled && alarmHandler == null) {
					alarmHandler = new CalendarExport();
				}

				if (b[16]||!WeatherService.get("lastdate").equals((new StringBuffer()).append(calendar.get(5)).append(calendar.get(2) + 1).append(calendar.get(1)).toString()))
					startListLoad();

			}  catch (Exception exception6) {
				logError((new StringBuffer()).append("ex3222 ").append(exception6.toString()).toString());

			}
			createCommands();
			rebuild();
			init();
			AppMain.setScreen(mainMenu);
			AppMain.startBackgroundTask();
			try {
				String s1 = WeatherService
						.get("last");
				if (s1.indexOf("=") != -1)
					s1 = s1.substring(0, s1.indexOf("="));
				updateWeather(s1, (new StringBuffer()).append(calendar.get(11))
						.toString(), (new StringBuffer()).append(
						calendar.get(5)).toString(), (new StringBuffer())
						.append(1 + calendar.get(2)).toString(),
						(new StringBuffer()).append(calendar.get(1))
								.toString());

			}  catch (Exception exception8) {
				logError((new StringBuffer()).append("ex3122222223 ")
						.append(exception8.toString()).toString());
			}
			AppMain.exitGameView();

			AppMain.setScreen(mainMenu);

		} else {
			step = 0;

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
			saveSettings();
			loadSettings();
			step = 2;
			try {
				boolean[] b = mainOptions.getSelectedFlags();
				WeatherService.soundEnabled = b[1];
				autoStart = b[2];
				WeatherService.voiceEnabled = b[3];
				autoOpen = b[4];
				shortcutsEnabled = b[6];
				step = 3;
				ThemeRenderer.outlineText = !b[5];
				if (autoStart) {
					ThemeRenderer.setCacheEnabled(false);
				} else {
					ThemeRenderer.setCacheEnabled(true);
				}
				step = 4;
				if (b[7] && WeatherService.contains("user_theme")) {
					AppMain.showMessage(WeatherService.get(
							"user_theme"));
				}
				step = 5;

				extraFlag = b[15];

				notifyEnabled = b[8];
				soundEnabled = b[9];
				updatesEnabled = !b[10];

			
				if (b[14]) {
					if (themeHelper == null)
						themeHelper = Backlight
								.getInstance(instance);
					themeHelper.setBrightness(255-
							Integer.parseInt(
									brightnessField
											.getString())
											% 255);
				}

				WeatherService.settings.pause = Math
						.abs(Long.parseLong(pauseField
								.getString()));
				step = 6;
				if (soundEnabled && sensorHandler == null) {
					sensorHandler = new BackgroundNotifier(this);
				}
				step = 7;
				if (notifyEnabled && alarmHandler == null) {
					alarmHandler = new CalendarExport();
				}
				step = 8;

				firstRun = true;
				createCommands();
				step = 81;
				showHelp();
				firstRun = false;
				step = 9;
				if (!GeoService.j2me) {
					ImageScaler.prepare();
				}
			}  catch (Exception exception7) {
				logError((new StringBuffer()).append(step).append(" ex3999999 ").append(exception7.toString()).toString());
			}
		}
		// the activation expires relative to the stored timestamp
		try {
			if (!GeoService.hasRecord("activate")) {
				return;
			} else {
				activated = true;
				String s = GeoService
						.readRecord("activate");
				long d = Long.parseLong(s);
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

	public final void startListLoad() {
		if (WeatherService.contains("list")) {
			new RecordSyncThread(instance).start();
		}
	}

	public static void updateLocation() {
		boolean cellReady = GeoService.isLocationAvailable();
		if (cellReady) {
			GeoService.refreshLocation();
		} else {
			double[] arrayOfDouble = new double[2];
			String town = WeatherService.town;
			try {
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

	public final void updateWeatherOnDay() {
		try {
			calendar = Calendar.getInstance();
			if (WeatherService.get("lastdate").equals((new StringBuffer()).append(calendar.get(5)).append(calendar.get(2) + 1).append(calendar.get(1)).toString()))
			return;
			else if (WeatherService.contains("list")) {
				new RecordSyncThread(instance).run(); // every town first, so that the export below is of the current one
			}
			String s1 = (new StringBuffer()).append(calendar.get(11)).toString();
			String s2 = (new StringBuffer()).append(calendar.get(5)).toString();
			String s3 = (new StringBuffer()).append(1 + calendar.get(2)).toString();
			String s4 = (new StringBuffer()).append(calendar.get(1)).toString();
			updateWeather(WeatherService.town, s1, s2, s3, s4);
			boolean[] b = mainOptions.selectedFlags;
			
			if (b[11]) {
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

					AppMain.fileStore.isHidden(s);
					if(AppMain.fileStore.exists()){
						AppMain.fileStore.delete();
						AppMain.fileStore.create();
					}
					else
						AppMain.fileStore.create();
					DataOutputStream file=AppMain.fileStore.openDataOutputStream();
					file.write(WeatherService.toXml().getBytes("UTF-8"));
					file.flush();
					file.close();
					AppMain.fileStore.isReadable();
				}	
			}  catch (Throwable t) {
				System.out.println(t.toString());
			}
		}  catch (Throwable throwable) {
			logError((new StringBuffer()).append("update: ").append(throwable.toString()).toString());
		}
	}


	public final void checkLocation (){
		busy=false;
		if(locatorEnabled)
		locateAndLoad();
		busy=true;
		
	}

	public final void locateAndLoad() {
		try {
			GeoService.initLocation();
			GeoService.refreshLocation();
			step = 1;
			if (!WeatherService.town
					.equals((new StringBuffer()).append(GeoService.getCity().trim())
							.append(",").append(GeoService.getArea().trim())
							.toString())) {
				String town = (new StringBuffer()).append(GeoService.getCity().trim()).append(",").append(GeoService.getArea().trim()).toString();
				if (town.endsWith(","))
					town = town.substring(0, town.length() - 1);
				double[] arrayOfDouble = new double[2];
				String query = town;
				GeoService.trace("start", town);
				boolean flag = false;
				try {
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
						WeatherService.remove("last");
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
									calendar.get(11)).toString(),
							(new StringBuffer()).append(
									calendar.get(5)).toString(),
							(new StringBuffer()).append(
									1 + calendar.get(2)).toString(),
							(new StringBuffer()).append(
									calendar.get(1)).toString());
				System.out.println(lastStep);
				step = 5;
				step = 6;
				lastStep = "check  number";
				if ((listEntries == null) || (town == null)) {
					selectedIndex = 0;
				} else {
					for (int j = 0; j < listEntries.length; j++){
						if (listEntries[j].equals(town + '_'
								+ WeatherService.label()))
							selectedIndex = j;
					}
				}
				System.out.println(lastStep);
				step = 7;
				lastStep = "ok";
				System.out.println(lastStep);
				return;
			}
		} catch (Throwable throwable) {
			logError("locat: " + step + ' ' + throwable.toString());
		}
		step = 9;
	}

	public final void pauseApp() {
	}

	public final void showAlert(String[] lines, boolean cached) {
		boolean restoreAutoStart = false;
		if (autoStart)
			restoreAutoStart = true;
		autoStart = false;
		infoForm.deleteAll();
		infoForm.setItemListener((ItemListener) null);
		infoForm.setActive(false);
		for (int i = 0; i < lines.length; i++) {
			try {
				if (lines[i].startsWith("http://")) {
					Image image;
					if ((image = BankFinder.fetchImage(lines[i], cached)) != null)
						infoForm.appendImage(image, 17);
				} else {
					infoForm.append(String.valueOf(lines[i]).concat(" \n"));
				}
			} catch (Exception exception) {
				logError((new StringBuffer()).append("showalert: ")
						.append(exception.toString()).toString());
			}
		}
		if (restoreAutoStart)
			autoStart = true;
		AppMain.setScreenWithTransition(infoForm, 0);
	}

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
			String headline = WeatherService.headline();
			String body = WeatherService.body();
			WeatherService.prepare();
			String footer = WeatherService.footer();
			WeatherService.compute();
			weatherView = new WeatherWidget(headline, body, footer,
					WeatherService.extras());
			stage = 3;
			mainMenu.setWidget(weatherView);
			stage = 4;
			stage = 5;
			listEntries = WeatherService.list();
			if (WeatherService.voiceEnabled) {
				WeatherService.settings.setText((new StringBuffer())
						.append(WeatherService.town).append("_")
						.append(WeatherService.label()).toString(),
						WeatherService.speechText());
				WeatherService.settings.play();
			}
			return;
		} catch (Throwable throwable) {
			logError((new StringBuffer()).append("updateWeather:  ")
					.append(stage).append(' ').append(throwable.toString())
					.toString());
			return;
		}
	}

	public final void rebuild() {
		mainMenu = null;
		mainMenu = new ScrollableForm("Погода");
		mainMenu.addCommand(astroCommand);
		mainMenu.addCommand(refreshCommand);
		mainMenu.addCommand(weatherCommand);
		mainMenu.addCommand(cityCommandX);
		Image image = null;
		try {
			GeoService.initLocation();
			if (GeoService.isLocationAvailable()) {
				try {
					image = BankFinder.fetchImage(
							"/res/commands/radar.png", false);
				} catch (Exception exception11) {
				}
				locatorCommand2 = new MenuCommand("Где я? ",
						image, 2);
				whereCommand2 = new MenuCommand("Текущий", 1);
				mainMenu.addCommand(locatorCommand2);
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
		mainMenu.addCommand(leftCommand2);
		mainMenu.addCommand(rightCommand2);
		mainMenu.setListener(this);
		screenWidth = mainMenu.getWidth();
		screenHeight = mainMenu.getHeight();
	}

	private RecordStore recordStore = null;
	String appName = "";

	public final void destroyApp(boolean flag) {
		if (WeatherService.isEmpty(WeatherService.town))
			notifyDestroyed();
		AppMain.startBackgroundTask();
		try {
			lastStep = "uptime";
			if (!GeoService.j2me && GeoService.lastDataLength != 0)
				try {
					String s = System.getProperty("microedition.platform");
					long time = Math.abs(instance.time
							- System.currentTimeMillis());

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
		AppMain.exitGameView();
		notifyDestroyed();
	}

	public static main instance;
	public int pixelScale = 0;
	String lastStep = "";
	Runtime runtime = Runtime.getRuntime();
	public String serverUrl = "http://weather-app.example";
	public boolean updatesEnabled = true;

	int screenWidth = 0;
	int screenHeight = 0;
	public MenuCommand minimizeCommand;
	public MenuCommand cityCommandX;
	static String twoDigits(int i) {
		if (i < 10)
			return (new StringBuffer()).append("0").append(i).toString();
		else
			return (new StringBuffer()).append(i).toString();
	}

	private boolean firstInit = true;
	boolean busy = true;
	boolean showChangelog = false; // UpdateCheckThread: the changes of a newly installed version are shown once
	public boolean alertShowing = false;
	int alertCount = 0;
	public MenuCommand voiceCommand;
	boolean soundEnabled = false;
	boolean notifyEnabled = false;
	boolean shortcutsEnabled = false;
	public MenuCommand fileManagerCommand;
	Vector shortcutList = null;

	// CommandThread: the screens it builds and keeps, the commands it checks, and its names of main's helpers
	public MenuCommand streetViewCommand;
	public MenuCommand readNewsCommand;
	public MenuCommand saveLocationCommand;
	public MenuCommand applyCommand;
	public MenuCommand findCommand;
	public MenuCommand lastTestCommand;
	public ChoiceList settingsItem;
	public ChoiceList keyboardList;
	public ChoiceList savedList;
	public ChoiceList placesList;
	public ChoiceList telescopeList;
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
	public ChoiceGroupItem bundleOptions;
	public ChoiceGroupItem sourcesChoice;
	public ChoiceGroupItem stepChoice;
	String settingsTitle = "Настройки";
	Vector routeSteps = null;
	String[] horoscopeItems = null;
	FileBrowser testScreen = null;
	CommandCanvas extraScreen = null;
	Object cachedWeather = null;
	boolean helpVisible = false;

	public static void show(Displayable displayable) {
		showScreen(displayable);
	}

	public static void showWithEffect(CommandCanvas player, int i) {
		showFormAt(player, i);
	}

	public final void loadWeather(String town, String hour, String day,
			String month, String year) {
		updateWeather(town, hour, day, month, year);
	}

	public final void showAlertLines(String[] lines, boolean cached) {
		showAlert(lines, cached);
	}

	final void showCacheList() {
		reinitList();
	}

	public final void showFaq() {
		showHelp();
	}

	// "Обновить": every town reloaded now, on the command's thread (under the busy screen)
	final void resetCache() {
		new RecordSyncThread(this).run();
	}

	// the options just stored from the settings form that nothing else applies:
	// "Легкий интерфейс" and the built-in theme (unless the user theme is on)
	final void applySettings() {
		ThemeRenderer.setCacheEnabled(!autoStart);
		boolean[] b = mainOptions.getSelectedFlags();
		if (b[7] && WeatherService.contains("user_theme"))
			return;
		boolean[] themes = themeChoice.getSelectedFlags();
		for (int i = 0; i < themes.length; i++)
			if (themes[i])
				AppMain.showCode(i + 1);
	}

	// "Где я?": the place shown is spoken when "Озвучивать события" is on
	final void onLocationShown() {
		if (WeatherService.voiceEnabled) {
			String place = (new StringBuffer()).append(GeoService.city())
					.append(", ").append(GeoService.street()).toString();
			WeatherService.settings.setText(place, place);
			WeatherService.settings.play();
		}
	}

}
