/*
 * A list-style widget drawn on an MIDP Canvas, whose layout, drawing and key handling are chosen
 * by the int type. Type 0 is a selectable list and type 1 adds checkboxes. Type 2 is a scrolling
 * view, type 3 a multi-tap text entry, type 4 a full-screen 2x2 grid of sprite frames and type 5 a
 * spinner between two arrows. The usual order is to construct it, fill it with addItem, set arrows
 * or grid if needed, call layout, then call paint and handleKey from the canvas loop. paint and
 * handleKey share selected, first and visibleRows, and OK and BACK presses go to listener as
 * Commands. clear drops the widget's references and releases grid.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FormWidget {
    /**
     * Values 0 to 5 are tested across layout, paint and handleKey, and each value changes all
     * three.
     */
    int type;
    /**
     * Number of items added so far. items.length is the capacity.
     */
    int count;
    /**
     * Index of the highlighted item, except for type 2, where it is the index of the top visible
     * row.
     */
    int selected;
    String[] items;
    boolean[] checked;
    AnimatedSprite grid;
    String title;
    /**
     * Indexed by keyCode - KEY_NUM0. appendChar cycles through the characters of that entry on
     * repeated presses of the same digit.
     */
    String[] letters;
    CommandListener listener;
    boolean showSoftKeys;
    Image background;
    Font font;
    /**
     * Bit 1 left-aligns rows, bit 2 halves the offset to centre them, bit 4 reverses the scroll
     * direction, bit 8 centres the widget horizontally and 0x10 centres it vertically on the
     * screen.
     */
    int alignFlags;
    int w, h, x, y;
    int bgColor, titleColor, frameColor, selectColor;
    boolean gradient;
    int gradientEnd;
    /**
     * Index of the item drawn in the top visible row.
     */
    int first;
    int visibleRows;
    long selectTime, caretTime;
    long lastKeyTime;
    /**
     * Position within the current digit's letters string. tapKey is the last digit pressed, or
     * KEY_POUND after a caps toggle.
     */
    byte letterIndex;
    int tapKey;
    boolean caps;
    /**
     * Widest item width, saved by layout for type 5 so paint can centre each item in a fixed slot.
     */
    int textWidth;
    AnimatedSprite arrows;

    private static final long MAX_KEY_TIMEOUT_MS = 1000;

    FormWidget(int type, int capacity, String title, int alignFlags, Font font,
            int bgColor, int titleColor, int frameColor, int selectColor) {
        this.type = type;
        // type must already be set, because checked is only allocated for type 1. This call only
        // sets the capacity; count stays 0 until addItem.
        setItemCount(capacity);
        this.title = title;
        this.alignFlags = alignFlags;
        this.font = font;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.frameColor = frameColor;
        this.selectColor = selectColor;
        gradient = true;
        // With gradient on and no background image, paint blends from bgColor at the top to this
        // colour at the bottom.
        gradientEnd = 0xffd0cd;
    }
    /**
     * Must run after the items are added and arrows is set, because it measures them. paint and
     * handleKey then rely on w and h.
     */
    void layout() {
        if (type == 4) {
            x = 0; y = 0;
            w = GameConstants.SCREEN_WIDTH; h = GameConstants.SCREEN_HEIGHT;
            return;
        }
        w = 0;
        // Each row takes font height + 2, the last row drops its 2 px gap, and 1 px of padding is
        // added top and bottom. With font height 12 and 3 items this gives 14*3 - 2 + 2 = 42, and
        // a title adds 16 for 58.
        h = (font.getHeight() + 2) * count - 2 + 1 + 1;
        if (title.length() > 0) {
            h += font.getHeight() + 4;
            w = font.stringWidth(title);
        }
        for (int i = 0; i < count; i++) {
			if (font.stringWidth(items[i]) > w) {
				w = font.stringWidth(items[i]);
			}
		}
        // Type 5 is a single line, so the title height is discarded and the width grows by two
        // arrow frames.
        if (type == 5) {
            textWidth = w;
            h = font.getHeight();
            if (arrows != null) {
                h = arrows.getFrameHeight() > h ? arrows.getFrameHeight() : h;
                w = arrows.getFrameWidth() * 2 + w;
            }
            return;
        }
        if (type == 1) {
			// Room for the 8 px checkbox and its gap, matching textX += 14 in paint.
			w += 14;
		}
        w += 8;
    }

    void addItem(String str) {
        // Items past capacity are silently dropped.
        if (count == items.length) {
			return;
		}
        items[count] = str; count++;
    }
    /**
     * Replaces both arrays, so earlier items and checked marks are lost. count is left as it is.
     */
    void setItemCount(int capacity) {
        items = new String[capacity];
        if (type == 1) {
			checked = new boolean[capacity];
		}
    }

    void paint(Graphics g) {
        // Draws arrow frame 1 on the left, the selected item centred in textWidth, and arrow frame
        // 0 on the right. Any exception ends this draw without output.
        if (type == 5) {
            try {
                String s = items[selected];
                int textW = font.stringWidth(s);
                arrows.setPosition(x, y);arrows.setFrame(1);
                arrows.paint(g);
                g.setFont(font);
                g.setColor(selectColor);
                g.drawString(s, x + 5 + arrows.getFrameWidth() + (textWidth - textW) / 2, y - (font.getHeight() - arrows.getFrameHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                arrows.setPosition(x + 10 + w - arrows.getFrameWidth(), y);arrows.setFrame(0);
                arrows.paint(g);
            } catch(Exception e) {}
            return;
       }
        // Seeding on the first paint makes the scroll pause of a too-wide item count from the
        // first time it is shown.
        if (selectTime == 0L) {
			selectTime = GameCanvas.lastFrameTime;
		}

        // Centring is recomputed on every paint, so these flags override any x or y set elsewhere.
        if ((alignFlags & 8) != 0) {
            x = (GameConstants.SCREEN_WIDTH - w) >> 1;
        }
        if ((alignFlags & 0x10) != 0) {
            y = (GameConstants.SCREEN_HEIGHT - h) >> 1;
        }
        if (background == null) {
                if (!gradient) {
                        g.setColor(bgColor);
                        g.fillRect(x, y, w, h);
                } else {
                    // vertical gradient from bgColor to gradientEnd in 32 bands
                    int prevY = 0;
                    int r1 = bgColor >> 16;
                    int g1 = bgColor >> 8 & 0xff;
                    int b1 = bgColor & 0xff;
                    int r2 = gradientEnd >> 16;
                    int g2 = gradientEnd >> 8 & 0xff;
                    int b2 = gradientEnd & 0xff;
                    // Band i uses start + (end - start) * i / 32 and spans rows i*h/32 to
                    // (i+1)*h/32, so the bands cover exactly h even when h is not a multiple of
                    // 32. With h 100 the first band is 3 rows tall and the last ends at 100.
                    for (int i = 0; i < 32; i++) {
                            g.setColor(r1 + ((r2 - r1) * i >> 5), g1 + ((g2 - g1) * i >> 5), b1 + ((b2 - b1) * i >> 5));
                            int nextY = (i + 1) * h >> 5;
                            g.fillRect(x, y + prevY, w, nextY - prevY);
                            prevY = nextY;
                    }
               }
        } else {
            // The image is clipped to the widget rectangle, and the caller's clip is restored
            // afterwards.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(x, y, w, h);
            g.drawImage(background, x, y, 0);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        g.setFont(font);
        // Inner height left after 1 px of padding at top and bottom. The title section subtracts
        // more from it below.
        int avail = h - 1 - 1;
        int lineH = font.getHeight() + 2;
        int textX = x + 4;
        int textY = y + 1;
        if (title.length() > 0) {
                g.setColor(titleColor);g.drawString(title, x + ((w - font.stringWidth(title)) >> 1), textY, Graphics.TOP | Graphics.LEFT);
                textY += lineH;
                g.setColor(frameColor);g.drawLine(x + 5, textY, x + w - 6, textY);
                textY += 2;avail -= lineH + 2;
        }
        // Only items[selected] is drawn, as a caption under the grid, but the grid needs at least
        // four slots.
        if (type == 4 && items.length >= 4) {
                // 2x2 grid of sprite frames
                int areaH = h - (textY << 1) - 4;
                int areaW = w - 4;
                for (int i = 0; i < 4; i++) {
                        // Because + binds tighter than >>, this gives areaW/4 for even i and
                        // 3*areaW/4 for odd i. With areaW 176 the centres are 44 and 132.
                        int cx = (areaW >> 1) + areaW * (i & 1) >> 1;
                        int cy = (areaH >> 1) + areaH * (i >> 1 & 1) >> 1;
                        int cellX = cx - ((grid.frameWidth >> 1) - 2);
                        int cellY = cy - ((grid.frameHeight >> 1) - textY - 2);
                        grid.setFrame(i);
                        grid.setPosition(cellX, cellY);
                        grid.paint(g);
                        // The selected cell gets an extra frame one pixel outside the normal
                        // frame.
                        if (i == selected) {
                                g.setColor(selectColor);
                                g.drawRect(cellX - 2, cellY - 2, 83, 63);
                        } else {
                                g.setColor(frameColor);
                        }
                        g.drawRect(cellX - 1, cellY - 1, 81, 61);
                }
                g.setColor(titleColor);
                int bottom = h - 1;
                g.drawString(items[selected], (w >> 1) + x, bottom, Graphics.HCENTER | Graphics.BOTTOM);
                int lineY = bottom - (lineH + 2);
                g.setColor(frameColor);g.drawLine(x + 5, lineY, x + w - 6, lineY);
                return;
        }
        // Adding 2 accounts for the last row having no gap. With avail 40 and lineH 14, 42/14
        // gives 3 rows.
        int visible = (avail + 2) / lineH;
        if (visible > count - first) {
            visible = count - first;
        }
        // handleKey pages with visibleRows, so it relies on paint having run at least once.
        visibleRows = visible;
        // Leftover pixels are split above and below the rows to centre them vertically.
        int spare = avail - visible * lineH;
        int rowY;
        int listTop = rowY = textY + (spare >> 1);
        int listH = avail - spare;
        // A 3 px scrollbar column is reserved only when some items do not fit.
        int barW = visible < count ? 3 : 0;
        if(type == 1) {
            // Centres the 9 px checkbox in the row.
            int boxY = rowY + ((lineH - 9) >> 1);
            for(int row = 0; row < visible; row++) {
            	g.setColor(frameColor);g.drawRect(textX, boxY, 8, 8);
                if (checked[first + row]) {
					g.fillRect(textX + 2, boxY + 2, 5, 5);
				}
                boxY += lineH;
            }
            textX += 14;
        }
        // The highlight assumes selected lies within first..first+visible-1, which handleKey
        // maintains.
        if ((type == 0 || type == 1) && count != 0) {
            g.setColor(selectColor);
            int selY = rowY + (selected - first) * lineH;
            g.drawRect(x + 1, selY, w - 3 - barW, lineH - 2 + 2);
            g.drawLine(x + 2, selY + 1, x + 2, selY + lineH - 2);
            g.drawLine(x + w - 3 - barW, selY + 1, x + w - 3 - barW, selY + lineH - 2);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Clipping to the text column hides the parts of a scrolled or long item that fall outside
        // it.
        int textW = w - (textX - x) - 1 - 2 - barW;
        g.setClip(textX, rowY, textW, visible * lineH);
        int strW = 0;
        int offset = avail;
        for(int row = 0; row < visible; row++) {
            int scroll = 0;
            strW = font.stringWidth(items[first + row]);
            if(first + row == selected && (type == 0 || type == 1)) {
                int overflow = strW - textW;
                if (overflow > 0) {
                    // scroll a too-wide selected item back and forth after a 2s pause
                    int ticks;
                    // Scrolling starts 2 s after selectTime, the last selection change, and moves
                    // 1 px per 100 ms, bouncing between 0 and overflow. With overflow 30, 6.5 s
                    // after selectTime gives ticks 45 and scroll 30 - 15 = 15.
                    if ((ticks = (int)(GameCanvas.lastFrameTime - selectTime - 2000L) / 100) > 0) {
                        scroll = (ticks / overflow & 1) == 0 ? ticks % overflow : overflow - ticks % overflow;
                        if((alignFlags & 4) != 0) scroll = -scroll;
                    } else {
                        scroll = 0;
                    }
                }
            }
            // Without bit 1 the text is right-aligned. With textW 100 and strW 60 the offset is
            // 40, or 20 when bit 2 centres it.
            offset = (alignFlags & 1) != 0 ? 0 : textW - strW;
            if((alignFlags & 2) != 0) offset >>= 1;
            g.setColor(titleColor);g.drawString(items[first + row], textX - scroll + offset, rowY, Graphics.TOP | Graphics.LEFT);
            rowY += lineH;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // The caret blinks every 500 ms counted from caretTime. It sits after the text of the last
        // row drawn, using the strW and offset left by the loop.
        if(type == 3 && (((GameCanvas.lastFrameTime - caretTime) / 500L & 1L) == 0L)) {
            g.setColor(selectColor);
			g.drawLine(textX + strW + offset - 1, rowY - lineH + 1, textX + strW + offset - 1, rowY - 2);
		}
        // The scrollbar track and thumb are drawn only when the list overflows.
        if(visible < count) {
            g.setColor(0xc0c0f0);g.fillRect(x + w - 3 - 1, listTop, 3, listH);
            // The thumb's top and height are first/count and visible/count of the track. With
            // listH 40, count 10, first 5 and visible 3, the top is at +20 and the height is 12.
            int thumbH = listH * visible / count;
            g.setColor(0x606060);g.fillRect(x + w - 3 - 1, listTop + listH * first / count, 3, thumbH);
        }
        g.setColor(frameColor);g.drawRect(x, y, w - 1, h - 1);
        // The soft key labels sit in the screen corners, not inside the widget.
        if(showSoftKeys) {
            String s = "select";
            String s1 = "back";
            int keyW = font.stringWidth(s) + 4;
            int height = font.getHeight();
            g.setColor(0xffffff);g.fillRect(0, GameConstants.SCREEN_HEIGHT - height, keyW, height);
            g.fillRect(GameConstants.SCREEN_WIDTH - keyW, GameConstants.SCREEN_HEIGHT - height, keyW, height);
            g.setColor(0);g.drawString(s, 2, GameConstants.SCREEN_HEIGHT - height, 0);
            g.drawString(s1, GameConstants.SCREEN_WIDTH - keyW + ((keyW - font.stringWidth(s1)) >> 1), GameConstants.SCREEN_HEIGHT - height, 0);
            g.drawRect(0, GameConstants.SCREEN_HEIGHT - height, keyW - 1, height - 1);
            g.drawRect(GameConstants.SCREEN_WIDTH - keyW, GameConstants.SCREEN_HEIGHT - height, keyW - 1, height - 1);
        }
    }

    /**
     * Translates key codes into selection moves or commands to listener. Small codes 1 to 7 and
     * the digit keycodes share cases. Type 3 sends every key to text editing.
     */
    void handleKey(int key) {
        if(type == 3) {
                switch(key) {
                        case 1:
                                // The listener must also be a Displayable.
                                listener.commandAction(new Command("", Command.OK, 1), (Displayable)listener);
                                return;
                        case 2:
                        		// Backspace on an empty string does nothing.
                        		if(items[0].length() > 0) {
                        			items[0] = items[0].substring(0, items[0].length() - 1);
                        		}
                                return;
                        default:
                    // Type 3 edits only items[0].
                    items[0] = appendChar(items[0], key);
                    return;
                 }
        }

        // The digit keys 2, 8, 4, 6 and 5 mirror up, down, left, right and select.
        switch (key) {
        case 1:
        case 7:
        case Canvas.KEY_NUM5:
            // The checkbox is toggled before the listener is notified, so the listener sees the
            // new state.
            if(type == 1) {
					checked[selected] = !checked[selected];
				}
            listener.commandAction(new Command("", Command.OK, 1), (Displayable)listener);
            break;
        case 2:
            listener.commandAction(new Command("", Command.BACK, 1), (Displayable)listener);
            break;
        case 3:
        case Canvas.KEY_NUM2:
            if(type == 4) {
                    // In the grid, up moves from the bottom row (2, 3) to the top row (0, 1). The
                    // top row does not move.
                    if(selected == 2 || selected == 3) selected -= 2;
                        break;
            }
            // Type 2 stops at the top. Other types wrap to the last item and scroll so it ends the
            // page. With count 10 and visibleRows 4 this gives selected 9 and first 6.
            selected--;
            if(selected < 0) {
                    if(type == 2) {
                            selected = 0;
                    } else {
                            selected = count - 1;
                            first = count - visibleRows;
                    }
            }
            selectTime = GameCanvas.lastFrameTime;
            if(first > selected || type == 2)
                        first = selected;
           break;
        case 4:
        case Canvas.KEY_NUM8:
            if(type == 4) {
                if(selected == 0 || selected == 1) {
						selected += 2;
				}
                break;
            }
            selected++;
            // For type 2, selected is the top visible row and is capped at count - visibleRows so
            // the last page stays full.
            if(type == 2) {
                if(selected > (count - visibleRows)) {
						selected = count - visibleRows;
				}
                first = selected;
            } else if(selected >= count) {
                // Non-scroll types wrap from the last item back to the top.
                first = selected = 0;
            }
            selectTime = GameCanvas.lastFrameTime;
            // Keeps selected within the visibleRows rows shown from first.
            if(first <= selected - visibleRows && count != 0) {
					first = selected - visibleRows + 1;
			}
            break;
        case 5:
        case Canvas.KEY_NUM4:
            if(type == 4 && (selected == 1 || selected == 3)) {
					selected--;
			}
            break;
        case 6:
        case Canvas.KEY_NUM6:
            if(type == 4 && (selected == 0 || selected == 2)) {
					selected++;
			}
            break;
        default:
            break;
        }
        // Type 5 wraps over items.length rather than count, so every slot must hold an item.
        if(type == 5) {
            switch(key) {
                case 5:
                case Canvas.KEY_NUM4:
                        selected = (selected == 0 ? items.length - 1 : selected - 1);
                        break;
                case 6:
                case Canvas.KEY_NUM6:
                        selected = (selected == items.length - 1 ? 0 : selected + 1);
                        break;
                default:
                        break;
            }
        }
    }

    /**
     * Multi-tap entry. The same digit pressed within 1 s replaces the last character with the next
     * letter. A new digit, or the same digit after the timeout, appends the first letter.
     * Appending stops at 15 characters.
     */
    String appendChar(String str, int keyCode) {
            long now = GameCanvas.lastFrameTime;
            // lastKeyTime is updated for every key, including ones ignored below, so any key press
            // restarts the 1 s window.
            long duration = now - lastKeyTime;
            lastKeyTime = now;

            if (keyCode == Canvas.KEY_POUND) {
                    // Handle a caps lock key.
                    caps = !caps;

                // Pressing pound within 1 s of the previous key also re-cases the character just
                // typed.
                if (str.length() > 0 && duration < MAX_KEY_TIMEOUT_MS) {
                    str = str.substring(0, str.length() - 1) + (
                            caps
                            ? Character.toUpperCase(str.charAt(str.length() - 1))
                            : Character.toLowerCase(str.charAt(str.length() - 1)));
                }
                // Setting tapKey to KEY_POUND makes the next digit start a new character.
                tapKey = keyCode;
             } else {
                // Handle number keys
                if(keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) return str;
                String ins = letters[keyCode - Canvas.KEY_NUM0];
                // Caps uppercases the whole letter set, so cycling stays in upper case.
                if(caps) ins = ins.toUpperCase();

                // The length check makes the first character of an empty string always an append.
                if(str.length() != 0 && tapKey == keyCode) {
                    if(duration >= MAX_KEY_TIMEOUT_MS) {
                            letterIndex = 0;
                            if(str.length() < 15) str += ins.charAt(0);

                    } else {
                            letterIndex++; if(letterIndex >= ins.length()) letterIndex = 0;
                            // If letters[2] held "abc", three quick presses of 2 would give a,
                            // then b, then c, and a fourth would wrap to a. Replacing works even
                            // at 15 characters.
                            str = str.substring(0, str.length() - 1) + ins.charAt(letterIndex);
                    }
                } else {
                    tapKey = keyCode;
                    letterIndex = 0;
                    if(str.length() < 15) {
						str += ins.charAt(0);
					}
                }
            }

            return str;
    }
    /**
     * After clear the widget cannot paint or take keys, and grid has been released.
     */
    void clear() {
        // Each slot is nulled before the arrays are dropped.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
            items = null;
        }
        checked = null;
        if (letters != null) {
            for (int i = 0; i < letters.length; i++) {
				letters[i] = null;
			}
            letters = null;
        }
        listener = null;
        font = null;
        if (grid != null) {
            grid.release();
            grid = null;
        }
    }
}
