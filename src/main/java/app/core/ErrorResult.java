/*
 * Holds an error code and message and renders them, with any extras, as one readable string.
 */
package app.core;

import java.util.Map;

public class ErrorResult {
    private int code;
    private String message;

    private Map<String, Object> extras;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Example: code 404 and message "x" give ErrorCode:[404] ErrorMessage:[x]. Each extra then
        // adds a line Key:[k]--->[v], in the map's iteration order.
        StringBuilder errormsgBuilder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        if (extras != null && extras.isEmpty() == false) {
            for (Map.Entry<String, Object> next : extras.entrySet()) {
                errormsgBuilder.append("\nKey:[");
                errormsgBuilder.append(next.getKey());
                errormsgBuilder.append("]--->[");
                errormsgBuilder.append(next.getValue());
                errormsgBuilder.append("]");
            }
        }

        return errormsgBuilder.toString();
    }
}
