package unnamed;

import java.util.Vector;

/**
 * The SMTP envelope of a message: the sender and the recipients.
 */
public final class MailEnvelope {
    public String from;
    public Vector recipients = new Vector();
    public MailMessage message;

    // With autofill the sender is taken from "From" and the recipients from "To", "Cc" and "Bcc"
    public MailEnvelope(MailMessage msg, boolean autofill) {
        message = msg;
        if (autofill) {
            // from stays null when the message has no From header.
            from = msg.getHeader("From");
            String[] names = {"To", "Cc", "Bcc"};
            for (int i = 0; i < names.length; i++) {
                String value = msg.getHeader(names[i]);
                if (value != null) {
                    // Each header value is added whole, so a header listing several addresses
                    // becomes one entry.
                    recipients.addElement(value);
                }
            }
        }
    }
}
