package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keypad text editor behind a LabeledTextField. Number keys type letters by multi-tap in the
 * current mode (abc, ABC, 123); a tapped letter goes into the text at once and is replaced by the
 * next one on its key until commitDelay passes. The listener gets these event codes: 0 text
 * changed, 1 clear on an empty field, 2 cursor blink, 3 mode changed, 4 shown text changed (a
 * pending letter or an edit), 5 whole text cleared, 6 up and 7 down (the key is left unused).
 */
public final class Node implements CommandListener {
    private static final String[] LETTERS = {" ", ".,?!'-@1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private static final int CLEAR_KEY = -8;

    public int cursorPos;
    public boolean cursorVisible = true;
    private SelectionListener listener;
    private StringBuffer text = new StringBuffer();
    private int maxLength;
    /**
     * 0 abc, 1 ABC, 2 123.
     */
    private int mode;
    private int commitDelay;
    private int blinkOnDelay;
    private int blinkOffDelay;
    /**
     * Key of the letter just before the cursor that further taps still replace, -1 for none.
     */
    private int pendingKey = -1;
    private int pendingIndex;
    private long lastKeyTime;
    private long lastBlink;
    private TextBox textBox;
    private Displayable previous;
    private Command okCommand;
    private Command backCommand;

    /**
     * @param commitDelay ms after the last tap when a pending letter is kept
     * @param blinkOnDelay ms the cursor shows as visible
     * @param blinkOffDelay ms the cursor shows as hidden
     */
    public Node(SelectionListener listener, int commitDelay, int blinkOnDelay, int blinkOffDelay, int maxLength) {
        this.listener = listener;
        this.commitDelay = commitDelay;
        this.blinkOnDelay = blinkOnDelay;
        this.blinkOffDelay = blinkOffDelay;
        this.maxLength = maxLength;
    }

    /**
     * Replaces the text and puts the cursor after it, without notifying the listener.
     */
    public final void setText(String value) {
        text = new StringBuffer(value);
        cursorPos = text.length();
        pendingKey = -1;
    }

    public final String getValue() {
        return text.toString();
    }

    /**
     * @return true when the key was used here
     */
    public final boolean handleKey(int key) {
        long now = System.currentTimeMillis();
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            int digit = key - Canvas.KEY_NUM0;
            if (mode == 2 || digit == 0) {
                commit();
                insert(mode == 2 ? (char) key : ' ');
                return true;
            }
            String letters = LETTERS[digit];
            if (key == pendingKey && now - lastKeyTime < commitDelay) {
                // another tap on the same key replaces the pending letter with the next one
                pendingIndex = (pendingIndex + 1) % letters.length();
                text.setCharAt(cursorPos - 1, letter(letters, pendingIndex));
            } else {
                commit();
                if (text.length() >= maxLength) {
                    return true;
                }
                pendingIndex = 0;
                text.insert(cursorPos++, letter(letters, 0));
                pendingKey = key;
            }
            lastKeyTime = now;
            listener.onSelected(this, 4);
            return true;
        }
        commit();
        if (key == CLEAR_KEY) {
            if (text.length() == 0) {
                listener.onSelected(this, 1);
            } else if (cursorPos > 0) {
                text.deleteCharAt(--cursorPos);
                listener.onSelected(this, 0);
                listener.onSelected(this, 4);
            }
            return true;
        }
        Displayable current = Osm.instance.display.getCurrent();
        if (current instanceof Canvas) {
            int action = ((Canvas) current).getGameAction(key);
            if (action == Canvas.UP) {
                listener.onSelected(this, 6);
            } else if (action == Canvas.DOWN) {
                listener.onSelected(this, 7);
            }
        }
        return false;
    }

    private char letter(String letters, int i) {
        char c = letters.charAt(i);
        return mode == 1 ? Character.toUpperCase(c) : c;
    }

    private void insert(char c) {
        if (text.length() < maxLength) {
            text.insert(cursorPos++, c);
            listener.onSelected(this, 0);
            listener.onSelected(this, 4);
        }
    }

    /**
     * Keeps a pending letter; the text then counts as changed.
     */
    private void commit() {
        if (pendingKey != -1) {
            pendingKey = -1;
            listener.onSelected(this, 0);
        }
    }

    /**
     * Steps the mode abc, ABC, 123 and round again.
     */
    public final void nextMode() {
        commit();
        mode = (mode + 1) % 3;
        listener.onSelected(this, 3);
    }

    /**
     * Edits the text in a platform TextBox, starting from the current text when keepText is set.
     * Its OK command takes the text over; both commands return to the screen shown before.
     */
    public final void openSelection(boolean keepText) {
        commit();
        if (textBox == null) {
            textBox = new TextBox("", "", maxLength, TextField.ANY);
            okCommand = new Command(TextResources.instance.getRawText("t.next"), Command.OK, 1);
            backCommand = new Command(TextResources.instance.getRawText("t.back"), Command.BACK, 1);
            textBox.addCommand(okCommand);
            textBox.addCommand(backCommand);
            textBox.setCommandListener(this);
        }
        textBox.setString(keepText ? getValue() : "");
        previous = Osm.instance.display.getCurrent();
        Osm.instance.display.setCurrent(textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Osm.instance.display.setCurrent(previous);
        if (command == okCommand) {
            setText(textBox.getString());
            if (text.length() == 0) {
                listener.onSelected(this, 5);
            } else {
                listener.onSelected(this, 0);
                listener.onSelected(this, 4);
            }
        }
    }

    /**
     * Called by the Refresher: keeps a pending letter once commitDelay has passed and blinks the
     * cursor.
     */
    public final void run() {
        long now = System.currentTimeMillis();
        if (pendingKey != -1 && now - lastKeyTime >= commitDelay) {
            commit();
        }
        if (now - lastBlink >= (cursorVisible ? blinkOnDelay : blinkOffDelay)) {
            cursorVisible = !cursorVisible;
            lastBlink = now;
            listener.onSelected(this, 2);
        }
    }
}
