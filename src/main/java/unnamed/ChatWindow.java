/*
 * Shows one chat conversation, identified by a room id and a contact id, as a message list above a
 * text input. open resets the list and builds a GetMessagesTask. While the screen is shown, both
 * the screen and its input are registered with Refresher. run polls for new messages when no poll
 * is running and more than refreshInterval ms have passed, asking only for ids after
 * lastMessageId. Messages come in through onProgress, filtered to this room and contact, or are
 * added locally when the user sends; addMessage keeps them ordered by id and trimmed against
 * logLimit.
 */
package unnamed;

import com.galreza.midlet.Osm;

public final class ChatWindow extends ListScreen implements Runnable, ResultListener, SelectionListener
  {
    private static ChatWindow instance;
    /**
     * Upper bound on kept messages, read from setting "ui.log.cl" with default 15.
     */
    private int logLimit;
    private LabeledTextField input;
    private ScrollList messageList;
    private TextItem resetCommand;
    private TextItem backCommand;
    private int roomId;
    private int contactId;
    private GetMessagesTask pollTask;
    /**
     * True while a poll is running, so an overlapping call to run does nothing.
     */
    private boolean busy;
    /**
     * Milliseconds between polls: 15000 is 15 seconds.
     */
    private long refreshInterval = 15000;
    private long lastRefresh;
    /**
     * Highest message id seen so far, from polls or posts; it sets where the next poll starts and
     * is passed along with each post.
     */
    private int lastMessageId;
    private PausableQueue avatarQueue = new PausableQueue(1);

    public ChatWindow()
      {
        super(TextResources.instance.getRawText("T.chat"));
        this.logLimit = Osm.instance.settings.getInt("ui.log.cl", 15);
        this.input = new LabeledTextField(this, ":", "", this, 256);
        this.input.fillColor = 0;
        // Height is what remains after the header, the footer and the input field.
        this.messageList = new ScrollList(this, ListScreen.getMaxHeight() - super.footerHeight - super.headerHeight - this.input.height, ListScreen.messageBgColor);
        this.messageList.inset = 0;
        this.messageList.wrapAround = false;
        this.messageList.enabled = false;
        super.items.addElement(this.messageList);
        super.items.addElement(this.input);
        this.backCommand = new TextItem(this, TextResources.instance.getRawText("t.back"));
        this.resetCommand = new TextItem(this, TextResources.instance.getRawText("t.reset"));
        super.menuItems.addElement(this.backCommand);
        super.menuItems.addElement(this.resetCommand);
        super.focused = this.input;
      }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public final static ChatWindow getInstance()
      {
        if (instance == null)
          instance = new ChatWindow();
        return instance;
      }

    /**
     * Must run before the screen polls, because run uses pollTask; lastMessageId goes back to 0 so
     * the first poll asks for the room's messages from the start.
     */
    public final void open(java.lang.String title, int room, int contact)
      {
        this.roomId = room;
        this.contactId = contact;
        setHeaderText(title);
        this.messageList.clear();
        this.lastMessageId = 0;
        this.pollTask = new GetMessagesTask(this, this.roomId, this.contactId, this.lastMessageId);
      }

    public final void showNotify()
      {
        Refresher.instance.register(this);
        Refresher.instance.register(this.input);
      }

    public final void hideNotify()
      {
        Refresher.instance.unregister(this);
        Refresher.instance.unregister(this.input);
      }

    public final void onLeft()
      {
        switchCanvas(CommunityListScreen.instance, false);
      }

    public final void onItemSelected(Item item, java.lang.Object value)
      {
        if (item == this.backCommand)
          {
            onLeft();
            return;
          }
        if (item == this.resetCommand)
          {
            // Reset clears only the local list; lastMessageId is kept, so messages already seen
            // are not fetched again.
            this.messageList.clear();
            getFocused();
            repaint();
            return;
          }
        if (item == this.input)
          {
            java.lang.String text;
            // Blank input is not sent, but the field is cleared in either case.
            if (!TextUtil.isBlank(text = this.input.getText()))
              {
                ChatMessage message;
                (message = new ChatMessage()).username = Session.getUsername();
                message.user1Id = this.roomId;
                message.user2Id = this.contactId;
                message.text = text;
                message.timestamp = java.lang.System.currentTimeMillis();
                PostMessageTask sendTask = new PostMessageTask(this, message, this.lastMessageId);
                // The message is shown at once, before the post task runs on the worker pool.
                addMessage(message);
                TaskQueue.workerPool.enqueue(sendTask);
              }
            this.input.clearText();
          }
      }

    public final void addMessage(ChatMessage message)
      {
        // Locked on the list so that concurrent adds cannot interleave their insert, remove and
        // trim steps.
        synchronized (this.messageList)
          {
            java.util.Vector items = this.messageList.items;
            MessageItem messageItem = new MessageItem(this, message);
            this.avatarQueue.enqueue(messageItem);
            // An empty list, or a message with id 0, is simply appended at the end.
            if (!items.isEmpty() && message.id != 0)
              {
                // insert ordered by id, replacing an entry that has the same id
                MessageItem replaceItem = null;
                int position = 0;
                java.util.Enumeration enumeration = items.elements();
                // Walks up to the first entry with a larger id; position counts the entries before
                // that point, including any entry with the same id. Example with ids 3,5,7: a new
                // 6 stops at 7 with position 2, giving 3,5,6,7. A new 5 marks the old 5 and
                // reaches position 2, then is inserted there and the old one removed, giving 3,5,7
                // with the new item.
                while (enumeration.hasMoreElements())
                  {
                    ChatMessage existingMessage;
                    MessageItem existingItem;
                    if ((existingMessage = (existingItem = (MessageItem)enumeration.nextElement()).message).id == message.id)
                      {
                        replaceItem = existingItem;
                        ++position;
                        continue;
                      }
                    if (existingMessage.id > message.id)
                      break;
                    ++position;
                  }
                if (replaceItem == null || position != items.indexOf(replaceItem))
                  {
                    this.messageList.insertItem(messageItem, java.lang.Math.max(0, position));
                    if (replaceItem != null)
                      this.messageList.removeItem(replaceItem);
                  }
              }
            else
              {
                this.messageList.addItem(messageItem);
              }
            // Local and polled messages both raise lastMessageId, but it never goes down.
            if (message.id > this.lastMessageId)
              this.lastMessageId = message.id;
            // dropFirst runs each time the size goes over logLimit; with the default 15, the
            // sixteenth message triggers one drop.
            if (items.size() > this.logLimit)
              this.messageList.dropFirst();
            this.messageList.selectNext();
          }
      }

    public final void onProgress(java.lang.Object source, java.lang.Object value, long progress)
      {
        ChatMessage message;
        // Messages for another room or contact are ignored.
        if (value instanceof ChatMessage)
          if (this.roomId == (message = (ChatMessage)value).user1Id)
            if (this.contactId == message.user2Id)
              addMessage((ChatMessage)value);
      }

    public final void onFinish(java.lang.Object source, java.lang.Object result)
      {
      }

    public final void onStart(java.lang.Object source, java.lang.Object data)
      {
      }

    public final void run()
      {
        // Example: if the last poll ended at 100000 ms, the next one runs only after 115000 ms.
        if ((!this.busy) && this.lastRefresh + this.refreshInterval < java.lang.System.currentTimeMillis())
          {
            this.busy = true;
            try
              {
                // lastId is updated just before execute so the poll asks only for messages newer
                // than the newest one shown.
                this.pollTask.lastId = this.lastMessageId;
                this.pollTask.execute();
              }
            catch (java.lang.Exception e)
              {
                RemoteLogger.instance.logThrowable(e);
              }
            finally
              {
                // In finally, so a failed poll also waits a full interval before the next try and
                // busy is always cleared.
                this.lastRefresh = java.lang.System.currentTimeMillis();
                this.busy = false;
              }
          }
      }

    /**
     * Action codes 1 and 5 refresh the input text and then focus it; 3 and 4 focus it with true,
     * and 2 focuses it with false. With the input focused, 7 selects the next message and 6 the
     * previous one. Code 0 does nothing.
     */
    public final void onSelected(Node node, int action)
      {
        if (action == 5)
          {
            this.input.refreshText();
            setFocus(this.input, true);
          }
        else if (action == 4)
          {
            setFocus(this.input, true);
          }
        else
          {
            if (action == 2)
              {
                setFocus(this.input, false);
                return;
              }
            if (action == 3)
              {
                setFocus(this.input, true);
              }
            else
              {
                if (action == 1)
                  {
                    this.input.refreshText();
                    setFocus(this.input, true);
                    return;
                  }
                if (action == 0)
                  return;
                if (action == 7)
                  {
                    if (super.focused == this.input)
                      {
                        this.messageList.selectNext();
                        return;
                      }
                  }
                else if ((action == 6) && (super.focused == this.input))
                  this.messageList.selectPrevious();
              }
          }
      }
  }
