package unnamed;

/**
 * An SMTP server answered with an error reply (4xx or 5xx).
 */
public final class SmtpException extends Exception {

    public SmtpException(String serverResponse) {
        super(serverResponse);
    }
}
