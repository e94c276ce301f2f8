import java.io.IOException;
import java.io.InputStream;

public final class ScreenLayout {

	public static void loadCharMap( byte encoding )
	{
		if ( GameHelper.debugEnabled )
		{
			if ( encoding < 2 )
				log( GameHelper.logPrefix + "loadCharMap.encoding: " + encoding + " should not be searched in the charmap binary!", 4 );
			else
				log( GameHelper.logPrefix + "loadCharMap.loading charmap for encoding: " + encoding, 1 );
		}

		// number of encoding tables to skip
		int skipEncNum = 0;
		for ( int i = 1; i < encoding; ++i )
		{
			if ( ( GameHelper.chunkCount & ( 1 << i ) ) != 0 )
				++skipEncNum;
		}

		// init table
		if ( GameHelper.chunkOffsets == null )
			GameHelper.chunkOffsets = new short[ 128 ];

		try
		{
			// skip the tables of the preceding encodings, then read this one
			InputStream in = System.out.getClass().getResourceAsStream( "/charmap" );
			readUpTo( in, skipEncNum << 8 );

			for ( int i = 0; i < 128; ++i )
			{
				GameHelper.byteBuffer[ 0 ] = ( byte )in.read();
				GameHelper.byteBuffer[ 1 ] = ( byte )in.read();
				GameHelper.chunkOffsets[ i ] = GameHelper.readShort( GameHelper.byteBuffer, 0 );
			}

			in.close();
		}
		catch ( IOException e )
		{
			if ( GameHelper.debugEnabled )
				log( GameHelper.logPrefix + "loadCharMap.IOException, e.msg: " + e.getMessage(), 4 );
		}
	}

	public static void linkNeighbors( TrackScroller t )
	{
		int maxTime = t.cursor.length;
		int time = t.cursor.time;
		Decoder cachedSegments = ( Decoder )GameHelper.itemAt( 0, t.rightPanel );
		Decoder cachedBody = ( Decoder )GameHelper.itemAt( 0, t.leftPanel );
		Decoder cachedFrames = ( Decoder )GameHelper.itemAt( 0, t.topPanel );

		int type = GameHelper.entryAt( time, t.cursor ).kind;

		// Type -2 takes the body part at twice the index
		if ( type == -2 )
			t.trackBody = ( Glyph )GameHelper.itemAt( time * 2, cachedBody );
		else
			t.trackBody = ( Glyph )GameHelper.itemAt( time, cachedBody );

		for ( int i = 0; i < t.maxScroll; i++ )
		{
			int left = time - ( i + 1 );
			if ( left < 0 )
				left = maxTime + left;
			t.frames[ i ] = ( Glyph )GameHelper.itemAt( left, cachedSegments );
		}

		for ( int i = 0; i < t.lastPosition; i++ )
		{
			int right = time + ( i + 1 );
			if ( right >= maxTime )
				right = ( time + ( i + 1 ) ) - maxTime;
			t.segments[ i ] = ( Glyph )GameHelper.itemAt( right, cachedFrames );
		}
	}

	public static void refreshPanels( GameContext aes )
	{
		Layer w = aes.mainLayer;
		Decoder[] panels = aes.panels;
		Block texturePack = GameHelper.getBlock( 1638450 );
		LayerCell stem = getSourceRef( w.cells );
		for ( int i = 0; i < 4; i++ )
		{
			Pane pane = stem.pane;
			Decoder tex = GameHelper.partAt( texturePack, i + 9 );
			if ( pane.visible )
			{
				placeAt( ( short )( pane.left + 0 ), ( short )( pane.top + 0 ), tex );
				relink( panels[ 2 ], ( Pane )tex );
			}
			else
			{
				relink( ( Decoder )null, ( Pane )tex );
			}
			stem = stem.next;
		}

		GameHelper.setFlag( ( byte )14, ( byte )1, aes.statusBar );
	}

	/**
	 * Position a layer and place its cells according to the layer's rotation.
	 */
	public static void setPosition( int x, int y, Layer l )
	{
		l.x = x;
		l.y = y;
		LayerCell stem = getSourceRef( l.cells );
		while ( stem != null )
		{
			// Horizontal offset after rotation
			int m;
			switch ( stem.layer.rotation )
			{
				case 0:
					m = stem.offsetX;
					break;
				case 1:
					m = -stem.offsetY;
					break;
				case 2:
					m = -stem.offsetX;
					break;
				case 3:
					m = stem.offsetY;
					break;
				default:
					m = 0;
			}

			int newX = x + m;

			// Vertical offset after rotation
			switch ( stem.layer.rotation )
			{
				case 0:
					m = stem.offsetY;
					break;
				case 1:
					m = stem.offsetX;
					break;
				case 2:
					m = -stem.offsetY;
					break;
				case 3:
					m = -stem.offsetX;
					break;
				default:
					m = 0;
			}
			int newY = y + m;
			stem.x = newX;
			stem.y = newY;

			drawLine( stem );
			stem = stem.next;
		}
	}

	private static int keyToCode( int key, KeyMap km )
	{
		if ( km.textMode || km.qwerty )
		{
			int c = key;
			if ( key >= 'A' && key <= 'Z' )
				c = c - 'A' + 'a';

			switch ( c )
			{
				case '\'':
					return 86;
				case ',':
					return 96;
				case '.':
					return 95;
				case '?':
					return 82;
				case '@':
					return 94;
				case 'b':
					return 15;
				case 'f':
					return 11;
				case 'g':
					return 12;
				case 'h':
					return 13;
				case 'i':
					return 90;
				case 'j':
					return 18;
				case 'k':
					return 92;
				case 'm':
					return 7;
				case 'n':
					return 16;
				case 'r':
					return 8;
				case 't':
					return 9;
				case 'u':
					return 17;
				case 'v':
					return 14;
				case 'y':
					return 10;
			}
		}

		if ( key == 99999 )
			return 143;
		if ( key == 99998 )
			return 136;
		if ( key == 99999 )
			return 137;
		if ( key == 99999 )
			return 137;
		if ( key == 99999 )
			return 21;
		if ( key == ' ' )
			return 81;
		if ( key == '#' )
			return 18;
		if ( key == '*' )
			return 17;
		return GameHelper.mapKey( key );
	}

	public static void layoutLines( LineSet p )
	{
		GameHelper.beginLayout( p );
		int y = p.bottom;
		int i = 0;
		for ( ; i < p.count; ++i )
		{
			short id = p.ids.values[ i ];
			int height = GameHelper.measureItem( p.style.items, id, false, ( TextMetrics )p.style.font );

			Glyph line = new Glyph();

			// Fall back to a fixed height when nothing was measured
			if ( height <= 0 )
				height = 4;

			GameHelper.applyStyle( p.style, line );

			CharArray label = new CharArray();
			appendChars( stringById( id ).data, label );

			GameHelper.setText( label, line );
			line.fit( line.parts[ 0 ], measure( line ) );

			placeAt( ( short ) 0, ( short ) ( y - measure( line ) ), line );
			// Lines are stacked upwards
			y -= ( height + 1 );
			p.lines[ i ] = line;

			addLine( p, line );
		}

		GameHelper.endLayout( p );
	}

	public static Shape createItem( Decoder text )
	{
		Shape s = null;
		switch ( text.kind )
		{
			case -14:
			case -13:
				ImageRef img = null;
				if ( text.kind == -13 )
					img = getImage( GameHelper.getBlock( 458766 ), 1 );
				else
					img = getImage( GameHelper.getBlock( 458766 ), 2 );

				s = new Shape( 0, img, 0, 1, 2 );
				break;
			case -12:
				s = new Shape( 5, getImage( GameHelper.getBlock( 1245222 ), 125 ) );
				break;
			case -11:
				s = new Shape( 2, getImage( GameHelper.getBlock( 1245222 ), 126 ), 0, 1 );
				break;
			case -10:
				BlockHandle r = GameHelper.lockBlock( 1245222 );
				Block m = r.block;

				img = getImage( m, 121 );
				Sequence offScreenCounter = GameHelper.sequenceAt( m, 122 );
				Sequence onScreenCounter = GameHelper.sequenceAt( m, 123 );

				unlockBlock( r );

				s = new Shape( 7, img, offScreenCounter, onScreenCounter );
				break;
		}
		attach( s, text );
		return s;
	}

	private static CharArray createIcon( GameContext aes )
	{
		final int res;
		switch ( aes.mode )
		{
			case 0:
				res = 88;
				break;
			case 1:
				res = 96;
				break;
			case 2:
				res = 92;
				break;
			case 4:
				res = 100;
				break;
			case 5:
				res = 64;
				break;
			case 6:
				res = 68;
				break;
			case 7:
				res = 80;
				break;
			case 8:
				res = 104;
				break;
			case 9:
				res = 60;
				break;
			case 10:
				res = 76;
				break;
			case 11:
				res = 84;
				break;
			default:
				res = 72;
				break;
		}

		return new CharArray( GameHelper.textFor( res, -2144927677 ) );
	}

	public static void updateColor( int pos, Indexed i )
	{
		// cache original value
		int slot = GameHelper.getBits( pos, 0x7FFF, 0 );
		int old = i.values[ slot ];

		// clear neighbors if the upper bits have changed
		boolean updateReferences = false;
		short newColor = GameHelper.currentColor();
		if ( GameHelper.linkCount( pos, i ) > 0 )
		{
			int now = setBits( setBits( 0, newColor, 0x00FF0000, 16 ), 0, 0xFF000000, 24 );
			if ( now != ( old & 0xFFFF0000 ) )
			{
				updateReferences = true;
			}
			else
			{
				updateReferences = false;
			}
		}

		int[] scratch = new int[ 21 ];
		int count = GameHelper.neighbors( pos, scratch, i );
		for ( int j = 0; j < count; j++ )
		{
			updateColor( scratch[ j ], i );
		}

		if ( updateReferences )
		{
			count = GameHelper.neighbors( pos, scratch, i );
			for ( int j = 0; j < count; j++ )
			{
				clearCellRange( scratch[ j ], i );
			}
		}

		int hitEnds = GameHelper.putBits( old, 1, 0x0000FFFF, 0 );
		hitEnds = setBits( hitEnds, newColor, 0x00FF0000, 16 );
		hitEnds = setBits( hitEnds, 0, 0xFF000000, 24 );
		i.values[ slot ] = hitEnds;
	}

	public static void setStyle( byte id, Layer l )
	{
		LayerCell stem = getSourceRef( l.cells );
		while ( stem != null )
		{
			LayerCell art = stem;
			Channel c = stem.channel;
			if ( c.style != id )
			{
				c.style = id;
				GameHelper.bind( c.source, GameHelper.lookup( c.source, id ), c );
			}

			syncSize( art );

			// Connection types 2 and 3 are redrawn right away
			Layer strc = art.layer;
			boolean isShadow = ( strc.connection == 2 );
			if ( isShadow || ( strc.connection == 3 ) )
				drawLine( art );
			stem = stem.next;
		}
	}

	private static void updateWindow( GameContext aes )
	{
		final boolean vis = ( ( Config )GameHelper.context.state ).data.display.visible;
		if ( aes.window == null )
		{
			if ( vis && ( aes.mainLayer != null ) && !aes.mainLayer.hidden )
			{
				GameHelper.openWindow( aes );
				GameHelper.refreshWindow( aes );
			}
		}
		else
		{
			if ( !vis )
				releaseHandle( aes );
			else if ( ( aes.mainLayer != null ) && !aes.mainLayer.hidden )
				GameHelper.refreshWindow( aes );
		}
	}

	public static void appendRoman( int n, CharArray text )
	{
		while ( n > 0 )
		{
			while ( n >= 5 )
			{
				while ( n >= 10 )
				{
					appendChars( GameHelper.toCharArray( "X" ).data, text );
					n -= 10;
				}
				if ( n == 9 )
				{
					appendChars( GameHelper.toCharArray( "IX" ).data, text );
					n -= 9;
				}
				else if ( n >= 5 )
				{
					appendChars( GameHelper.toCharArray( "V" ).data, text );
					n -= 5;
				}
			}

			if ( n == 4 )
			{
				appendChars( GameHelper.toCharArray( "IV" ).data, text );
				n -= 4;
			}
			else if ( n != 0 )
			{
				appendChars( GameHelper.toCharArray( "I" ).data, text );
				n--;
			}
		}
	}

	public static short detectLanguage( CharArray dataName )
	{
		if ( GameHelper.length( dataName.data ) < 2 )
			return ( 1 );

		normalize( dataName );

		byte[] seps = new byte[]
		{ ( byte )' ', ( byte )'_', ( byte )'-' };

		// Remove the first space, underscore and dash
		for ( int si = 0; si < seps.length; ++si )
		{
			int i = indexOfShort( ( short )seps[ si ], 0, dataName );
			if ( i != -1 )
			{
				do
				{
					dataName.data[ i ] = dataName.data[ i + 1 ];
				}
				while ( dataName.data[ i++ ] != 0 );
			}
		}

		if ( equalsString( GameHelper.toCharArray( "menu" ), dataName ) )
			return ( 2 );
		else
		{
			copyInto( subArray( 0, 2, dataName ), dataName );
			// Compare the first two characters against the known language codes
			if ( equalsString( GameHelper.toCharArray( "cs" ), dataName ) )
				return ( 7 );
			if ( equalsString( GameHelper.toCharArray( "pl" ), dataName ) )
				return ( 28 );
			if ( equalsString( GameHelper.toCharArray( "ru" ), dataName ) )
				return ( 31 );
			if ( equalsString( GameHelper.toCharArray( "tr" ), dataName ) )
				return ( 38 );
		}

		return ( 1 );
	}

	public static void resetBitOffsets( Board scn, int formatCode, Layer l )
	{
		l.flags = new byte[ 4 ];

		l.board = scn;

		l.x = -1;
		l.y = -1;
		l.slot = -1;
		l.rotation = 0;
		l.connection = -1;
		l.cellCount = formatCode;

		l.cells = new Chain();
		for ( int j = formatCode - 1; j >= 0; j-- )
		{
			Chain chain = l.cells;
			LayerCell cell = new LayerCell( l.board, l );
			push( cell, chain );
			cell.index = j;
		}

		getSourceRef( l.cells ).offsetX = 0;
		getSourceRef( l.cells ).offsetY = 0;
	}

	public static void resetColumn( int c, int f, GameContext aes )
	{
		Layer w = GameHelper.firstLayer( aes.board.layers );
		if ( f < 20 )
			f = 20;

		while ( w != null )
		{
			LayerCell stem = getSourceRef( w.cells );
			while ( stem != null )
			{
				if ( ( stem.x == c ) && ( stem.y >= f ) )
					GameHelper.setDirty( true, stem.pane );
				stem = stem.next;
			}
			w = w.next;
		}

		Block ts = GameHelper.getBlock( 1638450 );
		for ( int y = f; y < 40; y++ )
		{
			if ( y >= 20 )
				GameHelper.setDirty( true, GameHelper.paneAt( ts, ( ( y - 20 ) * 10 ) + c + 56 ) );
		}
	}

	private static void ensureCapacity( IntArray list, int newSize )
	{
		final int length = ( list.data == null ) ? 0 : list.data.length;

		int newCapacity = newSize * 3;
		if ( length > newCapacity )
			newCapacity = length;

		int requiredExtra = newCapacity;
		int currentSize = ( list.data == null ) ? 0 : list.data.length;
		if ( currentSize < newCapacity )
		{
			if ( ( newCapacity - currentSize ) < list.growth )
				newCapacity = currentSize + list.growth;
			int[] tmp = new int[ newCapacity ];
			for ( int i = 0; i < list.size; i++ )
				tmp[ i ] = list.data[ i ];
			list.data = tmp;
		}
		list.size = requiredExtra;
	}

	/**
	 * Create a new layer.
	 * 
	 * @param asType
	 *            The layer type; -2 selects the board's bonus layers.
	 * @param ls
	 *            Holds the current state.
	 * @return The layer created
	 */
	public static Layer createLayer( byte asType, LayerSpec ls )
	{
		GameContext aes = ls.context;
		Board scene = aes.board;
		Flags bitOffsets = scene.layers;

		if ( asType == -2 )
			bitOffsets = scene.bonusLayers;

		Layer w = GameHelper.newLayer( asType, scene, bitOffsets );

		final int gameType = aes.mode;

		if ( gameType == 11 )
		{
			int bonusIndex = valueAt( 0, aes.song );
			// -1 when the index is out of range
			byte bonus = -1;

			// Map the index 0, 1, 2 to 1, 6, 3
			switch ( bonusIndex )
			{
				case 0:
					bonus = 1;
					break;
				case 1:
					bonus = 6;
					break;
				case 2:
					bonus = 3;
					break;
			}

			GameHelper.applyBonus( bonus, w );
		}
		else if ( gameType == 1 )
			applyAction( w, ( byte )0, aes );

		return w;
	}

	public static void handleEvent( StateSprite aes )
	{
		byte ts = aes.state;
		switch ( ts )
		{
			case 1:
			case 21:
			case 11:
			case 14:
			case 3:
				aes.player.reset();
				finishState( aes );
				break;

			case 10:
			case 13:
			case 2:
				{
					aes.link.active = false;
					finishState( aes );
					break;
				}

			case 25:
				{
					finishState( aes );
					GameHelper.sendCommand( 3, 31, aes.session );
					GameHelper.sendCommand( 1, 34, aes.hud );
					break;
				}

			default:
				finishState( aes );
				break;
		}
	}

	// Place the cells of a layer at their grid positions
	public static void positionGroups( Layer w, Decoder[] frameduplicators )
	{
		LayerCell head = getSourceRef( w.cells );
		final boolean moveRight = ( ( GameHelper.directionOf( w ) != 0 ) && ( GameHelper.directionOf( w ) != 3 ) );
		final boolean moveUp = GameHelper.directionOf( w ) == 0;

		while ( head != null )
		{
			final int z = moveRight ? 4 : 0;
			final int y = moveUp ? -4 : 0;

			short x = ( short )( ( (int)head.offsetX + 1 ) * 7 + z );
			short v = ( short )( ( (int)head.offsetY + 1 ) * 7 + y );
			placeAt( x, v, head.pane );
			head = head.next;
		}
	}

	public static void releaseResources( Holder p )
	{
		if ( p.entries != null )
		{
			for ( int i = 0; i < countEntries( p.entries ); ++i )
			{
				p.entries.items.elementAt( i );
			}

			GameHelper.releaseList( p.entries );
			GameHelper.setSlotState( ( byte )2, ( ( Config )GameHelper.context.state ).data.settings );

			p.entries = null;
			p.entries = null;
		}

		if ( p.pane != null )
		{
			relink( ( Decoder )null, ( Pane )p.pane );
			p.pane = null;
			p.pane = null;
		}
	}

	public static void disposeAll( Menu p )
	{
		detach( p, GameHelper.context.state.root );
		detachList( p.list, GameHelper.context.state.root );

		LineSet wi = p.title;
		disposeLines( wi );
		if ( wi.ids != null )
			wi.ids = null;
		relink( ( Decoder )null, ( Pane )wi );

		wi = p.subtitle;
		disposeLines( wi );
		if ( wi.ids != null )
			wi.ids = null;
		relink( ( Decoder )null, ( Pane )wi );

		relink( ( Decoder )null, ( Pane )p.background );

		// Menu list
		disposeList( p.list );

		// Menu Title
		if ( p.title != null )
			p.title = null;

		// Menu Sub Title
		if ( p.subtitle != null )
			p.subtitle = null;

		// Menu List
		if ( p.list != null )
			p.list = null;

		relink( ( Decoder )null, ( Pane )p.frame );
		relink( ( Decoder )null, ( Pane )p );
	}

	public static void resetOptions( Settings m )
	{
		Settings ts = ( ( Config )GameHelper.context.state ).data.settings;

		updateFrame( ( byte )13, ts );
		Options ii = ts.slots[ 13 ].options;
		for ( int i = 9; i >= 0; i-- )
		{
			int o = i * 60 + 333;
			ii.value = o;
			ii.set( o, 0 );
		}
		resetSlotState( ( byte )13, ts );
		processSlot( ( byte )13, m );
	}

	public static Control createButton( int choice, Command command )
	{
		Control control = null;
		CatalogConfig con = ( ( Config )GameHelper.context.state ).data.catalog;

		switch ( choice )
		{
			case -46:
				control = new Button( 20, 1605681, 0, 0, 13 );
				break;

			case -51:
			case -52:
				control = new Button( 23, 1605681, ( choice == -52 ) ? -54 : -53, -12, 14 );
				break;
			case -48:
				control = new Pack( 22, 2064447 );
				break;
			case -42:
			{
				CharArray name = con.menuName;
				copyInto( GameHelper.toCharArray( "mnu" ), name );
				control = createButton( -48, command );
			}
			break;
			default:
				break;
		}
		return control;
	}
}
