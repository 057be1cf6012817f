/*
 * Shows a modal message box drawn over a still image of the previous screen. The box has a title,
 * word-wrapped text that scrolls line by line, and one or two command buttons. resume starts a
 * low-priority thread whose run animates the box opening and then clears the open flag, so paint
 * draws the finished box; key input is ignored while open is set. Layout (box position and the
 * text-area height keyY) is recomputed from the measured text on construction, in setString and on
 * every paint, and drawContent stores the painted text height that keyPressed uses to bound
 * scrolling. Taps and swipes become keypad codes through a 3 by 4 grid and are fed to keyPressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertScreen extends CommandCanvas implements Runnable {
   private int screen_width;
   private int screen_height;
   private int marginX;
   private int itemY;
   private int bodyWidth;
   private int bodyHeight;
   private int scrollBarWidth = 5;
   private int minThumbHeight = 10;
   private int thumbY;
   private int thumbHeight;
   /**
    * Pixels the scroll thumb moves per scroll step; drawContent may lower it so that a long text
    * still fits the track.
    */
   private int thumbStep = 5;
   /**
    * Vertical offset of the text in pixels: zero at rest, and made more negative by lineHeight per
    * step down.
    */
   private int scrollY = 0;
   private int lineHeight = 15;
   /**
    * Height of the wrapped text as last painted by drawContent; keyPressed compares it with the
    * text area to stop scrolling.
    */
   private int contentHeight = 0;
   /**
    * Height of the text area: the box height minus two and a half font heights kept for the title
    * line and the button strip.
    */
   private int keyY = 0;
   public static MenuCommand OK_COMMAND = new MenuCommand( "OK", 1 );

   private String              text;
   private Image               background;
   private TextItem            textItem;
   /**
    * Graphics taken at construction and drawn on directly by the opening animation in run.
    */
   private Graphics            buffer = this.getGraphics();
   private boolean             open = true;
   private CommandCanvas       nextDisplay;
   /**
    * Delay in milliseconds before run switches to nextDisplay; while it is non-zero no buttons are
    * drawn and keys are ignored.
    */
   private int                 closeTimer;
   private int[]               gridKeys;
   /**
    * Anchor of the current drag, set on press and moved after each recognised swipe.
    */
   private int                 mouseX;
   private int                 mouseY;
   private int                 lastMoveType;
   private int                 deltaX;
   private int                 deltaY;
   private int                 moveThreshold;
   private int                 key = 0;
   private boolean             keyRepeatTimer;
   private int                 canvasWidth = 0;
   private int                 canvasHeight = 0;
   private int                 columnWidth = 0;
   private int                 rowHeight = 0;
   private Image               tileImg = null;

   public AlertScreen( String title, String message, int alertType ) {
      this.closeTimer = 0;
      this.setTitle( title );
      this.screen_width = this.getWidth();
      this.screen_height = this.getHeight();
      // Leaves 10 pixels on each side: on a 240-pixel screen the box is 220 wide and marginX
      // becomes 10.
      this.bodyWidth = this.screen_width - 20;
      if( message != null ) {
         this.text = message;
      } else {
         this.text = "";
      }

      this.textItem = new TextItem( this.text );
      this.addCommand( OK_COMMAND );
      // Must follow the creation of textItem, because the box height comes from the wrapped text.
      this.bodyHeight = this.measureTextArea();
      this.marginX = ( this.screen_width - this.bodyWidth ) / 2;
      this.itemY = ( this.screen_height - this.bodyHeight ) / 2;
      // Example: with a 16-pixel font, 40 pixels of the box are kept for the title and buttons.
      this.keyY = this.bodyHeight - super.fontHeight * 5 / 2;
      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
      this.columnWidth = this.canvasWidth / 3;
      this.rowHeight = this.canvasHeight / 4;
      // keys for the 3 x 4 touch grid, row by row
      this.gridKeys = new int[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', AppMain.softKeyLeft, '0', AppMain.softKeyRight};
   }

   public final void run() {
      if( this.open ) {
         int j = this.screen_width / 2;
         int i = this.screen_height / 2 - 5;
         int n = 10;
         int k = 0;

         // opening animation: grow the box sideways, then upwards
         for( int m = 5; m < this.bodyWidth / 2; m += 3 ) {
            this.buffer.setColor( this.theme.alertFillColor );
            // k grows by 6 per frame while the left edge moves 3 pixels left, so the 10-pixel bar
            // widens around the centre; with bodyWidth 220, m runs 5, 8, … 107, which gives 35
            // frames.
            this.buffer.fillRoundRect( j - m, i, k += 3, 10, 20, 20 );
            this.buffer.setColor( this.theme.alertBorderColor );
            this.buffer.drawRoundRect( j - m, i, k += 3, 10, 20, 20 );
            this.flushGraphics();
         }

         for( int m = 0; m < this.bodyHeight / 2; m += 3 ) {
            this.buffer.setColor( this.theme.alertFillColor );
            // n also grows by 6 per frame while the top rises by 3, so the box stays centred on
            // the bar as it grows towards bodyHeight.
            this.buffer.fillRoundRect( this.marginX, i - m, this.bodyWidth, n += 3, 20, 20 );
            this.buffer.setColor( this.theme.alertBorderColor );
            this.buffer.drawRoundRect( this.marginX, i - m, this.bodyWidth, n += 3, 20, 20 );
            this.flushGraphics();
         }

         // From here on, paint draws the full box through drawContent.
         this.open = false;
      }

      if( this.closeTimer != 0 ) {
         try {
            // An interrupted sleep is ignored and the switch to nextDisplay still happens.
            Thread.sleep( this.closeTimer );
         } catch( Exception e ) {
         }

         AppMain.setDisplayable( this.nextDisplay );
      }

   }

   /**
    * Paints the text at the origin only to learn its wrapped height, then sizes the box as two and
    * a half font heights plus the text, capped at screen_height - 40. Example with a 320-pixel
    * screen and a 16-pixel font: maxHeight is 240, so 100 pixels of text gives 140, while 300
    * gives 280, and the text must then scroll.
    */
   private int measureTextArea() {
      Graphics g = this.getGraphics();
      int h = this.textItem.paint( g, 0, 0, this.bodyWidth, this.screen_height, false );
      int maxHeight = this.screen_height - 10 - 30 - super.fontHeight * 5 / 2;
      if( h >= maxHeight ) {
         return this.screen_height - 40;
      }

      return super.fontHeight * 5 / 2 + h;
   }

   /**
    * Restarts the opening animation with the text back at the top; the thread gets priority 1, the
    * lowest Java allows.
    */
   final void resume() {
      this.open = true;
      this.reset();
      Thread thread;
      ( thread = new Thread( this ) ).setPriority( 1 );
      thread.start();
   }

   /**
    * paint draws background on every call, and run switches to next when closeTimer is set.
    */
   final void setBackgroundAndNext( Image screenshot, CommandCanvas next ) {
      this.background = screenshot;
      this.nextDisplay = next;
   }

   /**
    * Replaces the text and repeats the constructor's layout steps so the box fits the new text;
    * null becomes empty, and the scroll position is left for resume to reset.
    */
   public final void setString( String value ) {
      if( value != null ) {
         this.text = value;
      } else {
         this.text = "";
      }

      this.textItem = new TextItem( this.text );
      this.bodyHeight = this.measureTextArea();
      this.marginX = ( this.screen_width - this.bodyWidth ) / 2;
      this.itemY = ( this.screen_height - this.bodyHeight ) / 2;
      this.keyY = this.bodyHeight - super.fontHeight * 5 / 2;
   }

   final void reset() {
      this.scrollY = 0;
      this.thumbY = 0;
   }

   /**
    * Draws the finished box in this order: clip to the box (one extra pixel for the outline), fill
    * and border, a gradient text area starting one font height below the top, the centred title,
    * the buttons, and last the scrolled text and scroll bar.
    */
   final void drawContent( Graphics graphics, int offsetX, int offsetY ) {
      graphics.setClip( this.marginX, this.itemY, this.bodyWidth + 1, this.bodyHeight + 1 );
      graphics.setFont( super.font );
      graphics.setColor( this.theme.alertFillColor );
      graphics.fillRoundRect( this.marginX, this.itemY, this.bodyWidth, this.bodyHeight, 20, 20 );
      graphics.setColor( this.theme.alertBorderColor );
      graphics.drawRoundRect( this.marginX, this.itemY, this.bodyWidth, this.bodyHeight, 20, 20 );
      int y = this.itemY + super.fontHeight;
      // Buttons sit one and a half font heights above the bottom edge of the box.
      int buttonY = this.itemY + this.bodyHeight - super.fontHeight * 3 / 2;
      int rightX = this.marginX + this.bodyWidth;
      this.theme.fillGradient( graphics, this.marginX + 1, y, this.bodyWidth - 1, this.keyY, true, this.theme.alertBodyStartColor, this.theme.alertBodyEndColor );
      graphics.setColor( this.theme.alertTitleColor );
      ThemeRenderer.drawOutlinedString( graphics, super.title, this.screen_width / 2, this.itemY + 1, 17 );
      // Two commands split the box into halves; a single command is centred across it.
      if( this.closeTimer == 0 ) {
         MenuCommand cmd;
         if( super.leftCommands != null && super.rightCommands != null ) {
            cmd = ( MenuCommand ) super.leftCommands[ 0 ];
            this.drawButton( graphics, cmd.name, this.marginX, buttonY + 3, 0 );
            cmd = ( MenuCommand ) super.rightCommands[ 0 ];
            this.drawButton( graphics, cmd.name, this.marginX, buttonY + 3, 1 );
         } else if( super.leftCommands != null ) {
            cmd = ( MenuCommand ) super.leftCommands[ 0 ];
            this.drawButton( graphics, cmd.name, this.marginX, buttonY + 3, 2 );
         } else if( super.rightCommands != null ) {
            cmd = ( MenuCommand ) super.rightCommands[ 0 ];
            this.drawButton( graphics, cmd.name, this.marginX, buttonY + 3, 2 );
         }
      }

      // Clips to the text area so that scrolled lines outside it stay hidden.
      graphics.setClip( this.marginX, y, this.bodyWidth, this.keyY );
      this.textItem.setFont( null );
      this.textItem.color = this.theme.alertTextColor;
      // The text is drawn scrollY pixels above its rest position and narrowed by the scroll bar;
      // the full returned height is kept for keyPressed.
      this.contentHeight = this.textItem.paint( graphics, this.marginX + 2, y + this.scrollY, this.bodyWidth - this.scrollBarWidth, this.keyY, false );
      int barX = rightX - this.scrollBarWidth;
      if( this.contentHeight > this.keyY ) {
         // Example: keyY 240 and contentHeight 390 give 10 steps of 15 pixels and a 190-pixel
         // thumb moving 5 pixels per step, which reaches the bottom on the last step.
         int steps = ( this.contentHeight - this.keyY ) / this.lineHeight;
         this.thumbHeight = this.keyY - this.thumbStep * steps;
         // With 50 steps the thumb height would be negative, so it is fixed at 10 pixels and the
         // step becomes (240 - 10) / 50 = 4; the reduced step stays in the field for later paints.
         if( this.thumbHeight < this.minThumbHeight ) {
            this.thumbHeight = this.minThumbHeight;
            this.thumbStep = ( this.keyY - this.thumbHeight ) / steps;
         }

         this.theme.fillGradient( graphics, barX, y + 1, this.scrollBarWidth, this.keyY - 2, false, this.theme.scrollTrackStartColor, this.theme.scrollTrackEndColor );
         // Keeps the thumb inside the track even when key presses have moved it past either end.
         if( this.thumbY < 0 ) {
            this.thumbY = 0;
         }

         if( this.thumbY + this.thumbHeight > this.keyY ) {
            this.thumbY = this.keyY - this.thumbHeight - 1;
         }

         this.theme.fillGradient( graphics, barX + 1, y + this.thumbY + 1, this.scrollBarWidth - 2, this.thumbHeight - 1, false, this.theme.scrollThumbStartColor, this.theme.scrollThumbEndColor );
         graphics.setColor( this.theme.scrollThumbBorderColor );
         graphics.drawRect( barX + 1, y + this.thumbY + 1, this.scrollBarWidth - 2, this.thumbHeight - 1 );
      }

      graphics.setClip( 0, 0, this.screen_width, this.screen_height );
   }

   /**
    * Re-derives the whole layout each time because switching to full-screen mode can change the
    * canvas size; the box itself is drawn only once the opening animation has finished.
    */
   public final void paint( Graphics graphics ) {
      this.setFullScreenMode( true );
      width = this.getWidth();
      height = this.getHeight();
      this.bodyHeight = this.measureTextArea();
      this.marginX = ( this.screen_width - this.bodyWidth ) / 2;
      this.itemY = ( this.screen_height - this.bodyHeight ) / 2;
      this.keyY = this.bodyHeight - super.fontHeight * 5 / 2;
      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
      this.columnWidth = this.canvasWidth / 3;
      this.rowHeight = this.canvasHeight / 4;
      // Anchor 0 places the screenshot at the top-left corner.
      graphics.drawImage( this.background, 0, 0, 0 );
      if( !this.open ) {
         this.drawContent( graphics, 0, 0 );
      }

      // In pointer mode, outlines the 3 by 4 grid that pointerPressed uses and centres each key
      // image in its cell (anchor 3 centres both ways); keyImages is indexed by row, then by
      // column.
      if( AppMain.isPointerEvents() ) {
         graphics.setColor( this.theme.focusColor );
         graphics.drawLine( 0, this.canvasHeight - 1, this.canvasWidth, this.canvasHeight - 1 );
         graphics.drawLine( this.canvasWidth - 1, 0, this.canvasWidth - 1, this.canvasHeight );

         int i;
         for( i = 0; i < 3; ++i ) {
            graphics.drawLine( i * this.columnWidth, 0, i * this.columnWidth, this.canvasHeight );
         }

         for( i = 0; i < 4; ++i ) {
            graphics.drawLine( 0, i * this.rowHeight, this.canvasWidth, i * this.rowHeight );
         }

         for( i = 0; i < 3; ++i ) {
            for( int j = 0; j < 4; ++j ) {
               if( AppMain.keyImages != null ) {
                  this.tileImg = AppMain.keyImages[ j ][ i ];
               }

               if( this.tileImg != null ) {
                  graphics.drawImage( this.tileImg, i * this.columnWidth + this.columnWidth / 2, j * this.rowHeight + this.rowHeight / 2, 3 );
               }
            }
         }
      }

   }

   /**
    * alignMode 0 centres the label in the left half of the box, 1 in the right half, and any other
    * value across the whole box; a label wider than the allowed width is cut, and the highlight
    * then takes that width. Example: bodyWidth 220 and a 14-pixel label in mode 0 give x + (110 -
    * 14) / 2 = x + 48.
    */
   private void drawButton( Graphics graphics, String text, int x, int y, int alignMode ) {
      int width = ( this.bodyWidth - 20 ) / 2;
      int textWidth = super.font.stringWidth( text );
      if( alignMode == 0 ) {
         if( textWidth > width ) {
            x += ( this.bodyWidth / 2 - width ) / 2;
            // Cut with the graphics font, which drawContent has set to the same font the width was
            // measured with.
            text = truncateText( text, graphics.getFont(), width );
         } else {
            x += ( this.bodyWidth / 2 - textWidth ) / 2;
            width = textWidth;
         }
      } else if( alignMode == 1 ) {
         if( textWidth > width ) {
            x += this.bodyWidth / 2 + ( this.bodyWidth / 2 - width ) / 2;
            text = truncateText( text, graphics.getFont(), width );
         } else {
            x += this.bodyWidth / 2 + ( this.bodyWidth / 2 - textWidth ) / 2;
            width = textWidth;
         }
      } else {
         width = this.bodyWidth - 10;
         if( textWidth > width ) {
            x += ( this.bodyWidth - width ) / 2;
            text = truncateText( text, graphics.getFont(), width );
         } else {
            x += ( this.bodyWidth - textWidth ) / 2;
            width = textWidth;
         }
      }

      this.theme.fillGradient( graphics, x - 2, y, width + 4, super.fontHeight, true, this.theme.selectionStartColor, this.theme.selectionEndColor );
      graphics.setColor( this.theme.selectionBorderColor );
      graphics.drawRect( x - 2, y, width + 4, super.fontHeight );
      graphics.setColor( this.theme.selectedTextColor );
      ThemeRenderer.drawOutlinedString( graphics, text, x, y + 2, 0 );
   }

   /**
    * Sends a touch-generated key through the normal key handling and records it.
    */
   protected final void pressKey( int keyCode ) {
      this.keyPressed( keyCode );
      this.key = keyCode;
      this.keyRepeatTimer = true;
   }

   protected final void pointerPressed( int mouseX, int mouseY ) {
      // a drag is measured from here
      this.mouseX = mouseX;
      this.mouseY = mouseY;
      int screenWidth = this.getWidth();
      int screenHeight = this.getHeight();
      // Taps map row by row onto gridKeys; w / 3 << 1 parses as (w / 3) * 2, so on a 240-wide
      // screen the column edges are at 80 and 160.
      if( mouseY < screenHeight / 4 ) {
         if( mouseX < screenWidth / 3 ) {
            this.pressKey( this.gridKeys[ 0 ] );
         } else if( mouseX < screenWidth / 3 << 1 ) {
            this.pressKey( this.gridKeys[ 1 ] );
         } else {
            this.pressKey( this.gridKeys[ 2 ] );
         }
      } else if( mouseY < screenHeight / 4 << 1 ) {
         if( mouseX < screenWidth / 3 ) {
            this.pressKey( this.gridKeys[ 3 ] );
         } else if( mouseX < screenWidth / 3 << 1 ) {
            this.pressKey( this.gridKeys[ 4 ] );
         } else {
            this.pressKey( this.gridKeys[ 5 ] );
         }
      } else if( mouseY < screenHeight / 4 * 3 ) {
         if( mouseX < screenWidth / 3 ) {
            this.pressKey( this.gridKeys[ 6 ] );
         } else if( mouseX < screenWidth / 3 << 1 ) {
            this.pressKey( this.gridKeys[ 7 ] );
         } else {
            this.pressKey( this.gridKeys[ 8 ] );
         }
      } else if( mouseX < screenWidth / 3 ) {
         this.pressKey( this.gridKeys[ 9 ] );
      } else if( mouseX < screenWidth / 3 << 1 ) {
         // The bottom middle cell also toggles pointer mode, which turns the grid overlay on or
         // off.
         this.pressKey( this.gridKeys[ 10 ] );
         AppMain.setPointerEvents( !AppMain.isPointerEvents() );
      } else {
         this.pressKey( this.gridKeys[ 11 ] );
      }

   }

   public final int abs( int value ) {
      if( value < 0 ) {
         value = -value;
      }

      return value;
   }

   protected final void pointerDragged( int x, int y ) {
      this.deltaX = this.abs( this.mouseX - x );
      this.deltaY = this.abs( this.mouseY - y );
      // A tenth of the width, e.g. 24 on a 240-wide screen; a diagonal then needs an average
      // distance over 24 - 12 = 12, and a straight swipe needs more than 24 along its direction
      // and at most 12 across it.
      this.moveThreshold = this.getWidth() / 10;
      // diagonal swipe
      if( this.abs( this.deltaX - this.deltaY ) <= 7 & ( this.deltaX + this.deltaY ) / 2 > this.moveThreshold - this.moveThreshold / 2 ) {
         // Up-left gives '1', up-right '3', down-left '7' and down-right '9'; the anchor then
         // moves so that a longer drag can fire again.
         if( this.mouseX > x & this.mouseY > y ) {
            this.pressKey( this.gridKeys[ 0 ] );
         } else if( this.mouseX < x & this.mouseY > y ) {
            this.pressKey( this.gridKeys[ 2 ] );
         } else if( this.mouseX > x & this.mouseY < y ) {
            this.pressKey( this.gridKeys[ 6 ] );
         } else if( this.mouseX < x & this.mouseY < y ) {
            this.pressKey( this.gridKeys[ 8 ] );
         }

         this.mouseX = x;
         this.mouseY = y;
         this.lastMoveType = 0;
         return;
      }

      // horizontal swipe
      if( this.deltaX > this.deltaY & this.deltaX > this.moveThreshold & this.deltaY <= this.moveThreshold / 2 ) {
         // A swipe left gives '4' and a swipe right gives '6'.
         if( this.mouseX > x ) {
            this.pressKey( this.gridKeys[ 3 ] );
         } else if( this.mouseX < x ) {
            this.pressKey( this.gridKeys[ 5 ] );
         }

         this.mouseX = x;
         this.mouseY = y;
         this.lastMoveType = 0;
      }

      // vertical swipe
      if( this.deltaX < this.deltaY & this.deltaY > this.moveThreshold & this.deltaX <= this.moveThreshold / 2 ) {
         // A swipe up gives '2' and a swipe down gives '8'; keyPressed scrolls on these only in
         // key mode.
         if( this.mouseY > y ) {
            this.pressKey( this.gridKeys[ 1 ] );
         } else if( this.mouseY < y ) {
            this.pressKey( this.gridKeys[ 7 ] );
         }

         this.mouseX = x;
         this.mouseY = y;
         this.lastMoveType = 0;
      }

   }

   protected final void pointerReleased( int x, int y ) {
      this.getWidth();
      int height = this.getHeight();
      if( this.key != 0 ) {
         boolean repeating = this.keyRepeatTimer;
      }

      if( y < height / 7 * 6 ) {
         this.deltaX = this.mouseX - x;
         this.deltaY = this.mouseY - y;
      }

   }

   /**
    * Does nothing while the opening animation runs or when the box closes on a timer.
    */
   public final void keyPressed( int keyCode ) {
      if( !this.open && this.closeTimer == 0 ) {
         // The left soft key, fire, or 5 in key mode runs the first left command through the
         // handler; the right soft key runs the first right command.
         if( ( keyCode == AppMain.softKeyLeft || keyCode == AppMain.FIRE || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM5 ) && super.leftCommands != null ) {
            MenuCommand command = ( MenuCommand ) super.leftCommands[ 0 ];
            handler.handleCommand( command, this );
         }

         if( keyCode == AppMain.softKeyRight && super.rightCommands != null ) {
            MenuCommand command = ( MenuCommand ) super.rightCommands[ 0 ];
            handler.handleCommand( command, this );
         }

         // Scrolls down while text still reaches below the area (bodyHeight minus 2.5 font heights
         // equals keyY); with contentHeight 390 and keyY 240 this allows 10 steps, down to scrollY
         // -150, which matches the thumb steps in drawContent.
         if( ( keyCode == AppMain.DOWN || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM8 ) && this.scrollY + this.contentHeight > this.bodyHeight - super.fontHeight * 5 / 2 ) {
            this.scrollY -= this.lineHeight;
            this.thumbY += this.thumbStep;
         }

         // Scrolls back up until the text is at its rest position, scrollY 0.
         if( ( keyCode == AppMain.UP || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM2 ) && this.scrollY < 0 ) {
            this.scrollY += this.lineHeight;
            this.thumbY -= this.thumbStep;
         }

      }
   }

   /**
    * Held keys repeat, so holding up or down keeps scrolling.
    */
   public final void keyRepeated( int keyCode ) {
      this.keyPressed( keyCode );
   }

   final void onCommandCode( int code ) {
   }

   final void pause() {
   }

   /**
    * Returns the shortest prefix whose width reaches maxWidth - 5, with no marker added; text that
    * already fits is returned unchanged.
    */
   private static String truncateText( String text, Font font, int maxWidth ) {
      if( font.stringWidth( text ) > maxWidth ) {
         StringBuffer sb = new StringBuffer();
         char[] characters = text.toCharArray();

         for( int i = 0; i < text.length(); ++i ) {
            if( font.stringWidth( sb.toString() ) >= maxWidth - 5 ) {
               sb.delete( 0, sb.length() );
               sb.append( characters, 0, i );
               break;
            }

            sb.append( characters[ i ] );
         }

         return sb.toString();
      } else {
         return text;
      }
   }
}
