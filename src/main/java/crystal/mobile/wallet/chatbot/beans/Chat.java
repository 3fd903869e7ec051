package crystal.mobile.wallet.chatbot.beans;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * One row of the chat list: a message, a list of suggestions or a file, with the row type. Only the
 * payload given to the constructor is set; the others stay null, which is how the adapter tells the
 * rows apart when binding.
 */
public class Chat {
    private String message;
    private List<String> suggestionsList;
    private File file;
    private int type;
    private Date time = new Date();

    public Chat(String message, int type) {
        this.message = message;
        this.type = type;
    }

    public Chat(List<String> suggestionsList, int type) {
        this.suggestionsList = suggestionsList;
        this.type = type;
    }

    public Chat(File file, int type) {
        this.file = file;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getSuggestionsList() {
        return suggestionsList;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    /**
     * When the row was made, that is, when its message arrived.
     */
    public Date getTime() {
        return time;
    }
}
