/*
 * Search screen with a text field over a scrolling list of results. A query starts a SearchRequest
 * on the shared worker pool, whose onProgress adds each FileDownload as a row, clearing the list
 * on the first result. Its onFinish shows any error and puts the page count in the footer. Image
 * rows get 48x48 thumbnails from a two-worker PausableQueue that pauses while the screen is hidden
 * and is cleared whenever the results change. Menu commands and row presses preview, save, grab or
 * open results, and PreviewScreen steps through them by calling onSuccess and onFailure.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * 
 * The search screen of the OSM application. It lets the user search for media
 * items and preview, save, grab or open the results.
 */
public final class SearchScreen extends ListScreen implements ResultListener,
		SelectionListener, StatusListener {
	/**
	 * Built when the class loads, so TextResources.instance must already exist by then.
	 */
	public static SearchScreen instance = new SearchScreen();

	private LabeledTextField searchField;

	private PausableQueue thumbnailQueue;

	private PreviewScreen previewScreen;
	
	/**
	 * Kept across pages: onLeft and onRight change its page and queue the same request again.
	 */
	private SearchRequest currentSearch;

	/**
	 * Set while currentSearch runs a new keyword, until its onFinish.
	 */
	private boolean searching;

	private ScrollList resultList;

	public TextItem previewCommand;
	
	public TextItem saveCommand;
	public TextItem settingsCommand;
	public TextItem exitCommand;
	public TextItem mainMenuCommand;
	public TextItem grabCommand;
	public TextItem openCommand;

	/**
	 * Instantiates a new instance of the search screen.
	 */
	public SearchScreen() {
		super(TextResources.instance.getRawText("t.search"));
		previewCommand = new TextItem(this, TextResources.instance.getRawText("t.preview"));
		openCommand = new TextItem(this, TextResources.instance.getRawText("t.open"));
		saveCommand = new TextItem(this, TextResources.instance.getRawText("t.save"));
		grabCommand = new TextItem(this, TextResources.instance.getRawText("t.grab"));
		mainMenuCommand = new TextItem(this, TextResources.instance.getRawText("t.mainmenu"));
		exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
		settingsCommand = new TextItem(this, TextResources.instance.getRawText("t.settings"));
		
		super.menuItems.addElement(exitCommand);
		super.menuItems.addElement(settingsCommand);
		super.menuItems.addElement(mainMenuCommand);
		super.menuItems.addElement(grabCommand);
		super.menuItems.addElement(saveCommand);
		super.menuItems.addElement(openCommand);
		super.menuItems.addElement(previewCommand);

		// Thumbnails load on their own two workers, apart from the main pool, so paging can drop
		// the pending ones with clearQueue.
		this.thumbnailQueue = new PausableQueue(2);
		searchField = new LabeledTextField(this, ":", "", this, 200);
		searchField.fillColor = 0;
		super.items.addElement(searchField);

		// The list gets the height left after the footer, header and search field, e.g. 320 - 30 -
		// 30 - 20 = 240.
		resultList = new ScrollList(this, ListScreen.getMaxHeight() - super.footerHeight
				- super.headerHeight - searchField.height, ListScreen.backgroundColor);
		resultList.inset = 0;
		super.items.addElement(resultList);

		super.focused = searchField;
	}

	public final void onLeft() {
		// On the first page, or before any search has run, left leaves for the main menu instead.
		if(currentSearch != null && currentSearch.hasPreviousPage()) {
			currentSearch.previousPage();

			// Pending thumbnails belong to the old page, so they are dropped before the request
			// runs again.
			thumbnailQueue.clearQueue();
			TaskQueue.workerPool.enqueue(currentSearch);
			return;
		}
		Osm.instance.display.setCurrent(MenuCanvas.instance);
		thumbnailQueue.clearQueue();
	}

	public final void onRight() {
		if(currentSearch != null && currentSearch.hasMorePages()) {
			currentSearch.nextPage();
	
			thumbnailQueue.clearQueue();
			TaskQueue.workerPool.enqueue(currentSearch);
		}
	}
	
	public final void onItemSelected(Item item, Object data) {
		// Any selection closes the menu first.
		menuOpen = false;

		if (item == exitCommand) {
			Osm.instance.exitApp();
			return;
		}

		// Go back to the main menu.
		if(item == mainMenuCommand) {
			// Because this reuses onLeft, on a later page it steps back one page instead of
			// leaving.
			onLeft();
			return;
		}

		if (item == settingsCommand) {
			ScreenNavigator.instance.returnScreen = this;
			switchCanvas(ScreenNavigator.instance, true);
			return;
		}

		if (item == saveCommand) {
			// getSelectedItem can return null, for example with an empty list, so each action
			// checks the row.
			ItemRow row = (ItemRow)resultList.getSelectedItem();
			if(row != null) {
				AdScreen.instance.showMessage(row.item.fileName);
				this.switchCanvas(AdScreen.instance, true);
				
				CopyTask copyTask = new CopyTask(this, row.item);
				TaskQueue.workerPool.enqueue(copyTask);
			}
			return;
		}

		if (item == grabCommand) {
			ItemRow row = (ItemRow)resultList.getSelectedItem();
			if(row != null) {
				AdScreen.instance.showMessage(row.item.fileName);
				this.switchCanvas(AdScreen.instance, true);
				
				TaskRunner runner = new TaskRunner(this, row.item);
				TaskQueue.workerPool.enqueue(runner);
			}
			return;
		}

		if (item == previewCommand) {
			ItemRow row = (ItemRow)resultList.getSelectedItem();
			if(row != null) {
				// Besides the three media categories, any type whose MIME type the media system
				// can fetch over http is offered a preview.
				FileDownload file = row.item; 
				// Categories 2, 1 and 16 are images, videos and audio.
				if(file.category == 2 || file.category == 1 || file.category == 16 || Osm.instance.supportsProtocol(file.mimeType, "http")) {
					// A single PreviewScreen is created when first needed and then reused, so
					// reopening the item it already shows skips the reload.
					if(previewScreen == null) {
						previewScreen = new PreviewScreen();
					}
					previewScreen.open(this, file, this);
				} else {
					this.showErrorMessage(TextResources.instance.getRawText("err.nopreview") + "\n\n" + file.mimeType);
				}
			}
			return;
		}

		if (item == openCommand) {
			ItemRow row = (ItemRow)resultList.getSelectedItem();
			if(row != null) {
				FileDownload file = row.item;
				try {
					// The URL is handed to the device; a ConnectionNotFoundException is shown to
					// the user and logged.
					Osm.instance.platformRequest(file.buildUrl());
				} catch(ConnectionNotFoundException ex) {
					this.showError(ex);
					RemoteLogger.instance.logThrowable(ex);
				}
			}
			return;
		}

		if (item == searchField) {
			startSearch(searchField.getText());
			return;
		}
		
		// Pressing a row previews images directly and hands all other types to the platform.
		if(item instanceof ItemRow) {
			FileDownload file = ((ItemRow)item).item;
			if(file.category == 2) {
				if(previewScreen == null) {
					previewScreen = new PreviewScreen();
				}
				previewScreen.open(this, file, this);
			} else {
				try {
					Osm.instance.platformRequest(file.buildUrl());
				} catch(ConnectionNotFoundException ex) {
					this.showError(ex);
					RemoteLogger.instance.logThrowable(ex);
				}
			}
		}
	}

	public final void showNotify() {
		super.showNotify();
		// Thumbnail loading resumes here and pauses in hideNotify, so the workers do not load for
		// a hidden list.
		thumbnailQueue.setPaused(false);
		Refresher.instance.register(searchField);
	}

	public final void hideNotify() {
		super.hideNotify();
		thumbnailQueue.setPaused(true);
		Refresher.instance.unregister(searchField);
	}

	public final void startSearch(String query) {
		// Null and blank queries are ignored.
		if(query != null && query.trim().length() > 0) {
			if(currentSearch != null) {
				// Repeating the keyword of a search still running does nothing; any other query
				// cancels the old request first.
				if(searching && query.trim().equals(currentSearch.keyword)) {
					return;
				}
				currentSearch.cancel();
			}
			
			this.currentSearch = new SearchRequest(this, query, 0, 0);
			// The media type flags and the others choice come from settings, defaulting to all
			// flags and true.
			currentSearch.mediaType = Osm.instance.settings.getInt("search.type", FileDownload.allFlags);
			currentSearch.others = Osm.instance.settings.getBoolean("search.others", true);
	
			thumbnailQueue.clearQueue();
			resultList.clear();
			searching = true;
			TaskQueue.workerPool.enqueue(currentSearch);
		}
	}

	public final void onFinish(Object source, Object data) {
		// The identity check ignores results from a cancelled or older request.
		if(source == currentSearch) {
			searching = false;
			// A failed search shows its error rather than an empty result.
			if(!currentSearch.response.isOk()) {
				this.showErrorMessage(TextUtil.defaultIfBlank(currentSearch.response.message, TextResources.instance.getRawText("err.0")));
			}
			// page counts from zero, so the first of 3 pages shows 1/3.
			this.setFooterText((1+currentSearch.page) + "/" + currentSearch.getTotalPages());
			this.repaint();
		}
	}

	public final void onStart(Object source, Object data) {
	}

	public final void onProgress(Object source, Object data, long count) {
		if(source == currentSearch) {
			// Clearing on the first result of each response makes paging replace the rows rather
			// than add to them.
			if(count == 1) {
				resultList.clear();
				thumbnailQueue.clearQueue();
			}
			
			addResult((FileDownload)data);
			this.repaintItem(resultList, false);
		}
	}

	public final void addResult(FileDownload item) {
		ItemRow row = new ItemRow(this, item);
		resultList.addItem(row);

		// Images get a thumbnail.
		if(item.category == 2) {
			// Thumbnails are requested at 48 by 48, and the row itself receives the loaded image
			// as the loader's listener.
			String imageUrl = new StringBuffer().append(item.buildUrl()).append("?w=48&h=48").toString();
			thumbnailQueue.enqueue(new ImageLoader(row, imageUrl, FileDownload.bufferSize));
		}
	}
	
	/**
	 * Codes 5 and 1 clear the text, codes 2, 3 and 4 only repaint the field, and code 0 starts a
	 * search when search.auto is on.
	 */
	public final void onSelected(Node source, int eventType) {
		if(eventType == 5) {
			this.searchField.clearText();
			this.repaintItem(searchField, true);
			return;
		}
		if(eventType == 4) {
			this.repaintItem(searchField, true);
			return;
		}
		
		if(eventType == 2) {
			this.repaintItem(searchField, false);
			return;
		}

		if(eventType == 3) {
			this.repaintItem(searchField, true);
			return;
		}

		if(eventType == 1) {
			this.searchField.clearText();
			this.repaintItem(searchField, true);
			// After clearing, code 1 leaves through onLeft once the field reads as blank.
			if(TextUtil.isBlank(this.searchField.getText())) {
				onLeft();
				return;
			}
		} else if(eventType == 0 && Osm.instance.settings.getBoolean("search.auto", false)) {
			startSearch(searchField.getText());
		}
	}

	/**
	 * Called by PreviewScreen to step forward: if the selection did not move, as at the end of the
	 * list, this screen is shown again; otherwise the newly selected row is previewed.
	 */
	public final void onSuccess(Object source, Object data) {
		Object cur = resultList.getSelectedItem();
		resultList.selectNext();
		
		if(cur == resultList.getSelectedItem()) {
			this.switchCanvas(this, false);
			return;
		}
		this.onItemSelected(previewCommand, cur);
	}

	/**
	 * The same as onSuccess, but stepping back and stopping at the first row.
	 */
	public final void onFailure(Object source, Object data) {
		Object cur = resultList.getSelectedItem();
		resultList.selectPrevious();
		
		if(cur == resultList.getSelectedItem()) {
			this.switchCanvas(this, false);
			return;
		}
		this.onItemSelected(previewCommand, cur);
	}
}
