/*
 * A form item that draws a label and a set of entries and keeps one selection flag per entry. type
 * picks the behaviour: 1 keeps at most one flag set, 2 lets each flag toggle, and both draw one of
 * two marker images per row; other types draw a closed box showing entry lastIndex and open a
 * ChoiceDialog on fire. Up and down move focusIndex and scrollY together, so the highlight bar
 * follows the focused row. setItemSelected and setSelectedFlags enforce the single-flag rule for
 * types 1 and 4.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceGroupItem extends TextWidget {
   public boolean[] selectedFlags;
   private String[] items;
   private Image[] icons;
   int itemCount;
   /**
    * Offset of the highlight bar below the first row, equal to focusIndex times rowHeight.
    */
   private int scrollY;

   private int rowHeight;
   /**
    * The entry last passed to setItemSelected; the closed box shows it, and getSelectedIndex
    * returns it for type 4.
    */
   private int lastIndex;
   private int focusIndex;
   private CachedTextItem labelText;
   /**
    * Height of the closed box: one line of the bold font.
    */
   private int barHeight;
   private Theme theme;
   int type;

   public ChoiceGroupItem( String name, int type, String[] items, Image[] icons ) {
      super( name );
      this.lastIndex = 0;
      this.theme = null;
      this.barHeight = 0;

      this.type = type;
      this.rowHeight = super.font.getHeight() + 3;
      this.labelText = new CachedTextItem( name );
      Image[] itemIcons = icons;
      // With no items the count is 0, and both helpers then leave the flags and icons unset.
      if( items == null ) {
         this.itemCount = 0;
         this.selectedFlags = this.createFlags( false );
         this.initIcons();
      } else {
         this.itemCount = items.length;
      }

      this.items = items;
      // Icons are used only when there is exactly one per item; otherwise every row gets a null
      // icon.
      if( itemIcons != null && itemIcons.length == this.itemCount ) {
         this.icons = itemIcons;
      } else {
         this.initIcons();
      }

      // Default selection: all flags false, plus the first entry for types 1 and 4.
      this.setSelectedFlags( null );
      this.scrollY = 0;
      this.focusIndex = 0;
      this.theme = AppMain.getPalette();
      this.barHeight = boldFont.getHeight();
   }

   /**
    * Returns an all-false array sized to itemCount, or null when there are no items.
    */
   private boolean[] createFlags( boolean value ) {
      int count;
      if( ( count = this.itemCount ) > 0 ) {
         boolean[] flags = new boolean[ count ];

         for( int i = 0; i < count; ++i ) {
            flags[ i ] = false;
         }

         return flags;
      } else {
         return null;
      }
   }

   /**
    * Replaces icons with a null-filled array sized to itemCount; with no items, icons is left as
    * it was.
    */
   private void initIcons() {
      int count;
      if( ( count = this.itemCount ) > 0 ) {
         this.icons = new Image[ count ];

         for( int i = 0; i < count; ++i ) {
            this.icons[ i ] = null;
         }

      }
   }

   /**
    * Measures "..." plus a growing prefix and stops at the first prefix where that width reaches
    * maxWidth - 10, then returns the prefix followed by "..."; text that fits is returned
    * unchanged.
    */
   private static String truncateText( String text, Font font, int maxWidth ) {
      if( font.stringWidth( text ) > maxWidth ) {
         StringBuffer sb = new StringBuffer();
         char[] characters = text.toCharArray();
         String ellipsis = "...";
         sb.append( ellipsis );

         for( int i = 0; i < text.length(); ++i ) {
            if( font.stringWidth( sb.toString() ) >= maxWidth - 10 ) {
               sb.delete( 0, sb.length() );
               sb.append( characters, 0, i ).append( ellipsis );
               break;
            }

            sb.append( characters[ i ] );
         }

         return sb.toString();
      } else {
         return text;
      }
   }

   /**
    * Out-of-range indexes are ignored. Type 2 changes only the given flag; types 1 and 4 clear
    * every flag first, so at most one stays set; other types leave the flags alone. Every valid
    * call moves lastIndex.
    */
   public final void setItemSelected( int index, boolean selected ) {
      int itemCount = this.itemCount;
      if( index >= 0 && index < itemCount ) {
         if( this.type != 2 ) {
            if( this.type == 1 || this.type == 4 ) {
               for( int i = 0; i < itemCount; ++i ) {
                  this.selectedFlags[ i ] = false;
               }

               this.selectedFlags[ index ] = selected;
            }
         } else {
            this.selectedFlags[ index ] = selected;
         }

         this.lastIndex = index;
      }
   }

   /**
    * Returns the item height without the focus frame: the label height plus one row per entry, or
    * plus a single row for type 4. Example: a 16-pixel label and 3 rows of 18 pixels give 70.
    */
   final int paint( Graphics graphics, int x, int y, int width, int height, boolean highlightFocus ) {
      int labelOffset = 2;
      int extraHeight = 0;
      int rowHeight = this.rowHeight;
      CachedTextItem textItem = this.labelText;
      int color = Theme.labelColor;
      textItem.color = color;
      int labelHeight;
      // A missing label paints with height 0; the content then moves down 2 more pixels, and the
      // focus frame grows by 2.
      if( ( labelHeight = this.labelText.paint( graphics, x + 1, y + 2, width, height, highlightFocus ) ) == 0 ) {
         extraHeight = 2;
         labelOffset = 4;
      }

      int totalHeight;
      if( this.type != 4 ) {
         totalHeight = this.itemCount * rowHeight + labelHeight;
      } else {
         totalHeight = labelHeight + rowHeight;
      }

      if( this.type != 4 && this.type != 3 ) {
         // The highlight bar sits behind the focused row, placed through scrollY.
         if( this.itemCount > 0 ) {
            this.theme.fillGradient( graphics, x, this.scrollY + y + labelHeight + labelOffset, width - 1, rowHeight, true, this.theme.selectionStartColor, this.theme.selectionEndColor );
         }

         Image[] menuImages = AppMain.getMenuImages();
         int textX = 3;
         int rowY = y + labelHeight + labelOffset;

         for( int i = 0; i < this.itemCount; ++i ) {
            Image icon = this.icons[ i ];
            boolean itemSelected = this.selectedFlags[ i ];
            int centerY = rowY + rowHeight / 2;
            int curWidth;
            int curHeight;
            // Marker images are drawn only if they are at most 30 pixels wide and no taller than a
            // row; otherwise the text starts at the left edge.
            if( this.type == 1 ) {
               if( menuImages != null ) {
                  curWidth = menuImages[ 2 ].getWidth();
                  curHeight = menuImages[ 2 ].getHeight();
                  if( curWidth <= 30 && curHeight <= rowHeight ) {
                     if( itemSelected ) {
                        ThemeRenderer.drawCachedImage( graphics, menuImages[ 3 ], 3, centerY, 6 );
                     } else {
                        ThemeRenderer.drawCachedImage( graphics, menuImages[ 2 ], 3, centerY, 6 );
                     }

                     textX = curWidth + 3 + 2;
                  }
               }
            } else if( this.type == 2 && menuImages != null ) {
               curWidth = menuImages[ 0 ].getWidth();
               curHeight = menuImages[ 0 ].getHeight();
               if( curWidth <= 30 && curHeight <= rowHeight ) {
                  if( itemSelected ) {
                     ThemeRenderer.drawCachedImage( graphics, menuImages[ 1 ], 3, centerY, 6 );
                  } else {
                     ThemeRenderer.drawCachedImage( graphics, menuImages[ 0 ], 3, centerY, 6 );
                  }

                  textX = curWidth + 3 + 2;
               }
            }

            // The item icon follows the marker under the same size limit, and the text moves past
            // it.
            if( icon != null ) {
               curWidth = icon.getWidth();
               curHeight = icon.getHeight();
               if( curWidth <= 30 && curHeight <= rowHeight ) {
                  ThemeRenderer.drawCachedImage( graphics, icon, textX, centerY, 6 );
                  textX += curWidth + 2;
               }
            }

            graphics.setColor( this.theme.itemTextColor );
            if( i == this.focusIndex ) {
               graphics.setColor( this.theme.selectedTextColor );
            }

            // The text is cut to the width left after the marker and the icon.
            ThemeRenderer.drawOutlinedString( graphics, truncateText( this.items[ i ], super.font, width - textX ), textX, rowY + 2, 0 );
            rowY += rowHeight;
            textX = 3;
         }
      } else {
         // closed popup: box with the chosen entry and a drop-down arrow
         int boxX = x + 3;
         int boxWidth = width - 7;
         int boxY = y + labelHeight + labelOffset;
         // The right 20 pixels of the box hold the arrow, a triangle pointing down between arrowX
         // + 5 and arrowX + 15.
         int arrowX = boxX + boxWidth - 20;
         int boxBottom = boxY + this.barHeight;
         graphics.setColor( this.theme.popupFillColor );
         graphics.fillRect( boxX, boxY, boxWidth, this.barHeight );
         graphics.setColor( this.theme.popupBorderColor );
         graphics.drawRect( boxX, boxY, boxWidth, this.barHeight );
         graphics.drawLine( arrowX, boxY, arrowX, boxBottom );
         graphics.fillTriangle( arrowX + 5, boxY + 3, arrowX + 15, boxY + 3, arrowX + 10, boxY + this.barHeight - 3 );
         graphics.setFont( super.font );
         graphics.setColor( this.theme.popupTextColor );
         // Shows entry lastIndex, cut to leave room for the arrow.
         ThemeRenderer.drawOutlinedString( graphics, truncateText( this.items[ this.lastIndex ], super.font, width - 8 - 20 ), x + 5, y + labelHeight + labelOffset + 1, 0 );
      }

      // Two nested rectangles, 5 pixels taller than the content, or 7 without a label.
      if( highlightFocus ) {
         graphics.setColor( this.theme.focusColor );
         graphics.drawRect( x, y, width - 1, totalHeight + 5 + extraHeight );
         graphics.drawRect( x + 1, y + 1, width - 3, totalHeight - 2 + 5 + extraHeight );
      }

      return totalHeight;
   }

   final int getKind() {
      return 1;
   }

   /**
    * Up and down stop at the first and last entries and do nothing with fewer than two entries;
    * scrollY moves one row with focusIndex.
    */
   final void handleKey( int key ) {
      if( key == AppMain.DOWN || AppMain.isKeyMode() && key == Canvas.KEY_NUM8 ) {
         if( this.itemCount > 1 && this.focusIndex != this.itemCount - 1 ) {
            ++this.focusIndex;
            this.scrollY += this.rowHeight;
         }
      }

      if( key == AppMain.UP || AppMain.isKeyMode() && key == Canvas.KEY_NUM2 ) {
         if( this.itemCount > 1 && this.focusIndex != 0 ) {
            --this.focusIndex;
            this.scrollY -= this.rowHeight;
         }
      }

      // On fire, type 1 selects the focused entry, type 2 toggles it, and any other type opens a
      // ChoiceDialog that writes the choice back through setItemSelected.
      if( key == AppMain.FIRE || AppMain.isKeyMode() && key == Canvas.KEY_NUM5 ) {
         switch( this.type ) {
            case 1:
               this.setItemSelected( this.getSelectedIndex(), true );
               return;
            case 2:
               if( this.selectedFlags[ this.getSelectedIndex() ] ) {
                  this.setItemSelected( this.getSelectedIndex(), false );
                  return;
               }

               this.setItemSelected( this.getSelectedIndex(), true );
               return;
            default:
               AppMain.setDisplayable( new ChoiceDialog( this, this, super.label, this.items, this.icons ) );
         }
      }

   }

   /**
    * Accepts newFlags only if it has one flag per entry; anything else, including null, resets the
    * defaults (all false, plus the first entry for types 1 and 4).
    */
   public final void setSelectedFlags( boolean[] newFlags ) {
      if( newFlags != null && newFlags.length == this.itemCount ) {
         if( this.type == 3 ) {
            this.selectedFlags = this.createFlags( false );
         }

         if( this.type != 1 && this.type != 4 ) {
            // For types other than 1 and 4, the caller's array itself becomes the state; each
            // setItemSelected call also moves lastIndex, so it ends on the last entry.
            this.selectedFlags = newFlags;

            for( int i = 0; i < this.itemCount; ++i ) {
               this.setItemSelected( i, newFlags[ i ] );
            }

            return;
         }

         // Types 1 and 4 keep the array only if exactly one flag is set; e.g. {false, true, false}
         // is kept with lastIndex 1, while with none or several set the current flags are cleared
         // and entry 0 is selected.
         int count = 0;

         for( int i = 0; i < this.itemCount; ++i ) {
            if( newFlags[ i ] ) {
               ++count;
               this.lastIndex = i; // the entry a closed pop-up shows
            }
         }

         if( count != 0 && count <= 1 ) {
            this.selectedFlags = newFlags;
            return;
         }

         this.setItemSelected( 0, true );
      } else {
         this.selectedFlags = this.createFlags( false );
         if( this.type == 1 || this.type == 4 ) {
            this.setItemSelected( 0, true );
         }

      }
   }

   public final boolean[] getSelectedFlags() {
      return this.selectedFlags;
   }

   public final boolean[] getFlags() {
      return this.getSelectedFlags();
   }

   /**
    * Returns -1 when there are no entries, and otherwise the focused row unless the item is a
    * pop-up.
    */
   public final int getSelectedIndex() {
      return this.itemCount > 0 ? ( this.type == 4 ? this.lastIndex : this.focusIndex ) : -1; // a pop-up: the chosen entry
   }

   /**
    * Returns null for an index outside the entries.
    */
   public final String getString( int index ) {
      return index >= 0 && index < this.itemCount ? this.items[ index ] : null;
   }

   public final String getTypeName() {
      return "GUIChoiceGroup";
   }
}
