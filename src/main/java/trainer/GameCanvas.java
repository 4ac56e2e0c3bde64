/*
 * Full-screen MIDP canvas that paints the menu screen or test session, then floating text sprites,
 * then a tiled screen transition, and optionally a memory bar, in that order on every paint.
 * Static helpers draw byte-coded text with SpriteSheet fonts: measureWidth sums per-glyph widths,
 * drawText places glyphs using alignment nibbles, and drawPagedText, drawLines, drawTable and
 * drawLabels lay out blocks of text on a fixed 240x320 layout. The blink flags flip on every paint
 * and set the flicker rate of hints and the oscillation of '*' and '+' glyphs. Sprite state lives
 * in static parallel arrays indexed by slot, with positions held in 1/32-pixel fixed point.
 */
package trainer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {


	private static boolean hintsEnabled=false;


	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Centers the fixed 240x320 layout on the real screen; with the default 240x320 both offsets
	 * are 0. These initializers run once, so later changes to screenWidth or screenHeight do not
	 * update the offsets or translated.
	 */
	public static int offsetX = ( screenWidth-240 ) >>1;
	public static int offsetY = ( screenHeight-320 ) >>1;
	public static boolean translated = (offsetX!=0||offsetY!=0);
	/**
	 * Page shown by drawPagedText; page p covers wrapped lines p*linesPerPage up to
	 * (p+1)*linesPerPage-1.
	 */
	public static int pageIndex = 0;
	
	// Oscillation of the '*' and '+' glyphs
	private static int scrollPos = 0;
	/**
	 * drawText flips the direction once |scrollPos| exceeds 1, so the position cycles
	 * 1,2,1,0,-1,-2,-1,0 and stays within -2..2.
	 */
	private static int scrollDir = 1;
	public static boolean animating = true;

	public static boolean blinkOn = true;
	public static boolean blinkSlow = true;
	public static boolean blinkPulse = true;

	public TimerThread timer;
	public byte state;


	private PMIDlet midlet;


	private boolean showMemory = false;
	// Costant that denotes the length of the queue of events to be rendered
	private static final int SPRITES_QUEUE_MAX_SIZE = 5;
	
	/**
	 * When false, paint skips the floating sprites, but their slots keep their state.
	 */
	private static boolean drawSprites = true; 

	// Floating text sprites
	private static boolean[] spriteActive = new boolean[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteX         = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteY         = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteAge       = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteTargetX   = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteTargetY   = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteLife      = new int[SPRITES_QUEUE_MAX_SIZE];
	private static byte[] spriteAlign     = new byte[SPRITES_QUEUE_MAX_SIZE];
	/**
	 * A null entry marks a free or cleared slot; the text is the same byte-coded form that
	 * drawText takes.
	 */
	private static byte[][] spriteText    = new byte[SPRITES_QUEUE_MAX_SIZE][];
	private static int[]  spriteColor     = new int[SPRITES_QUEUE_MAX_SIZE];
	private static int[]  spriteDelay     = new int[SPRITES_QUEUE_MAX_SIZE];
	private static final String[] splashNames = {"ps","ss","ss2"};
	/**
	 * -1 means no splash is selected; otherwise it indexes splashNames.
	 */
	private static byte splashIndex=-1;
	private Image splashImage=null;
	// Glyph width tables
	private static final byte[] fontWidthsMain=new byte[] { 7,5,7,7,7,7,7,7,7,7,7,7,7,7,6,6,7,7,5,7,7,7,8,7,7,7,7,7,7,
																6,7,7,8,7,7,7,7,6,5,7,7,7,8,8,4,4,4,7,9,5,6,6,6,6,4,9,8,7,6,2,8,8,10,10};

	/**
	 * Like the other width tables, entries are per-glyph advance widths indexed by glyph code,
	 * which measureWidth and drawText use to step x.
	 */
	private static final byte[] fontWidthsAlt = new byte[] { 5,5,5,5,7,5,5,6,6,6,5,5,5
																,5,5,5,6,5,3,5,5,5,7,6,5,5,6,5,6,5,5,6,7,7,5,6,6,5,3,5,5,5,7,7,4,4,4,4,8,5,5,5,5,5,4,7,7,6,5,1,8,8,6,8};

	private static final byte[] fontWidthsWide = new byte[] {14,10,14,14,15,14,14,14,13,13,13,13,13,13,11,11,13,13,
																	10,14,14,13,16,14,13,14,14,13,14,13,14,14,16,13,14,14,14,12,9,13,13,14,13,13,6};

	private static final byte[] fontWidthsMedium = new byte[] {9,7,9,9,10,9,9,9,9,9,9,9,9,9,8,8,9,9,7,9,9,9,10,9,9,9,9,9,9,9,9,9,
																	10,9,9,9,9,8,7,9,9,9,9,9,5};

	private static final byte[] fontWidthsW = new byte[] {7,3,8,7,7,7,8,7,8,6,9,10,8,7,9,7,11,8,3,8,9,7,10,9,7,8,9,9,8
				,8,8,8,9,8,7,9,9,9,4,7,8,9,8,8,3};

	private static final byte[] fontWidthsWide4 = new byte[] {6,3,6,6,6,6,7,6,6,5,7,7,6,6,7,6,9,7,3,7,7,6,8,7,6,7,8,8,7,
																											7,7,7,8,7,6,7,8,7,4,6,7,8,6,7,3};

	private static final byte[] fontRegularSrc = fontWidthsMain;
	public static final SpriteSheet fontSmall = new SpriteSheet("a3",0,5,7,8,fontRegularSrc,null,false,null);
	public static final SpriteSheet fontPlain = new SpriteSheet("a",0,5,7,8,fontRegularSrc,null,false,null);
	public static final SpriteSheet fontBold = new SpriteSheet("a2",0,5,7,8,fontRegularSrc,null,false,null);
	private static final byte[] fontWideSrc = fontWidthsW;
	public static final SpriteSheet fontWide = new SpriteSheet("am2",0,5,14,13,fontWideSrc,null,false,null);
	/**
	 * The frames of this sheet are tiled over the whole screen to draw each step of the
	 * transition.
	 */
	private final SpriteSheet trmFont = new SpriteSheet("trm",4,2,32,32,null,null,false,null);
	// Screen transition state
	public static boolean fadeActive = false;
	public static boolean transitionRequested = false;
	public static boolean transitionRunning = false;
	public static boolean transitionDone = false;
	/**
	 * Counts transition frames drawn; it resets to 0 at the midpoint and again at the end.
	 */
	public static int transitionStep = 0;//Numero de presentaciones de la transicion.

	public GameCanvas(final PMIDlet mid) {
		super();
		setFullScreenMode(true);

		state = 0;
		this.midlet = mid;
		// The sprite arrays are static and shared by all instances, so the constructor clears
		// every active flag before any painting.
		this.timer = new TimerThread( this,25 );
		{for( int i=0;i<SPRITES_QUEUE_MAX_SIZE; ++i ) spriteActive[i]=false;}
	}

	/**
	 * Passing -1 clears the splash. Asking again for the current index returns early, so if a load
	 * failed the index is still stored and later calls with the same n do not retry; drawSplash
	 * then fills the screen white.
	 */
	public final void setSplash(byte n){
		try{
			if(n==-1)
			{
				splashImage=null;splashIndex=n;
			}else
			{
				if(n==splashIndex) return;
			try{
				splashImage=Image.createImage( "/trainer/png/"+splashNames[n]+".png" );
				splashIndex=n;
			}catch (Exception e){SequenceEntry.log("excep en cambiasplash:"+e);splashImage=null;splashIndex=n;}
			}
		
		}catch (RuntimeException e){SequenceEntry.log("petando en cambiasplash");e.printStackTrace();}
	}

	public final void drawSplash( final Graphics g ) {
		if (splashImage!=null) g.drawImage(splashImage,
																			 240>>1,
																			 320>>1,
																			 Graphics.HCENTER|Graphics.VCENTER);
		else {
				g.setColor(0xFFFFFF);
				g.fillRect(0,0,240,320);
		}
	}


	/**
	 * The first clip allows 30 extra pixels before translation; after translating by the offsets,
	 * the clip is narrowed to the 240x320 layout.
	 */
	protected final void paint( final Graphics g ) {
		g.setColor( 0 );
		g.setClip( 0,0,screenWidth+30,screenHeight+30 );
		if( translated ) g.translate(  offsetX,offsetY );
		g.setClip( 0,0,240,320 );

		// blinkOn toggles on every paint, blinkSlow on every second paint and blinkPulse on every
		// fourth, which gives three flicker rates.
		GameCanvas.blinkOn = !GameCanvas.blinkOn;
		if (GameCanvas.blinkOn) GameCanvas.blinkSlow = !GameCanvas.blinkSlow;
		if (GameCanvas.blinkSlow && GameCanvas.blinkOn) GameCanvas.blinkPulse = !GameCanvas.blinkPulse;

		switch( this.state ) {
		case 0:
			try{
				g.fillRect( 0,0,screenWidth+30,screenHeight+30 );
				if(!TrainingScreen.testing)	midlet.menuScreen.paintScreen(g);
				else midlet.menuScreen.session.paint(g);
			}catch (RuntimeException e){
				e.printStackTrace();
			}break;
		}// End of switch

		try{
			if( GameCanvas.drawSprites ) {
				this.paintSprites( g );
			}
		}catch ( NullPointerException e ) { e.printStackTrace(); }


		// Screen transition
		if (GameCanvas.transitionRequested ||
				GameCanvas.transitionRunning) {
				// With requested set, frames play backward from frameCount-1 to 0; with running
				// set, they play forward. Each frame tiles the sheet over 240x320, with one extra
				// column and row to cover any remainder.
				if (GameCanvas.transitionStep<this.trmFont.frameCount<<0) {
					int glyph=GameCanvas.transitionStep>>0;
					if (GameCanvas.transitionRequested) glyph=this.trmFont.frameCount-
																											(GameCanvas.transitionStep>>0)-1;

						for(int j=0;j< 240/this.trmFont.frameWidth+1;++j)
							for(int k=0;k< 320/this.trmFont.frameHeight+1;++k)
								this.trmFont.drawFrame(g,glyph,j*this.trmFont.frameWidth,k*this.trmFont.frameHeight,0,(byte)0);
				++GameCanvas.transitionStep;
			}else if (GameCanvas.transitionRunning) {
				// End of the forward half: all flags clear, including transitionDone, so keys are
				// accepted again.
				GameCanvas.transitionRunning=false;
				GameCanvas.transitionRequested=false;
				GameCanvas.transitionStep=0;
				GameCanvas.transitionDone=false;
			}else {
				// Midpoint: once the backward half ends, the menu state is restored under the
				// covered screen and the forward half starts from step 0.
				GameCanvas.transitionDone=true;
				GameCanvas.transitionRequested=false;
				GameCanvas.transitionRunning=true;
				GameCanvas.transitionStep=0;
				try{
					midlet.menuScreen.restoreState();
				}catch (RuntimeException e){
					g.setColor(0xAACC88);
					g.drawString("excep en cambiaRealmente",240>>1,320>>1,17);
					e.printStackTrace();
				}

			}
		}
		// This will "ask" for another garbage collection (just to be sure a lot of memory is free)
		if ("S60".equals("s40")) { System.gc();}

		// Restore original offset context 
		if( translated ) g.translate( -offsetX,-offsetY );

			// Check the memory levels used
		final long freeMem=Runtime.getRuntime().freeMemory();
		if( this.showMemory ) {
			final int maxHeight= GameCanvas.screenHeight-40;
			final long totMem=Runtime.getRuntime().totalMemory();
			// Bar height is proportional to used memory; for example, screenHeight 320 gives
			// maxHeight 280, and half the memory used gives a bar of 140 pixels that grows up from
			// the bottom.
			final int height=(int)(((totMem-freeMem)*maxHeight)/totMem);
			g.setColor( 65280 );
			g.fillRect( 7,20+(maxHeight-height),7, height );
			g.setColor( 16777215 );
			g.drawRect( 7,20,7,maxHeight );
		}
	}


	protected final void keyPressed( int k ) {
		switch( this.state ) {
		// Keys are dropped while transitionDone is set, between the transition midpoint and its
		// end.
		case 0:if(!transitionDone) if(!TrainingScreen.testing)	midlet.menuScreen.handleKey(k);
		else midlet.menuScreen.session.handleItemKey(k);
		break;
		}
	}

	/**
	 * Three raw codes map straight to digit characters; every other code returns the platform game
	 * action.
	 */
	public final int mapKeyCode( final int k ) {
		switch( k ) {
		case -7:return '6';
		case -6:return '4';

		case 8:return '5';
		default:return this.getGameAction( k );
		}
	}

	protected final void keyReleased( int k ) {
		// Only state 1 reaches the mark reset below; state 0 just clears the pending key.
		if( this.state != 1 ) {
			if( this.state == 0 ) {
				TimerThread.pendingKey = 0;
			}
			return;
		}
		k=this.normalizeKey( k );
		if( TimerThread.lastMark == 0 ) return;
		TimerThread.lastMark=0;
	}

	private int normalizeKey( int k ) {
		// Codes -6 and -7 are returned unchanged; other keys become digit characters when their
		// game action is a direction or fire.
		if( k == -6 || k == -7 ) return k;
		if( Canvas.LEFT == this.mapKeyCode( k ) ) k ='4';
		else if( Canvas.RIGHT == this.mapKeyCode( k ) ) k ='6';
		else if( Canvas.DOWN == this.mapKeyCode( k ) ) k ='8';
		else if( Canvas.UP == this.mapKeyCode( k ) ) k ='2';
		else if( Canvas.FIRE == this.mapKeyCode( k ) ) k ='5';
		return k;
	}

	public final void handleKey( int k ) {
		if( this.state != 0 ) return;
		midlet.sequenceEntry.onCommand( k );
	}

	/**
	 * Returns digit values 0..9, not characters, left-padded with zeros to at least 'digits'
	 * entries; for example, (7,3) gives {0,0,7}, and (-42,1) gives {'3',4,2}, where the sign
	 * becomes a leading '3' byte. The zero pad is nine characters long, so digits may exceed the
	 * number's length by at most nine.
	 */
	public static final byte[] numberToDigits( final int a, final int digits ) {
		int skip=0; int skip2=0;
		if( a < 0 ) { skip =1; skip2=1; }
		final String str=String.valueOf( Math.abs( a ) );
		final int count=Math.max( str.length(),digits );
		final char[] ss=new char[count];
		final byte res[]=new byte[count+skip2];
		// Left-pad with zeros up to the requested number of digits
		final StringBuffer padded=new StringBuffer().append( "000000000" ).append( str );
		padded.getChars( padded.length()-count, padded.length(), ss, 0 );
		if( skip!=0 ) res[0]=(byte)'3';
		for( int i=0; i<count; ++i ) res[i+skip2]=( byte )Character.digit( ss[i],10 );
		return res;
	}

	public static final int measureWidth( final byte[] m, final SpriteSheet font) {
		int w=0;
		try {
			for( final byte h : m ){
				// 'd' adds a 4-pixel gap, '2' adds nothing, and 0xFF ends the measurement early.
				// Any other negative byte makes the table index throw, so the handler adds 4 and
				// returns the width so far.
				if( h == (byte)'d' ) w+= 4;
				else if( h != (byte)0xFF && h != (byte)'2' )
					w+= font.frameWidths[h];
				else if( h == (byte)0xFF ) return w;
			}
		} catch( RuntimeException e ){w+= 4; }
		return w;
	}



	public static final void drawText( final Graphics g, final byte s[], final int x, final int y, final byte align, final SpriteSheet font ) {
		// The oscillation advances on each call made while blinkOn is set, not once per frame.
		if (animating &&
				GameCanvas.blinkOn) {
			if (Math.abs(scrollPos)>1) {
				scrollDir = -scrollDir;
			}
			scrollPos += scrollDir;

		}
		final int length=s.length;
		int a=0;
		int dx=0;
		final int wd = measureWidth( s,font );
		// High nibble sets horizontal alignment (0 left, 1 centered, 2 right) and the low nibble
		// is passed to drawFrame as the vertical anchor; for example, 16|2 centers the text
		// horizontally with vertical code 2.
		final byte hor =(byte)( align >>4&0xF ) ;
		final byte ver=(byte)( align       &0xF ) ;
		if( hor == 1 ) dx=-( wd>>1 );
		else if( hor == 2 ) dx=-wd;
		for( int i=0; i<length; ++i ) {
			byte hh=0;
			try{hh=s[i];}catch (RuntimeException e){e.printStackTrace();}
			// Here both 'd' and 0xFF draw nothing and add a 4-pixel gap.
			if( hh == (byte)'d' || hh == (byte)0xFF ) { dx+= 4; continue; }
			a=0;
			if( hh == (byte)'-' ) a=3;

			int animScrollPos = 0;
			// '+' moves opposite to '*', so the two glyphs swing toward and away from each other.
			if (animating && (hh == (byte)'*' || hh == (byte)'+')) animScrollPos = hh == (byte)'+' ? -scrollPos : scrollPos;
			font.drawFrame( g,hh,x+dx+animScrollPos,y+a,0,ver );
			dx+= font.frameWidths[hh];
		}
	}

	public static final boolean drawPagedText( final Graphics g, final byte[] text, int x, final int y, final int textAreaWidth, final int textAreaHeight, final int linesDiff, final byte alignment, final SpriteSheet font, final boolean displayPageNbr, final boolean displayGray ) {
		final int lineHeight =linesDiff+font.frameHeight;
		final int linesPerPage =textAreaHeight/lineHeight;
		boolean allFit=false;
		byte[][] lines= { { 14,27,27,24,27 } };
		// If wrapping throws, a fixed one-line fallback is shown instead.
		try{ lines= SequenceEntry.wrapBytes( text, textAreaWidth,font ); }catch( RuntimeException e ) { e.printStackTrace(); }
		if( displayGray ) {
			g.setColor( 11184810 );
			g.fillRect( x, y-linesDiff, textAreaWidth, textAreaHeight );
		}
		for( int i=0; i<linesPerPage; ++i ) {
			if( i + pageIndex * linesPerPage < lines.length ) {
				final byte[] line=lines[i + pageIndex * linesPerPage];
				try
				{
					drawText( g, line, x, y + lineHeight * i, alignment, font );
				}catch (RuntimeException e){
					// Skip lines that cannot be drawn
				}
			}
			else allFit=true;
		}
		// Calculating total pages and actual one
		if( displayPageNbr ) {
			final byte[] sl={ ':' };
			// Rounds up; for example, 25 lines at 10 per page gives 3 pages, and the label reads
			// "current:total".
			int totalPages=lines.length/linesPerPage;
			if( lines.length%linesPerPage!=0 ) ++totalPages;
			final byte s[]=concatBytes( concatBytes( numberToDigits( pageIndex+1,1 ), sl,false ), numberToDigits( totalPages,1 ),false );
			drawText( g, s, 240>>1, 320-10, (byte)( 16|2 ), fontSmall );
		}
		// True once the current page reaches the last wrapped line, so callers can tell that the
		// text is fully shown.
		if( ( pageIndex + 1 ) * linesPerPage >= lines.length ) allFit =true;

		return allFit;
	}

	public static final void drawTable( final Graphics g, final byte a[][], final byte b[], final int y ) {
		final SpriteSheet font=fontSmall;
		final int length=a.length;
		int wmenu=0;
		for( int i=0; i<length; ++i ) wmenu=Math.max( measureWidth( a[i],font ), wmenu );
		int windx=0;
		for( int i=0; i<length; ++i ) windx=Math.max( measureWidth( numberToDigits( b[i], 1 ),font ), windx );
		final int countryH=320 - ( y+font.frameHeight+20 );
		// wmenu becomes 240 minus the widest label plus the widest number; for example, a combined
		// width of 100 puts labels left-aligned at x=140 and numbers right-aligned at x=100.
		wmenu+= windx; wmenu=240 - wmenu;windx=240 - wmenu;
		// The row spacing matches drawLines, so each number lines up with its label's row.
		final int deltaY=countryH/length;
		if( a != null ) drawLines( g, a, wmenu, y,  (byte)0, fontSmall);
		if( b != null ) {
			for( int i=0; i<length; ++i ) drawText( g, GameCanvas.numberToDigits( b[i], 1 ),240 - wmenu,y + deltaY * i,  (byte)32,font);
		}
	}

	public static final void drawTwoColumns( final Graphics g, byte[][] textL, byte[][] textR, final int x, final int y, final SpriteSheet fontL, final SpriteSheet fontR ) {
		if( textL != null )drawLines( g, textL,x,y,(byte)1,fontL);
		// Mirrored layout: the left column is anchored at x and the right column is right-aligned
		// at 240-x, both with vertical code 1.
		if( textR != null )drawLines( g, textR,240-x,y,(byte)33,fontR);
	}
	
	public static final void drawLines( final Graphics g, final byte b[][], final int x, final int y, final byte align, final SpriteSheet font) {
		final int length=b.length;
		// Rows are spread evenly over the height below y, minus the fontSmall height and a
		// 20-pixel margin, whatever font is passed; the array must be non-empty because spacing
		// divides by its length.
		final int dectop=320 - ( y+fontSmall.frameHeight+20 );
		final int deltaY=dectop/length;
		for( int i=0; i<length; ++i ) drawText( g,  b[i], x, y + deltaY * i, align,  font );
	}
	public static final void drawLabels( final Graphics g, byte[]  labelK, byte[]  labelT ) {
		byte separationL[]=new byte[]{'7','d'};
		byte separationR[]=new byte[]{'d','8'};
		SpriteSheet font=GameCanvas.fontSmall;
		if( labelK != null ){
			// Added glyph pairs frame the bottom-left and bottom-right labels only when hints are
			// enabled.
			if (hintsEnabled) labelK=concatBytes( separationL,labelK,false );
			drawText( g,  labelK, 7, 320 - 10, (byte)2, font );
		}
		if( labelT != null ){
			if (hintsEnabled)labelT=concatBytes( labelT,separationR,false );
			drawText( g, labelT, 240-7, 320 - 10, (byte)( 32|2 ), font );
		}
	}

	public final void drawHints( final Graphics g ) {
		final byte b[]=this.midlet.dictionary.getParagraph( (byte)24 );
		final SpriteSheet font=fontSmall;
		
		// The hint text is hidden on one paint in four, when all three blink flags are true, which
		// makes it flicker.
		if( !(blinkOn && blinkSlow && blinkPulse ) ) {
			drawText( g,  b,240 >>1,320-53,(byte)( 16|2 ), font );
			if (hintsEnabled)drawText( g,  this.midlet.dictionary.getParagraph( (byte)25 ),240 >>1,320-107,(byte)( 16|2 ), font );
		}
	}

	/**
	 * Copies the half-open range [a, b); if b < a the array size is negative and creation throws.
	 */
	public static final byte[] copyRange( final byte s[], final int a, final int b ) {
		final byte res[]=new byte[b-a];
		System.arraycopy( s, a, res, 0, res.length );
		return res;
	}

	public static final byte[] concatBytes( final byte[] s, final byte[] s2, final boolean nl ) {
		byte[] condml={'d','*'};
		byte[] condmr={'+','d'};
		final int lengthS =s.length;
		final int lengthS2=s2.length;
		byte[] res=new byte[lengthS+lengthS2];
		System.arraycopy( s, 0, res, 0, lengthS );
		System.arraycopy( s2, 0, res, lengthS, lengthS2 );
		// With nl set, the result is wrapped as '+','d', text, 'd','*', so the oscillating glyphs
		// drawn by drawText frame it on both sides.
		if ( nl )res=concatBytes( concatBytes(condmr,res,false),condml,false);
		return res;
	}

	/**
	 * Takes the first free slot of the five and returns its index, or -1 if all are busy.
	 * Coordinates are stored times 32, the target is raised 10 pixels, color -1 selects a default,
	 * life -1 keeps the sprite until cleared, and delay counts paints before it starts to move.
	 */
	public static final int spawnSprite( int x, int y, int targetX, int targetY, final int life, final byte[] str, int color, final byte align, final int delay ) {
		int sprIndex=-1;
		for( int i=0; i<SPRITES_QUEUE_MAX_SIZE; ++i ) {
			if( spriteActive[i] ) continue;
			spriteActive[i]=true;

			spriteX[i]=x<<5;
			spriteY[i]=y<<5;
			spriteTargetX[i]=targetX<<5;
			spriteTargetY[i]=targetY-10<<5;
			spriteAge[i]=0;
			spriteLife[i] =life;
			spriteText[i] =str;

			if( color == -1 ) color=0xFFAA00;
			spriteColor[i] =color;

			spriteAlign[i] =align;

			spriteDelay[i] =delay;
			sprIndex=i;
			break;
		}
		return sprIndex;
	}

	public static final void clearSprites() {
		for( int i=0; i<SPRITES_QUEUE_MAX_SIZE; ++i )
			if( spriteActive[i] ) {
				spriteActive[i] =false;
				spriteText[i] =null;
			}
	}

	private static final void paintSprites( final Graphics g ) {
		g.setClip( 0,0,240, 320 );
		final SpriteSheet font=fontWide;
		for( int i=0; i<SPRITES_QUEUE_MAX_SIZE; ++i ) {
			if( spriteActive[i] ) {
				if( spriteDelay[i]>0 ) { --spriteDelay[i]; continue; }
				// Each paint covers one fifth of the remaining distance, which eases the motion
				// out; for example, 3200 units (100 px) away gives a step of 640 units (20 px).
				spriteX[i] += ( spriteTargetX[i]- spriteX[i] )/5;
				spriteY[i] += ( spriteTargetY[i]- spriteY[i] )/5;

				if( spriteLife[i]>-1 ) {
					if( spriteAge[i] < spriteLife[i] ) ++( spriteAge[i] );
					else { // Sliding down
						// After its life ends, the target drops 800 units (25 px) per paint and
						// the slot is freed once the sprite passes the bottom edge.
						spriteTargetY[i] += 800;
						if( spriteY[i]>>5 > 320 ) {
							spriteText[i] =null;
							spriteActive[i]=false;
						}
					}
				}
				final int align =spriteAlign[i];
				final int lines = measureWidth( spriteText[i],font)+14;
				final int h=font.frameHeight+10;
				int px=spriteX[i]>>5;
				int py=spriteY[i]>>5;
				final byte vert=(byte)( align&0xF ) ;

				// The box is the text width plus 14 of padding, and it is centered on the sprite
				// position; adding 7 back when drawing puts the text in the middle of the box.
				px -= lines>>1;
				if( vert == 1 ) py -= h>>1;
				else if( vert == 2 ) py -= h;
				
				try{
					drawText( g, spriteText[i],px+7,py+5, (byte) 0,font );
				}catch ( NullPointerException e ){
					// Sprite removed this frame
				}
			}
		}
	}

}
