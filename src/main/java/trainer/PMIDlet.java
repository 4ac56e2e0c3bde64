package trainer;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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
  public SequenceEntry fontHolder;
  public ParagraphDictionary dictionary;
  public MusicPlayer soundPlayer;
  private LoadingCanvas canvas;
  public static Random random;
  public final boolean soundEnabled;
  public boolean vibrateEnabled;
  private boolean[] flags;
  public static final byte[] levelTimes;
  public static final byte[] levelBonuses;
  public static boolean[] unlocked;
  public static int[] scores;
  public static byte lastChoice;
  public static byte[] saveSlotA;
  public static byte[] saveSlotB;
  public static byte[] saveSlotC;
  
  public PMIDlet()
  {
    Runtime.getRuntime();this.step = 0;
    
    this.gameScreen = null;
    this.menuScreen = null;
    this.fontHolder = null;
    
    this.dictionary = new ParagraphDictionary("tx", false);
    
    this.soundPlayer = null;
    
    this.canvas = new LoadingCanvas(this);
    
    this.soundEnabled = MusicPlayer.musicOn;
    
    this.vibrateEnabled = false;
    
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
          this.vibrateEnabled = Display.getDisplay(this).vibrate(500);this.flags[1] = this.vibrateEnabled;this.flags[3] = this.vibrateEnabled;
          
          initStorage();
          
          unlocked = RecordStoreHelper.readBooleans((byte)1, unlocked.length);
          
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
        this.fontHolder = new SequenceEntry();this.menuScreen = new TrainingScreen(this);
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
      if (this.canvas != null) {
        ((Canvas)this.canvas).repaint(0, 0, 240, 320);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      localRuntimeException.printStackTrace();
    }
  }
  
  private final void initStorage()
  {
    byte b1 = 0;
    while (b1 < 18)
    {
      RecordStoreHelper.addRecord(levelBonuses[b1], levelTimes[b1]);b1 = (byte)(b1 + 1);
    }
    RecordStoreHelper.writeBooleans((byte)1, this.flags);RecordStoreHelper.writeBytes((byte)2, new byte[] { -1 });
    
    byte[] arrayOfByte = new byte[10];
    for (int b2 = 0; b2 < 10; b2++) {
      arrayOfByte[b2] = 0;
    }
    for (int b2 = 0; b2 < 4; b2++) {
      RecordStoreHelper.writeBytes((byte)(3 + b2), arrayOfByte);
    }
    int[] arrayOfInt = new int[9];
    for (int b3 = 0; b3 < 9; b3++) {
      arrayOfInt[b3] = 0;
    }
    for (int b3 = 0; b3 < 4; b3++) {
      RecordStoreHelper.writeColors((byte)(7 + b3), arrayOfInt);
    }
    byte[] arrayOfByte1 = new byte[6];
    for (int b4 = 0; b4 < 6; b4++) {
      arrayOfByte1[b4] = 0;
    }
    for (int b4 = 0; b4 < 4; b4++)
    {
      RecordStoreHelper.writeBytes((byte)(11 + b4), arrayOfByte1);
      RecordStoreHelper.writeBytes((byte)(15 + b4), arrayOfByte1);
    }
  }
  
  public final void startApp()
  {
    Displayable localDisplayable;
    if ((localDisplayable = Display.getDisplay(this).getCurrent()) == null) {
      Display.getDisplay(this).setCurrent(this.canvas);
    }
  }
  
  public static int randomInRange(int paramInt1, int paramInt2)
  {
    return paramInt2 - paramInt1 < 1 ? 0 : (random.nextInt() >>> 1) % (paramInt2 - paramInt1) + paramInt1;
  }
  
  public final void pauseApp() {}
  
  public final void vibrateIfEnabled()
  {
    if (unlocked[1]) {
      Display.getDisplay(this).vibrate(500);
    }
  }
  
  public final void destroyApp(boolean paramBoolean) {}
  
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
    catch (RuntimeException localRuntimeException) {}
    try
    {
      String str = "";
      // append the promo code of the focused item, if it has one
      if ((this.menuScreen.focusIndex != -1000) && (this.menuScreen.focusIndex % this.menuScreen.thumbs.length != 0)) {
        str = "&o=" + promoCodes[(this.menuScreen.focusIndex % this.menuScreen.thumbs.length - 1)];
      }
      if (platformRequest(portalUrl + "&p=" + partnerId + str)) {
        try
        {
          exitApp();
        }
        catch (RuntimeException localRuntimeException1)
        {
          localRuntimeException1.printStackTrace();
        }
      }
    }
    catch (Exception localException)
    {
      System.out.println("Excep al conectar o antes");
    }
  }
  
  static
  {
    random = new Random();
    
    levelTimes = new byte[] { 4, 1, 10, 10, 10, 10, 9, 9, 9, 9, 6, 6, 6, 6, 6, 6, 6, 6 };
    levelBonuses = new byte[] { 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1 };
    unlocked = new boolean[] { false, false, false, false };
    
    scores = new int[9];
    
    lastChoice = -1;
    
    saveSlotA = new byte[6];
    saveSlotB = new byte[6];
    saveSlotC = new byte[10];
  }
}
