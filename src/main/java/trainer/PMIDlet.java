/*
 * Serves as the MIDlet entry point and holds the shared screens, sound player, text dictionary,
 * random source and settings arrays that other classes reach through it. Startup is split into
 * steps, and each advanceStep call performs the current step and then repaints the loading canvas.
 * Step 0 opens storage, steps 1 to 4 build sound, screens and the saved selection in order, and
 * step 5 shows the game canvas. On a fresh store initStorage lays out and zero-fills every record,
 * and openPortal opens a web page with a promotion code chosen by the menu focus.
 */
package trainer;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMIDlet
  extends MIDlet
{
  public static final String[] promoCodes = { "93", "39" };
  public static String portalUrl = "http://portal.example/portal_wap/index.asp?i=1&j=15&c=nok_S43&b=1.7";
  public static int partnerId = 0;
  private static final String[] midiNames = { "main", "about", "finNivel", "acierto", "fallo", "cuenta" };
  private static final String[] amrNames = { "tecla" };
  private static final boolean[] loopFlags = { true, true, true, true, true, true, true, true };
  public int step;
  public GameCanvas gameScreen;
  public TrainingScreen menuScreen;
  public SequenceEntry sequenceEntry;
  public ParagraphDictionary dictionary;
  public MusicPlayer soundPlayer;
  private LoadingCanvas canvas;
  public static Random random;
  public final boolean soundEnabled;
  public boolean vibrateEnabled;
  private boolean[] flags;
  public static final byte[] recordLengths;
  public static final byte[] recordTypes;
  public static boolean[] unlocked;
  public static int[] scores;
  public static byte lastChoice;
  public static byte[] saveSlotA;
  public static byte[] saveSlotB;
  public static byte[] saveSlotC;
  
  public PMIDlet()
  {
    this.step = 0;
    
    this.gameScreen = null;
    this.menuScreen = null;
    this.sequenceEntry = null;
    
    this.dictionary = new ParagraphDictionary("tx", false);
    
    this.soundPlayer = null;
    
    this.canvas = new LoadingCanvas(this);
    
    this.soundEnabled = MusicPlayer.musicOn;
    
    this.vibrateEnabled = false;
    
    // These four flags are written to record 1: sound first, then vibration in slots 1 and 3.
    this.flags = new boolean[] { this.soundEnabled, this.vibrateEnabled, false, this.vibrateEnabled };
  }
  
  public final void advanceStep()
  {
    switch (this.step)
    {
      case 0: 
        new RecordStoreHelper(18);
        if (RecordStoreHelper.needsReset)
        {
          // vibrate returns false when the device cannot control vibration, so a fresh store
          // probes support and keeps the result in both vibration flags.
          this.vibrateEnabled = Display.getDisplay(this).vibrate(500);this.flags[1] = this.vibrateEnabled;this.flags[3] = this.vibrateEnabled;
          
          initStorage();
          
          unlocked = RecordStoreHelper.readBooleans((byte)1, unlocked.length);
          
          // lastChoice is read back right after initStorage has written -1 into record 2.
          lastChoice = RecordStoreHelper.readBytes((byte)2)[0];
        }
        else
        {
          unlocked = RecordStoreHelper.readBooleans((byte)1, unlocked.length);this.vibrateEnabled = unlocked[3];
        }
        break;
      case 1: 
        this.soundPlayer = new MusicPlayer(midiNames, amrNames, loopFlags, "/trainer/snd/");
        break;
      case 2: 
        this.gameScreen = new GameCanvas(this);
        break;
      case 3: 
        // The menu screen must exist before step 4, which calls loadSelection on it.
        this.sequenceEntry = new SequenceEntry();this.menuScreen = new TrainingScreen(this);
        break;
      case 4: 
        this.menuScreen.loadSelection();
        break;
      case 5: 
        this.gameScreen.setSplash((byte)0);
        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.gameScreen.state = 0;
        this.canvas = null;
      }
    this.step += 1;
    try
    {
      // After step 5 the canvas is dropped, so later calls only advance the counter.
      if (this.canvas != null) {
        this.canvas.repaint(0, 0, 240, 320);
      }
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Creates the 18 records from the type and length tables, then fills them; the writes use ids 1
   * to 18, whose sizes match table entries 0 to 17: id 1 (length 4) takes the four flags, id 2 one
   * byte, ids 3 to 6 ten bytes, ids 7 to 10 nine values, and ids 11 to 18 six bytes.
   */
  private final void initStorage()
  {
    byte i = 0;
    while (i < 18)
    {
      RecordStoreHelper.addRecord(recordTypes[i], recordLengths[i]);i = (byte)(i + 1);
    }
    RecordStoreHelper.writeBooleans((byte)1, this.flags);RecordStoreHelper.writeBytes((byte)2, new byte[] { -1 });
    
    byte[] emptyName = new byte[10];
    for (int j = 0; j < 10; j++) {
      emptyName[j] = 0;
    }
    for (int j = 0; j < 4; j++) {
      RecordStoreHelper.writeBytes((byte)(3 + j), emptyName);
    }
    int[] emptyScores = new int[9];
    for (int j = 0; j < 9; j++) {
      emptyScores[j] = 0;
    }
    for (int j = 0; j < 4; j++) {
      RecordStoreHelper.writeColors((byte)(7 + j), emptyScores);
    }
    byte[] emptyDate = new byte[6];
    for (int j = 0; j < 6; j++) {
      emptyDate[j] = 0;
    }
    for (int j = 0; j < 4; j++)
    {
      RecordStoreHelper.writeBytes((byte)(11 + j), emptyDate);
      RecordStoreHelper.writeBytes((byte)(15 + j), emptyDate);
    }
  }
  
  public final void startApp()
  {
    if (Display.getDisplay(this).getCurrent() == null) {
      Display.getDisplay(this).setCurrent(this.canvas);
    }
  }
  
  public static int randomInRange(int min, int max)
  {
    // Shifting out the sign bit keeps the remainder non-negative, giving min to max-1:
    // randomInRange(2, 5) returns 2, 3 or 4. An empty range returns 0 rather than min.
    return max - min < 1 ? 0 : (random.nextInt() >>> 1) % (max - min) + min;
  }
  
  public final void pauseApp() {}
  
  public final void vibrateIfEnabled()
  {
    if (unlocked[1]) {
      Display.getDisplay(this).vibrate(500);
    }
  }
  
  public final void destroyApp(boolean unconditional) {}
  
  public final void exitApp()
  {
    destroyApp(true);notifyDestroyed();
  }
  
  public final void openPortal()
  {
    try
    {
      this.soundPlayer.playOnce((byte)100);
    }
    catch (RuntimeException e) {}
    try
    {
      String promo = "";
      // append the promo code of the focused item, if it has one
      if ((this.menuScreen.focusIndex != -1000) && (this.menuScreen.focusIndex % this.menuScreen.thumbs.length != 0)) {
        promo = "&o=" + promoCodes[(this.menuScreen.focusIndex % this.menuScreen.thumbs.length - 1)];
      }
      // platformRequest returns true when the MIDlet must exit before the request can be handled,
      // so the app exits in that case.
      if (platformRequest(portalUrl + "&p=" + partnerId + promo)) {
        try
        {
          exitApp();
        }
        catch (RuntimeException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Excep al conectar o antes");
    }
  }
  
  static
  {
    random = new Random();
    
    recordLengths = new byte[] { 4, 1, 10, 10, 10, 10, 9, 9, 9, 9, 6, 6, 6, 6, 6, 6, 6, 6 };
    recordTypes = new byte[] { 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1 };
    unlocked = new boolean[] { false, false, false, false };
    
    scores = new int[9];
    
    lastChoice = -1;
    
    saveSlotA = new byte[6];
    saveSlotB = new byte[6];
    saveSlotC = new byte[10];
  }
}
