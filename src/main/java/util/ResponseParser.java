package util;

/**
 * Keeps the JSON object text of a server answer, without anything printed around it. The result
 * is never null, so a bad answer fails in the caller's JSON parsing.
 */
public class ResponseParser {
    private String result = "";

    public void load(String response) {
        parse(response);
    }

    public void parse(String response) {
        String text = response == null ? "" : response.trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        result = start >= 0 && end > start ? text.substring(start, end + 1) : text;
    }

    public String getResult() {
        return result;
    }
}
