/*
 * Logs cell broadcast text messages from port 50 into one record store per day and lets the user
 * view, export to an HTML file, or delete those days. startApp loads settings and translated
 * strings and checks the push registry. When a message is already waiting for this MIDlet, state
 * becomes 2, so notifyIncomingMessage stores that one message and quits. Otherwise the main menu
 * is shown. Each day store holds pairs of entries: the message text, then a "time - subject -
 * count" line. Every screen is shown through setScreen, so commandAction and handleMenu drive all
 * navigation.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class start extends MIDlet implements CommandListener, MessageListener
{
	Display display = Display.getDisplay(this);
	boolean started = false;

	Form form; // single used object for various operations and screens
	MessageConnection connection;
	Command exitCommand, okCommand, backCommand;
	List mainList, itemList;
	Image icons[] = new Image[1];
	/**
	 * State 2 is set only when a pushed message is pending at startup; it makes
	 * notifyIncomingMessage call exitApp once the message is handled.
	 */
	int state = 0; // 0 - startup, 1 - running, 2 - saving of item received from message
	/**
	 * Mirrors whether the cbs push connection is registered to this class; it presets pushChoice
	 * and is updated only when a register or unregister call succeeds.
	 */
	boolean registered;
	/**
	 * Index 0 selects all, 1 clears all and 2 inverts the selection; their labels come from
	 * strings[24] to strings[26].
	 */
	Command menuCommands[] = new Command[3];
	
	// settings menu
	TextField fields[] = new TextField[2];
	ChoiceGroup langChoice, pushChoice;
	Form settingsForm;
	Registry settings;
	String strings[]; // translatable strings
	/**
	 * Parallel to the rows of itemList: element i is the record store name behind row i, which
	 * loadItems keeps aligned.
	 */
	Vector itemIds;

 public final void notifyIncomingMessage(MessageConnection conn)
  {try
   {TextMessage textMessage = (TextMessage)conn.receive();
	String messageText = textMessage.getPayloadText();

	Date date = new Date(); // current date and time
	Calendar today = Calendar.getInstance();
	today.setTime(date);
	// Key is day_month_year with a zero-based month, so day 5 of the month at index 2 gives "5_2_"
	// followed by the year; loadItems reverses this.
	String key = new StringBuffer().append(today.get(Calendar.DAY_OF_MONTH)).append("_").append(today.get(Calendar.MONTH)) // zero based month
        .append("_").append(today.get(Calendar.YEAR)).toString();

    Vector items = RecordStorage.loadStrings(key);
    // check if last message is same as current, if yes, update time, msg count
	boolean appendNew = false;
	// On a new day the store is empty, so elementAt(-2) throws and the catch chooses to append
	// instead.
	try
	 {// compare body
	  // Last stored pair: the text at size-2 and its info line at size-1; a repeat only updates
	  // that pair.
	  if (((String)items.elementAt(items.size() - 2)).equals(messageText)) // same body
	  {Vector item = split(" - ", (String)items.elementAt(items.size() - 1));
	   
	   // update count
	   try
	    {item.setElementAt(""+(Integer.parseInt((String)item.elementAt(2)) + 1), 2);}
	   catch(Exception e)
	   {item.setElementAt("1", 2);}
	  
	   // update time
	   item.setElementAt(formatMillis(date.getTime()), 0);
	   // For example "12:00:00 - ? - 3" splits into three parts, the count becomes "4" and the
	   // time is replaced, so join writes "12:05:10 - ? - 4".
	   items.setElementAt(join(" - ", item), items.size() - 1); // update item
	  }
	 else // not same
	  {appendNew = true;}}
	catch(Exception e) // if not same, append
	 {appendNew = true;}
	 
	if (appendNew) // append new
    	{items.addElement(messageText);
		 items.addElement(formatMillis(date.getTime()) + " - ? - 1");} // time, subject, counter

	// The whole vector is written back under the same key, replacing the earlier contents.
	RecordStorage.saveStrings(key, items);
	if (state == 2) // close from message handler
	 exitApp();}
   catch (Exception e)
    {if (state == 2) // quits also when the message can't be received or saved
      exitApp();}
  }

 /**
  * Puts delim between elements but not after the last; an empty vector gives "", and join(" - ",
  * split(" - ", s)) rebuilds s when s has no empty parts.
  */
 static String join(String delim, Vector v)
  {String res = "";
   for (int c=0; c<=v.size() - 1; c++)
    {res += v.elementAt(c);
     if (c + 1 != v.size()) // not last
      res += delim;}
   return res;}

	/**
	 * The started flag makes the setup run once; later resumes after pauseApp change nothing.
	 */
	protected void startApp() throws MIDletStateChangeException
	{if (!started) // first startup
		{started = true;
		form = new Form(null);
		
		// check for incoming message start
		boolean incomingMessage = false;
		settings = new Registry(false);
		// putIfAbsent keeps values already saved by an earlier run and fills only missing keys.
		settings.putIfAbsent("lang", "0");
		settings.putIfAbsent("fname", "miesta");
		settings.putIfAbsent("auto", "1"); // auto save setting

		// The export directory defaults to the device photo directory property, or a fixed drive
		// root when that is missing or empty, and always ends with a separator.
		String def = "";
		try
		 {def = System.getProperty("fileconn.dir.photos");}
		catch(Exception e) {}
		if (def == null || def.equals(""))
		 def = "file:///e:/";
		if (!def.endsWith("/") && !def.endsWith("\\"))
		 def += "/";
		System.out.println("def-dir: " + def);
		settings.putIfAbsent("dir", def);
			
		settings.putIfAbsent("fname", "miesto");

		// A missing or non-numeric language setting falls back to table 0 and is stored as "0".
		try
		 {strings = ResourceStrings.loadStrings(Integer.parseInt(settings.get("lang")), this);}
		catch(Exception e) // cannot parse number, use language 0
		 {strings = ResourceStrings.loadStrings(0, this);
		  settings.put("lang", "0");}
		// Command labels come from strings, so this must follow the string load.
		createCommands();
		
		// Icons are the resources "/a", "/b" and so on; a missing one stays null, which
		// List.append accepts.
		for (int c=0; c<=icons.length - 1; c++)
		 {// load image, must be in root
		 icons[c] = null;
		 try
		  {icons[c] = Image.createImage("/" + (char)('a' + c));} // /a, /b, ...
         catch(Exception e) {}}
		
		// check for registered cbs protocol
		String s;
		// getMIDlet returns the class registered for the connection or null, so this is true only
		// when this MIDlet owns the push entry.
		if ((s = PushRegistry.getMIDlet("cbs://:50")) != null && s.equals("start"))
		 {incomingMessage = true;
		  registered = true;}
		 
		if (incomingMessage)
		 {String list[] = PushRegistry.listConnections(true);
		  boolean found = false;
		  for (int c=0; c<=list.length - 1; c++)
		   {if (list[c].equals("cbs://:50"))
		    {found = true;
			 break;}}

		  try
		   {connection = (MessageConnection)Connector.open("cbs://:50");
		   connection.setMessageListener(this);}
		  catch(Exception e) {}
			
		  // In state 2 no screen is set; the MIDlet waits without UI until the message callback
		  // exits it.
		  if (found)
		   state = 2;
		  else
		   state = 1;}
		else // run application
		 {try
		   {if (settings.get("auto").equals("1")) // auto save notifications
			 {PushRegistry.registerConnection("cbs://:50", "start", "*");
			  registered = true;}
			state = 1;}
		 catch (ConnectionNotFoundException e)
		  {form.append(strings[0]);
		   form.addCommand(exitCommand);}
		 catch (Exception e)
		  {form.append(strings[1] + " - " + e);
		   form.addCommand(exitCommand);}}
		   
		if (state == 0)
		 setScreen(form);
		else if (state == 1) // create main menu
		 showMenu(0);}
	}

 /**
  * Rebuilds every command from the current strings; commandAction calls it again after a language
  * change.
  */
 final void createCommands()
  {exitCommand = new Command(strings[12], Command.BACK, 1);
  
   okCommand = new Command(strings[13], Command.OK, 1); // used also for delete
   backCommand = new Command(strings[14], Command.BACK, 1);

   menuCommands = new Command[3];
   for (int c=0; c<=menuCommands.length - 1; c++)
    menuCommands[c] = new Command(strings[24 + c], Command.ITEM, 1);}

 /**
  * Type 0 lists strings[2] to strings[5] and type 1 lists strings[6] to strings[8]; handleMenu
  * matches these same labels.
  */
 final void showMenu(int type)
  {if (type == 0) // main menu
	{mainList = new List(":Miesta:", List.IMPLICIT);
	 mainList.append(strings[2], icons[0]);
	 mainList.append(strings[3], icons[0]);
	 mainList.append(strings[4], icons[0]);
	 mainList.append(strings[5], icons[0]);

	 mainList.addCommand(exitCommand);}
   else if (type == 1) // data menu
    {mainList = new List(strings[2], List.IMPLICIT);
	 mainList.append(strings[6], icons[0]);
	 mainList.append(strings[7], icons[0]);
	 mainList.append(strings[8], icons[0]);
	 
	 mainList.addCommand(backCommand);}

	// Selecting in an IMPLICIT list also reaches commandAction, through its final branch.
	mainList.addCommand(okCommand);
	setScreen(mainList);}

 /**
  * The listener is set on every screen shown, so all commands come to commandAction.
  */
 final void setScreen(Displayable screen)
  {display.setCurrent(screen);
   screen.setCommandListener(this);}

 static StringItem createItem(String label, String text)
  {StringItem si = new StringItem(label, text);
   // LAYOUT_NEWLINE_AFTER puts each item on its own row of the form.
   si.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
   return si;}

 final String formatMillis(long millis)
  {Calendar c = Calendar.getInstance();
   c.setTime(new Date(millis));
   return formatTime(c);}

 /**
  * Left-pads to two digits: 5 gives "05", while 123 stays "123".
  */
 static String pad2(int value)
  {String s = "" + value;
   while (s.length() < 2)
    s = "0" + s;
   return s;}

 final String formatTime(Calendar time)
  {// Gives 24-hour HH:MM:SS, for example "09:05:03".
  return pad2(time.get(Calendar.HOUR_OF_DAY)) + ":" + pad2(time.get(Calendar.MINUTE)) + ":" + pad2(time.get(Calendar.SECOND));}

 /**
  * Walks store names from last to first. A name splits on "_" into day, zero-based month and year,
  * so "5_2_Y" shows as "5-3-Y". Names that fail to parse throw before either append, so they add
  * no row and no id. itemList must exist before the call.
  */
 final void loadItems()
  {try
    {String recordStores[] = RecordStorage.listStores();
	 itemIds = new Vector();
	 for (int c=recordStores.length - 1; c>=0; c--)
	  {try
	   {Vector data = split("_", recordStores[c]);
       itemList.append(data.elementAt(0) + "-" +
	     (Integer.parseInt((String)data.elementAt(1)) + 1) + "-" + data.elementAt(2), icons[0]);
	   itemIds.addElement(recordStores[c]);}
	  catch(Exception e) {}}} // not a day store, such as "reg_data"
	catch(Exception e)
	 {}}

 /**
  * Dispatches on the visible label, so it compares against the strings loaded now.
  */
 final void handleMenu(String selected)
  {if (selected.equals(strings[5])) // exit
    {exitApp();
	 return;}
   else if (selected.equals(strings[7]) || selected.equals(strings[8])) // export, delete
    {itemList = new List(selected, List.MULTIPLE);
	 loadItems(); // load items
	 
	 itemList.addCommand(backCommand);
	 itemList.addCommand(okCommand);
	 itemList.addCommand(menuCommands[0]);
	 itemList.addCommand(menuCommands[1]);
	 itemList.addCommand(menuCommands[2]);
	 setScreen(itemList);}
   else if (selected.equals(strings[3])) // settings
    {settingsForm = new Form(strings[3]);

	 langChoice = new ChoiceGroup(strings[15], ChoiceGroup.POPUP);
	 pushChoice = new ChoiceGroup(strings[16], ChoiceGroup.POPUP); // popup so that only one can be selected at a time
	 pushChoice.append(strings[17], null);
	 pushChoice.append(strings[18], null);
	 
	 // The language names come from the table index '0' - 'a'; the loop leaves out its final
	 // entry.
	 String langs[] = ResourceStrings.loadStrings('0' - 'a', this);
	 for (int c=0; c<=langs.length - 2; c++) // language menu
	  langChoice.append(langs[c], null);
	
	 // A stored index out of range throws and is ignored, leaving the default selection.
	 try
	  {langChoice.setSelectedIndex(Integer.parseInt(settings.get("lang")), true);}
	 catch(Exception e) {}

	 try
	  {pushChoice.setSelectedIndex(registered ? 0 : 1, true);}
	 catch(Exception e) {}
	 
	 // directory for saving..
	 // filter protocol
	 String dir = settings.get("dir");
	 try
	  {dir = dir.substring(8);}
	 catch(Exception e) {}
	 // TextField throws IllegalArgumentException when the initial text exceeds its maximum size,
	 // so values longer than 100 or 20 characters are cleared.
	 if (dir.length() > 100) dir = "";
	 
	 String fname = settings.get("fname"); // filename stored in settings registry
	 if (fname.length() > 20) fname = "";

	 fields[0] = new TextField(strings[19], dir, 100, TextField.ANY);
	 fields[1] = new TextField(strings[20], fname, 20, TextField.ANY);

	 settingsForm.append(langChoice);
	 settingsForm.append(pushChoice);
	 settingsForm.append(fields[0]);
	 settingsForm.append(fields[1]);

	 settingsForm.addCommand(backCommand);
	 setScreen(settingsForm);}
   else if (selected.equals(strings[6])) // view
    {itemList = new List(null, List.IMPLICIT); // hide title
	 itemList.addCommand(backCommand);
	 
	 loadItems(); // load items
	 
	 itemList.addCommand(okCommand);
	 setScreen(itemList);}
   else if (selected.equals(strings[4])) // about
    {form = new Form(strings[4]);
	 String data[][] = {{strings[9], strings[10], strings[11]},
	                    {"Tomas" + Registry.authorSurname, "apps.example", "555-010-000"}};

	 // Pairs the labels strings[9] to strings[11] with the values in the second row.
	 for (int c=0; c<=data[0].length - 1; c++)
	  form.append(createItem(data[0][c] + " ", data[1][c]));

	 form.addCommand(backCommand);
	 setScreen(form);}
   else if (selected.equals(strings[2])) // data
    showMenu(1); // data menu
  }
	
 /**
  * Exceptions from destroyApp are swallowed so that notifyDestroyed still runs.
  */
 public final void exitApp()
  {try
    {destroyApp(true);}
   catch(Exception e) { }

   notifyDestroyed();}	
	
 /**
  * Empty pieces between adjacent tokens are kept, but a trailing empty piece is dropped: "a__b_"
  * with "_" gives "a", "" and "b". A null text becomes "null".
  */
 static Vector split(String token, String text)
  {Vector parts = new Vector();
   text = "" + text;
   while (text.indexOf(token) != -1)
    {parts.addElement(text.substring(0, text.indexOf(token)));
     try
      {text = text.substring(text.indexOf(token) + token.length());}
     catch(Exception e) {text = "";}}
     
   if (!text.equals(""))
    parts.addElement(text); // remaining part
 
   return parts;}
 
 // converts markup characters and characters above 255 to html entities
 static String escapeHtml(String text)
  {String html = "";
   // For example "a<b" becomes "a&lt;b" and char 937 becomes "&#937;"; other chars up to 255 are
   // copied as they are.
   for (int c=0; c<=text.length() - 1; c++)
   {char chr = text.charAt(c);
    if (chr == '&')
	  html += "&amp;";
	else if (chr == '<')
	  html += "&lt;";
	else if (chr == '>')
	  html += "&gt;";
	else if (chr == '"')
	  html += "&quot;";
	else if (chr <= 255)
	  html += chr;
	else
	 html += "&#" + ((int)chr) + ";";
	}
   
   return html;}
 
 // dir - directory with path, filename - filename without ext, extension - file extension starting with .
 final String exportHtml(String dir, String filename, String extension, Vector itemsSelected)
  {FileSink fs = new FileSink();
   if (fs.createFile(dir, filename, extension))
   {try
	 {fs.output.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n".getBytes());
	  fs.output.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\" xml:lang=\"en\">\n".getBytes());
	  fs.output.write("<head>\n<title>miesta</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n".getBytes());
	  fs.output.write("<meta name=\"generator\" content=\"miesta v1.00 (apps.example)\"/>\n".getBytes());
	  fs.output.write(("<meta name=\"time\" content=\"" + System.currentTimeMillis() + "\"/>\n</head>\n\n<body>\n").getBytes());
	  fs.output.flush();

	  for (int c=0; c<=itemsSelected.size() - 1; c++)
	   {String[] selectedItem = (String[])itemsSelected.elementAt(c);
	    // Escapes the title in the caller's array itself.
	    selectedItem[1] = escapeHtml(selectedItem[1]);
	    
		Vector entries = RecordStorage.loadStrings(selectedItem[0]); // load entries for selected item
	    fs.output.write("<div style=\"border-bottom: 1px solid #000000; padding-bottom: 5px; padding-top: 5px;\">\n".getBytes());
	    fs.output.write(("<div style=\"font-weight: bold; text-align: center;\">\n" + selectedItem[1] + "\n</div>\n").getBytes()); // title

		// Steps back through pairs so d is the info line and d-1 its text, newest first; with four
		// entries, d is 3 and then 1.
		for (int d=entries.size() - 1; d>=0; d-=2)
		 {String extra = "";
		  // Every block gets the dashed divider except the oldest pair, at d = 1.
		  if (d > 1) // 1 would be last
          extra = " border-bottom: 1px dashed #00A000; padding-bottom: 4px; padding-top: 4px;";
		  fs.output.write(("<div style=\"margin-left: 5px;" + extra + "\">\n").getBytes()); // margin-left
		  fs.output.write("<span style=\"font-weight: bold; color: #00A000;\">\n".getBytes());
	      fs.output.write((escapeHtml((String)entries.elementAt(d - 1)) + "<br/>\n").getBytes("UTF-8")); // message text
		  fs.output.write("</span>\n".getBytes());
          fs.output.write((escapeHtml((String)entries.elementAt(d)) + "<br/>\n").getBytes("UTF-8")); // time, subject, counter
		  fs.output.write("</div>\n".getBytes());}
		  
	    fs.output.write("</div>\n".getBytes());
		fs.output.flush();}

      fs.output.write("</body>\n</html>".getBytes());
	  fs.output.flush();
	  fs.closeConnection();
	  return strings[21];}
	 catch(Exception e)
	  {fs.closeConnection();
	   return strings[23] + "\n" + e;}}
	
	// Reached only when createFile returned false.
	fs.closeConnection();
	return strings[22];}
 
	protected void pauseApp() { }

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	 }

 /**
  * Exit, back and the three selection commands are handled first. Any other command, including a
  * list's implicit select, on the item list opens, deletes or exports days. On the other lists it
  * passes the selected label to handleMenu.
  */
 public void commandAction(Command c, Displayable d)
  {if (c.equals(exitCommand)) // exit from application.
    {exitApp();
     return;}
   else if (c.equals(backCommand)) // go back
    {if (d.equals(itemList))
      {setScreen(mainList);}
	 else if (d.equals(settingsForm))
	  {// update push registry changes
	   // Back from the item lists returns to mainList, the data menu they were opened from. Back
	   // from settings applies the choices before showing a new main menu.
	   if (registered && pushChoice.isSelected(1))
	    {try
		  {if (PushRegistry.unregisterConnection("cbs://:50"))
		    registered = false;}
		 catch(Exception e) {}}
	   else if (!registered && pushChoice.isSelected(0))
	    {try
		  {PushRegistry.registerConnection("cbs://:50", "start", "*");
		   registered = true;}
		 catch(Exception e) {}}
 
	   // "auto" follows the actual registration, so a failed call doesn't store a choice that
	   // didn't take effect.
	   settings.put("auto", registered ? "1" : "0");
	   
	   // missing path/filename, use defaults
	   if (fields[0].getString().equals("")) fields[0].setString("e:/");
	   if (fields[1].getString().equals("")) fields[1].setString("miesto");
	   if (!fields[0].getString().endsWith("/") && !fields[0].getString().endsWith("\\"))
	    fields[0].setString(fields[0].getString() + "/"); // add slash
       settings.put("dir", "file:///" + fields[0].getString());
	   settings.put("fname", fields[1].getString());
	   
	   System.out.println("dir = " + settings.get("dir"));
	   System.out.println("fname = " + settings.get("fname"));

	   // Strings are reloaded only when the index changed; a table whose length differs from the
	   // current one makes the app exit.
	   if (!("" + langChoice.getSelectedIndex()).equals(settings.get("lang")))
	   {int prev = strings.length;
	   try
	    {strings = ResourceStrings.loadStrings(langChoice.getSelectedIndex(), this); // reload..
	     if (strings == null || strings.length != prev) // fail
		  exitApp(); // exit application
	     else
	      settings.put("lang", "" + langChoice.getSelectedIndex());} // update settings
	   catch(Exception e)
	    {settings.put("lang", "0");}
	    
	    // Commands are rebuilt so that showMenu(0) below builds its list with the new labels.
	    createCommands();} // update commands
	    
	   settings.save(); // save settings

	   showMenu(0);}
	 else
	  {showMenu(0);}
	   
      return;}
    else if (c.equals(menuCommands[0])) // select all
	 {for (int i=0; i<=itemList.size() - 1; i++)
	   itemList.setSelectedIndex(i, true);}
	else if (c.equals(menuCommands[1])) // unselect all
	 {for (int i=0; i<=itemList.size() - 1; i++)
	   itemList.setSelectedIndex(i, false);}
	else if (c.equals(menuCommands[2])) // invert selection
	 {for (int i=0; i<=itemList.size() - 1; i++)
	   itemList.setSelectedIndex(i, !itemList.isSelected(i));}
    else // select or some other
	 {if (d.equals(itemList))
	   {String title = itemList.getTitle();

	    // An empty list has no selection, and getSelectedIndex returns -1.
	    if (title == null) // show single note for view
	     {if (itemList.getSelectedIndex() == -1) // no saved days
	       return;
	      form = new Form(null); // view item detail
		  Vector entries = RecordStorage.loadStrings((String)itemIds.elementAt(itemList.getSelectedIndex()));
	      form.append(createItem(itemList.getString(itemList.getSelectedIndex()), null));
		  // Shows each info line as a label over its message text, newest first; an odd entry
		  // count throws at c2-1 and is skipped.
		  for (int c2 = entries.size() - 1; c2>=0; c2-=2)
           {try {form.append(createItem((String)entries.elementAt(c2), null));
	             form.append(createItem(null, " " + entries.elementAt(c2 - 1)));} // time info, message text
		    catch(Exception e) {}}
		  
		  form.addCommand(backCommand);
		  setScreen(form);}
        else
		 {boolean delete = !itemList.getTitle().equals(strings[7]);
		  System.out.println("export - " + !delete);
		  if (delete) // delete
		   {form = new Form("");
			// Store names are looked up by row index through itemIds; a failed delete is ignored
			// and strings[27] is shown anyway.
			for (int i=0; i<=itemList.size() - 1; i++)
			 {if (itemList.isSelected(i))
			   {try {RecordStorage.deleteStore((String)itemIds.elementAt(i));} // delete selected
			    catch(Exception e) {}}}
			form.append(strings[27]);
			form.addCommand(backCommand);
			setScreen(form);}
		  else // export
		   {Vector selectedItems = new Vector();
			 // Each selection becomes {store name, shown label}; the label becomes the section
			 // title in the HTML.
			 for (int i=0; i<=itemList.size() - 1; i++) // build up selected items
  			  {if (itemList.isSelected(i))
    		    selectedItems.addElement(new String[]{(String)itemIds.elementAt(i), itemList.getString(i)});} // id, name

			 // With nothing selected, no screen change happens.
			 if (selectedItems.size() > 0) // 1 or more
  			  {form = new Form("");
			   form.append(exportHtml(settings.get("dir"), settings.get("fname"), ".htm", selectedItems));
			   form.addCommand(backCommand);
			   setScreen(form);}}}}
	 else
	  handleMenu(mainList.getString(mainList.getSelectedIndex()));} // handle main menu (or export, view..)
   }
}
