/*
 * Checked exception pairing a code with a message; the message is also kept in its own field, and
 * getMessage returns that field.
 */
package unnamed;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 3015750598366828461L;
    private String message;
    private String code;

    public ServiceException(String code, String message) {
        super(message);
        this.message = message;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
