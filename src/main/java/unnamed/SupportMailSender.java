/*
 * Sends an e-mail through an SMTP client on its own thread and handles the commands of the
 * ActivationForm it creates. The message is either a diagnostic report or, in mode 1, just the
 * form's body text. The mode chosen in the constructor decides the report content, whether the
 * stored "err" record is deleted after sending, which screen is shown afterwards and whether the
 * background-task screen is ended. handleCommand starts sending through startSending, whose static
 * sending flag lets only one send thread run at a time across instances, and run clears that flag
 * when it finishes. The activate command compares the typed code with a value read from a record
 * whose key getId builds.
 */
package unnamed;

import java.util.Calendar;

public final class SupportMailSender implements CommandHandler, Runnable {
    ActivationForm form = null;
    /**
     * step records how far run got, from 2 to 8, and is written into the error log when sending
     * fails.
     */
    private int step = 0;
    private int mode = 0; // 0 and 3 delete the stored error after sending, 2 and 3 fill in the subject automatically
    /**
     * The flag is static, so every instance shares this guard. It is set in startSending and
     * cleared at the end of run whether sending succeeded or not.
     */
    private static boolean sending = false;

    public SupportMailSender() {
        form = new ActivationForm(0);
        form.setHandler(this);
    }
    
    /**
     * The mode is passed to the form as well, so the form and this handler work from the same kind
     * of message.
     */
    public SupportMailSender(int mtype) {
        mode = mtype;
        form = new ActivationForm(mode);
        form.setHandler(this);
    }

    public final void run() {
        SmtpClient sm = null;
    	try {
    		String err = "";
                // Modes 0, 2 and 3 build a diagnostic report; any other mode takes the else branch
                // below and sends the body text alone.
                if (mode == 0 || mode == 2 || mode == 3) {

                    AppMain.startBackgroundTask();

                    // The automatic modes overwrite the subject and reply-to fields before those
                    // fields are read into the report.
                    if (mode == 2 || mode == 3) {
                        form.subjectField.setString(main.instance.appName);
                        form.feedbackField.setString("auto");
                    }

                    err = "Ответить на: " + form.feedbackField.text + " \n";
	        	err = err + form.bodyField.text;
	        	// The stored error text is added only when the record exists and the form reports
	        	// failed.
	        	if (WeatherService.exists("err") && form.failed) {
                                err = err + WeatherService.readRecord("err");
                        }
		    err = err + " \n";

	        	err = err + System.getProperty("microedition.platform") + " \n";

                        err = err + "IMEI " + Settings.getImei() + " \n";
                        // A ConfigLoader is created if none exists and used only to look up the
                        // MCC name. It is then cleared and its static instance set to null, so the
                        // table is not kept in memory.
                        if (ConfigLoader.instance == null) {new ConfigLoader();}
                        KeyValueStore mccTable = ConfigLoader.instance.loadMccTable();
                        GeoService.refreshCellInfo();
                        if (mccTable.containsKey(GeoService.mcc)) {
                            err = err + "MCC " + GeoService.mcc + " (" + mccTable.get(GeoService.mcc) + ") \n";
                        }
                        ConfigLoader.instance.clear();
                        ConfigLoader.instance = null;


                        GeoService.refreshCellInfo();

                        // Position, address and elevation are added only when the cell information
                        // is complete; otherwise the report goes straight on to the device
                        // figures.
                        if (GeoService.hasCompleteCellInfo()) {
                            GeoService.updateLocation();
                            err = err + GeoService.getLatitudeText() + "," + GeoService.getLongitudeText() + " \n";
                            err = err + GeoService.country() + " \n";
                            err = err + GeoService.region() + " \n";
                            err = err + GeoService.city() + " \n";
                            err = err + GeoService.street() + " \n";
                            err = err + GeoService.getElevationText() + "m \n";
                        }

                        err = err + "Heap " + Runtime.getRuntime().freeMemory() + " \n";
                        err = err + "Fps " + AppMain.waitScreen.tickFps() + " \n";
                        err = err + "Threads " + Thread.activeCount() + " \n";

                        err = err + "Screensize " + form.getWidth() + "x" + form.getHeight() + " \n";

                        err = err + "Touchscreen " + form.hasPointerEvents() + " \n";
                }
                else {
                    // the subscription request carries the e-mail and wallet typed into the form
                    err = form.bodyField.text + " \n";
                }

	        // The body and the subject are quoted-printable encoded to match the
	        // Content-Transfer-Encoding header added below. The body also gets a closing line with
	        // the app name.
	        String szToSend = QuotedPrintable.encode(err + " \nОтправлено с " + main.instance.appName, false);
                //send message
                step = 2;
                // The host field holds host and port separated by a colon: host:587 gives parts[0]
                // = host and parts[1] = 587, which is parsed as the port below.
                String[] parts = WeatherService.split(form.smtpHostField.text, ":");
                step = 3;
                sm = new SmtpClient(new SmtpSocket());
                step = 4;
                // The login field also serves as the sender address of the message built next.
                sm.connect(parts[0], Integer.parseInt(parts[1]), form.loginField.text, form.passwordField.text);
                step = 5;
                MailMessage ms = new MailMessage(form.loginField.text, form.recipientField.text, QuotedPrintable.encode(form.subjectField.text, true));
                step = 6;
                ms.addHeader("X-mailer: 1.0");
                ms.addHeader("Content-Type: text/plain; charset=UTF-8");
                ms.addHeader("Content-Transfer-Encoding: quoted-printable");
                // The whole encoded body is added as a single line ending in CRLF.
                ms.lines.addElement(szToSend + "\r\n");
                step = 7;
                sm.sendMessage(ms);
                sm.close();

                step = 8;
                // Only modes 0 and 3 delete the stored error, so modes 1 and 2 leave it in place
                // for a later report.
                if (mode == 0 || mode == 3) {
                    WeatherService.delete("err");
                }

		// Only the interactive modes 0 and 1 end the background task here and show a success
		// message.
		if (mode == 0 || mode == 1) {
                    AppMain.endBackgroundTask();

		    main.instance.showError("Инфо", "Сообщение успешно отправлено");
		    if (WeatherService.voiceEnabled) {
                        WeatherService.sounds.play("info");
		    } 
                }
	    }
		catch (Exception e) {
            try {
                if (sm != null) {
                    sm.close(); // the connection of a refused login or message
                }
            } catch (Exception closing) {
            }
            // The log entry carries the step reached; for example, 4 means the failure came from
            // connecting or logging in.
            main.instance.logError("send mail: " + " " + step + " " + e.toString());      
		}
    	
	    // Reached on success and on failure alike, so a new send can start afterwards.
	    sending = false;

        if (mode == 0) {
	        AppMain.setDisplayable(main.instance.mainMenu);
        }
		else if (mode == 1) {
			AppMain.setDisplayable(main.instance.settingsForm);
		}
		else {
			// the background report (modes 2 and 3) ends its "please wait" screen too
			AppMain.endBackgroundTask();
		}
    }

    public final void handleCommand(MenuCommand cmd, CommandCanvas c) {
    	// In every mode except 0, the mail settings typed into the form are saved before any
    	// command is handled.
    	if (mode != 0) { form.saveMailSettings(); }
        if(cmd == ActivationForm.sendCommand) {
            startSending();
        } 
        else if (cmd == ActivationForm.activateCommand) {
            // the check and its message on a thread of their own, off the event thread
            new Thread(new Runnable() {
            public final void run() {
            try {
                // The expected code is the number stored under the getId key plus a fixed
                // constant, and a record named email must also exist. On a match the app is marked
                // activated and the current time in milliseconds is written to the activate
                // record.
                if ( GeoService.hasRecord("email") &&  form.activationCodeField.text.equals("" + (Integer.parseInt(GeoService.readRecord(getId())) + 21031988))) {

                    main.instance.activated = true;

                    GeoService.writeRecord("activate", ""+ main.instance.calendar.getTime().getTime());
                    form.saveActivationCode();
                    AppMain.setDisplayable(main.instance.settingsForm);
                    main.instance.showError("Инфо", "Подписка активна");
                } else {
                    main.instance.showError("Инфо", "Неверный код"); 
                }

            } catch (Exception e) {
                // The message shows the exception next to the typed code and the expected code.
                main.instance.showError("Инфо", e.toString() + " " + form.activationCodeField.text + "!=" + (Integer.parseInt(GeoService.readRecord(getId())) + 21031988));
            }
            }
            }).start();
        }
        else if(cmd == ActivationForm.backCommand) {
        	// Back changes the screen only in modes 0 and 1; in the automatic modes it does
        	// nothing.
        	if (mode == 0) {
    	        AppMain.setDisplayable(main.instance.mainMenu);
            }
    		else if (mode == 1) {
    			AppMain.setDisplayable(main.instance.settingsForm);
    		}
        }
    }

    /**
     * Returns at once while another send is running, so repeated send commands don't start
     * parallel SMTP sessions.
     */
    public final void startSending() {
        if(sending) {
            return;
        }
        sending = true;
        new Thread(this).start();
    }
    
    /**
     * The key joins the stored e-mail, the month, the year, the platform name and the IMEI, so it
     * changes each month and with the device. Calendar.MONTH is zero-based, so the +1 turns index
     * 2 into 3.
     */
    private static String getId() {
        return (  GeoService.readRecord("email")) + (  main.instance.calendar.get(Calendar.MONTH) + 1) + ( main.instance.calendar.get(Calendar.YEAR)) + ( System.getProperty("microedition.platform"))  + Settings.getImei();
    }   
}
