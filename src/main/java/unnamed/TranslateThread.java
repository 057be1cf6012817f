/*
 * Translates text through Google Translate on its own thread and hands the result back through
 * RemoteData's static fields. run() prepares the text, POSTs it as a form, reads the whole reply
 * into memory, decodes and parses it into RemoteData.statusText, and finally sets RemoteData.busy.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Поток, отправляющий текст на перевод в Google Translate.
 */
public final class TranslateThread extends Thread {

  /**
   * С какого
   */
  private final String sourceLang;

  /**
   * Что
   */
  private final String text;

  /**
   * На какой
   */
  private final String targetLang;

  public TranslateThread(String sourceLang, String text, String targetLang){
    this.sourceLang = sourceLang;
    this.text = text;
    this.targetLang = targetLang;
  }

  public final void run() {
    String s1 = null;
    int i = 0;
    if(sourceLang.equals("uk")){
      StringBuffer sb = new StringBuffer(text);
      for(i = 0; i < sb.length(); i++){
        if(sb.charAt(i) == 'i') sb.setCharAt(i, '\u0456');
        if(sb.charAt(i) == 'I') sb.setCharAt(i, '\u0406');
      }
      s1 = UrlEncoder.encode(sb.toString());
    }
    else s1 = UrlEncoder.encode(text);

    String url = "http://translate.google.ru/translate_a/t";
    HttpConnection defaultconnection;
    try {
      // Mode 3 is Connector.READ_WRITE, needed because the request body is written and the reply
      // is read; true asks for timeout exceptions.
      defaultconnection = (HttpConnection)Connector.open(url, 3, true);
      defaultconnection.setRequestMethod("POST");
      defaultconnection.setRequestProperty("Host", "translate.google.ru");
      defaultconnection.setRequestProperty("User-Agent", "Opera/9.64");
      defaultconnection.setRequestProperty("Referer", "translate.google.ru");
      defaultconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      defaultconnection.setRequestProperty("Accept", "*/*");
      defaultconnection.setRequestProperty("Proxy-Connection", "close");
      defaultconnection.setRequestProperty("Connection", "Keep-Alive");

      OutputStream out = defaultconnection.openOutputStream();
      // The form body looks like sl=uk&tl=ru&client=t&text=... with the already URL-encoded text
      // last.
      out.write(("sl="+ sourceLang +"&tl=" + targetLang + "&client=t&text=" + s1).getBytes());
      out.close();
      InputStream is = defaultconnection.openInputStream();

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      int size;
      byte[] buf = new byte[512];
      while((size = is.read(buf)) >= 0) outputStream.write(buf, 0, size);
      is.close();
      defaultconnection.close();
      defaultconnection = null;
      is = null;

      // Ответ декодируется как UTF-8, а если кодировка не поддерживается — кодировкой по умолчанию
      try{
        RemoteData.statusText = new String(outputStream.toByteArray(), "UTF-8");
      } catch(UnsupportedEncodingException uee) {
        RemoteData.statusText = new String(outputStream.toByteArray());
      }

      outputStream = null;
      // statusText first holds the raw reply and is then replaced by the parsed form.
      RemoteData.statusText = RemoteData.parseResponse(RemoteData.statusText);
      // Chinese-to-Russian and Chinese-to-Ukrainian results also go through removeNChars.
      if(sourceLang.equals("zh-CN") && targetLang.equals("ru")) RemoteData.statusText = RemoteData.removeNChars(RemoteData.statusText);
      if(sourceLang.equals("zh-CN") && targetLang.equals("uk")) RemoteData.statusText = RemoteData.removeNChars(RemoteData.statusText);
    }
    catch(IOException ioe) {}
    // Set after both success and a swallowed IOException, so this flag alone does not show whether
    // the translation succeeded.
    RemoteData.busy = true;
  }
}
