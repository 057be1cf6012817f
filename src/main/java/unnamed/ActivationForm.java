/*
 * Builds one scrollable form in one of two layouts, chosen by the constructor's mode: an error
 * report whose body is prefilled with the platform name and any stored "err" record, or a
 * subscription request and activation page. Each text field is created as an instance field, but
 * only those the constructor adds are shown. Mail settings and the activation code are written to
 * the WeatherService records "mail" and "mail2". loadActivationCode reads back what
 * saveActivationCode wrote, and each of these storage methods swallows exceptions.
 */
package unnamed;

public final class ActivationForm extends ScrollableForm {
  /**
   * Set only when building the error report body throws; the form is still built and the body
   * field is added without the prefilled text.
   */
  boolean failed = false;

  public TextFieldComponent feedbackField = new TextFieldComponent("Обратная связь", "@", 128, 1);
  public TextFieldComponent recipientField = new TextFieldComponent("Кому", "developer@mail.example", 128, 1);
  public TextFieldComponent activationCodeField = new TextFieldComponent("Код активации", "", 512, 0);
  public TextFieldComponent subjectField = new TextFieldComponent("Тема", "Сообщение о ошибке", 512, 0);
  public TextFieldComponent bodyField = new TextFieldComponent("", "", 8192, 0);
  public TextFieldComponent loginField = new TextFieldComponent("Логин", "sender@mail.example", 128, 1);
  public TextFieldComponent passwordField = new TextFieldComponent("Пароль", "PASSWORD", 128, 0x10000);
  public TextFieldComponent smtpHostField = new TextFieldComponent("SMTP Хост", "smtp.mail.ru:2525", 128, 0);
  /**
   * The three commands are static, so every form instance shares the same command objects.
   */
  public static MenuCommand sendCommand = new MenuCommand("Отправить", 1);
  public static MenuCommand backCommand = new MenuCommand("Назад", 2);
  public static MenuCommand activateCommand = new MenuCommand("Активировать", 1);
  private int mode = 0;

  public ActivationForm(int mode) {
    super("");
    this.mode = mode;
    // Modes 0, 2 and 3 show the error report form; any other mode shows the activation form.
    switch (mode) {
      default:
        // With no "activate" record, the user gets instructions, the body field for contact
        // details and the activation code field prefilled from "mail2". With such a record, the
        // user gets only a short notice and the body field.
        if (!GeoService.hasRecord("activate")) {
          setTitle("Заявка на активацию");
          // The subject copies the title just set, so a later saveMailSettings stores the request
          // title as the subject.
          subjectField.setString(getTitle());
          append(new StringBuffer().append("Подписка позволяет пользоваться программой в более комфортном режиме. При использовании программы с активирований подпиской отключаеться показ рекламы и функциональных ограничений. Появляеться доступ к текущим тестовым версиям, возможность заказа дополнительных функций, занесения имени (ника) в список со-авторов, частичный доступ к исходноым кодам программы, участие в сообществе").toString());
          append("\n");
          append(new StringBuffer().append("Стоимость подписки на 1 месяц составляет 15 WMR").toString());
          append("\n");
          append(new StringBuffer().append("1. Чтобы подписаться на полную версию, произведите перевод 15 WMR на R000000000000 через WebMoney").toString());
          append("\n");
          append(new StringBuffer().append("2. Введите сюда свой адресс електоронной почты, на который придет ключ для регистрации, и ваш WMR-кошелек (для верификации перевода). Нажмите \"Отправить\" и подождите ответа на Вашу почту (обычно в течении 1-2 рабочих дней)").toString());
          addItem(bodyField);

          append(new StringBuffer().append("3. Если ключ уже у Вас, введите его в этом поле. Нажмите \"Активировать\"").toString());
          activationCodeField.setString(loadActivationCode());
          addItem(activationCodeField);
          addCommand(activateCommand);
        } else {
          setTitle("Премиум доступ");
          subjectField.setString(getTitle());
          append(new StringBuffer().append("У Вас есть премиум доступ к разработчику. Вы можете отправить ему свою заявку").toString());
          addItem(bodyField);
        }
        break;

      case 0:
      case 2:
      case 3:
        setTitle("Сообщить об ошибке");
        addItem(feedbackField);
        addItem(subjectField);

        try {
          // The body is filled only when an "err" record exists: a space and newline, the
          // microedition.platform property, another space and newline, then the record text.
          if (WeatherService.exists("err")) {
            bodyField.setString(new StringBuffer()
                                .append(" \n")
                                .append(System.getProperty("microedition.platform"))
                                .append(" \n")
                                .append(WeatherService.readRecord("err")).toString());
          }
        }
        catch (Exception e) {
          failed = true;
          main.instance.logError(new StringBuffer().append("set body  ").append(e.toString()).toString());
        }
        addItem(bodyField);
        append(WeatherService.readRecord("err"));

        break;
    }

    // Send and Back are added in every mode, after the mode-specific items, so the activation
    // layout ends up with Activate, Send and Back.
    addCommand(ActivationForm.sendCommand);
    addCommand(backCommand);
  }

  public final void saveMailSettings() {
    try {
      // Stores five values in one record, one per line, in the order login, password, SMTP host,
      // recipient and subject; any exception during the write is ignored.
      WeatherService.writeRecord("mail", new StringBuffer().
                                 append(loginField.text).append("\n").
                                 append(passwordField.text).append("\n").
                                 append(smtpHostField.text).append("\n").
                                 append(recipientField.text).append("\n").
                                 append(subjectField.text).toString());

    } catch (Exception exception) {}
  }

  public final void saveActivationCode() {
    try {
      // Writes the "mail2" record that loadActivationCode reads when the activation page is next
      // built.
      WeatherService.writeRecord("mail2", activationCodeField.text);
    } catch (Exception exception) {}
  }

  private static String loadActivationCode() {
    try {
      // An absent record or any exception both yield an empty string for the activation field.
      if (!WeatherService.exists("mail2")) {
        return "";
      }
      return WeatherService.readRecord("mail2");
    } catch (Exception exception) {}
    return "";

  }
}
