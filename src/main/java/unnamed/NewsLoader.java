package unnamed;

import java.util.Vector;

/**
 * The news reader "Новости": keeps the RSS feed addresses of the sources choice in RMS ("news"), and reads
 * the chosen feeds into the info form, the title and the description of every item.
 */
public final class NewsLoader extends Thread {
    private main midlet;
    private Vector sources = new Vector();

    public NewsLoader(main midlet, byte mode) {
        this.midlet = midlet;
    }

    /** reads the saved feed addresses into the sources choice */
    public final void restoreSources() {
        // Without a saved record the sources choice is left as it is.
        if (!GeoService.hasRecord("news")) {
            return;
        }
        Vector urls = new Vector();
        String[] lines = StringUtil.split(GeoService.readRecord("news"), "\n");
        for (int i = 0; i < lines.length; i++) {
            // Blank lines are dropped. The choice is replaced only when at least one address
            // remains.
            if (lines[i].trim().length() > 0) {
                urls.addElement(lines[i].trim());
            }
        }
        if (urls.size() > 0) {
            String[] items = new String[urls.size()];
            urls.copyInto(items);
            midlet.sourcesChoice = new ChoiceGroupItem("Источники", 2, items, null);
        }
    }

    /** saves the feed addresses of the sources choice */
    public final void storeSources() {
        StringBuffer sb = new StringBuffer();
        // getFlags().length is the number of entries. One address per line is the form
        // restoreSources reads back.
        for (int i = 0; i < midlet.sourcesChoice.getFlags().length; i++) {
            sb.append(midlet.sourcesChoice.getString(i)).append('\n');
        }
        GeoService.writeRecord("news", sb.toString());
    }

    /** the feeds to read */
    public final void setSources(Vector urls) {
        sources = urls;
    }

    public final void run() {
        Vector lines = new Vector();
        for (int i = 0; i < sources.size(); i++) {
            String url = (String) sources.elementAt(i);
            try {
                byte[] data = GeoService.fetchBytes(url);
                // This first UTF-8 decode only finds the XML declaration. The bytes are decoded
                // again below with the encoding it names.
                String s = StringUtil.decode(data, "UTF-8");
                // the feed's own encoding, as its XML declaration names it
                String encoding = "UTF-8";
                int declEnd = s.indexOf("?>");
                int encPos = s.indexOf("encoding=");
                // Only an encoding= inside the declaration counts, not one later in the feed.
                if (declEnd != -1 && encPos != -1 && encPos < declEnd) {
                    // The character after encoding= is the quote, single or double. The name runs
                    // to the next same quote: encoding="windows-1251" gives windows-1251.
                    char quote = s.charAt(encPos + 9);
                    encoding = s.substring(encPos + 10, s.indexOf(quote, encPos + 10));
                }
                s = StringUtil.decode(data, encoding);
                int start;
                // Each pass cuts the text after the item found. The loop ends when no item is left
                // or one is unclosed.
                while ((start = s.indexOf("<item>")) != -1) {
                    int end = s.indexOf("</item>", start);
                    if (end == -1) {
                        break;
                    }
                    // 6 and 7 are the lengths of <item> and </item>.
                    String item = s.substring(start + 6, end);
                    s = s.substring(end + 7);
                    // Every item adds two lines, title then description, and a missing tag gives
                    // an empty line.
                    lines.addElement(tagText(item, "title"));
                    lines.addElement(tagText(item, "description"));
                }
            } catch (Exception e) {
                // A failing feed adds an error line, and the remaining feeds are still read.
                lines.addElement("Ошибка " + url + ": " + e.toString()); // a line from "http://" is a picture to showAlert
            }
        }
        String[] text = new String[lines.size()];
        lines.copyInto(text);
        // All feeds are shown together, once, after the last one.
        midlet.showAlertLines(text, false);
    }

    // The text between <tag> and </tag>, without CDATA, with entities and line breaks decoded
    private static String tagText(String item, String tag) {
        int start = item.indexOf("<" + tag + ">");
        int end = item.indexOf("</" + tag + ">");
        // A missing tag, or a closing tag before the opening one, gives "".
        if (start == -1 || end < start) {
            return "";
        }
        // tag.length() + 2 skips "<", the name and ">".
        String s = item.substring(start + tag.length() + 2, end).trim();
        s = StringUtil.replace(StringUtil.replace(s, "<![CDATA[", ""), "]]>", "");
        s = StringUtil.replace(StringUtil.replace(s, "&lt;", "<"), "&gt;", ">");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        s = StringUtil.replace(StringUtil.replace(s, "&quot;", "\""), "&amp;", "&");
        s = StringUtil.replace(StringUtil.replace(s, "<br />", "\n"), "<br/>", "\n");
        return StringUtil.replace(s, "<br>", "\n").trim();
    }
}
