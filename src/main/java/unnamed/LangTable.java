package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Класс, выполняющий всю возню со словарем
 */
public final class LangTable {

  /**
   * Содержимое файла языков.
   */
  private StringBuffer langData;

  /**
   * Это тот самый словарь.
   */
  public Hashtable translations;

  /**
   * Текущаяя позиция в потоке
   */
  private int pos = 0;

  /**
   * Конструктор: загружает и разбирает /res/langs.txt.
   */
  public LangTable(){
    // The file must be read before parseLines runs, since parsing walks langData. If reading
    // fails, langData keeps whatever was read before the error.
    loadResource("/res/langs.txt");
    translations = new Hashtable();
    parseLines();
  }

  /**
   * Загрузка файла. Байты 192-255 (CP1251) переводятся в кириллицу Unicode, то есть в 1040-1103.
   * @param s где хранится
   */
  private void loadResource(String s){
    langData = new StringBuffer();
    DataInputStream inputstream = new DataInputStream(getClass().getResourceAsStream(s));
    int l = 0;
    try {
      while((l = inputstream.read()) != -1) {
        // Bytes 128-191 are not remapped and stay as chars 128-191.
        if(l >= 192 && l <= 255) l += 1040 - 192; // Переключение из кодировки CP1251 в Unicode
        langData.append((char)l);
      }
      inputstream.close();
    }
    catch(IOException ioexception) {
      System.out.println(
      "Error loading langs" + ioexception);
      return;
    }
  }

  /**
   * Парсер строк: до первого пробела — значение, после него — ключ
   */
  private void parseLines() {
    while(pos < langData.length()){
      StringBuffer temp = new StringBuffer(), translationFrom = new StringBuffer(), translationTo = new StringBuffer();
      while(pos < langData.length() && langData.charAt(pos) != '\n') {
        temp.append(langData.charAt(pos));
        pos++;
      }
      // Steps past the '\n'. A '\r' before it stays at the end of the key.
      pos++;
      String s = temp.toString();
      temp = null;
      int i = 0;
      for(; i < s.length() && s.charAt(i) != ' '; i++) translationTo.append(s.charAt(i));
      i++;
      for(; i < s.length(); i++) translationFrom.append(s.charAt(i));
      // A line without a space gives an empty key and the whole line as value. A repeated key
      // keeps the last line's value.
      translations.put(translationFrom.toString(), translationTo.toString());
    }
  }

  /**
   * Получить таблицу
   */
  public final Hashtable languageCodes(){
    // Returns the live table itself, so changes by the caller show up here too.
    return translations;
  }

  /**
   * Отсортировать ключи по возрастанию (сортировка Шелла)
   */
  public final String[] languageNames(){
    Enumeration keys = translations.keys();
    String[] keysToSort = new String[translations.size()];
    int i = 0;
    while(keys.hasMoreElements()) {
      keysToSort[i] = (String)keys.nextElement();
      i++;
    }
    // Gaps halve down to 1, e.g. 5 keys use 2 then 1. The final gap-1 pass is a plain insertion
    // sort, so order is by String.compareTo (UTF-16 code units). With 0 or 1 key, h is 0 and the
    // loop runs once and does nothing.
    int h = (keysToSort.length) / 2;
    do {
      for(int m = h; m < keysToSort.length; m++) {
        String s2 = keysToSort[m];
        int k = m;
        while ((k >= h) && (keysToSort[k - h].compareTo(s2) > 0)) {
          keysToSort[k] = keysToSort[k - h];
          k -= h;
        }
        keysToSort[k] = s2;
      }
      h >>=1;
    }
    while(h > 0);
    return keysToSort;
  }
}
