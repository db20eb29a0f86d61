import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FormWidget {
    int type;
    int n;
    int curren;
    String[] ite;
    boolean[] checked;
    AnimatedSprite tri;
    String title;
    String[] letters;
    CommandListener listener;
    boolean showSoftKeys;
    Image background;
    Font font;
    int alignFlags;
    int w, h, x, y;
    int bgColor, titleColor, frameColor2, selectColor;
    boolean gradient;
    int gradientEnd;
    int fi;
    int rowsV;
    long lt, t1;
    long lkt;
    byte cnt;
    int tapCount;
    boolean caps;
    int leWd1;
    AnimatedSprite tri0;

    private static final long MAX_KEY_TIMEOUT_MS = 1000;

    FormWidget(int type, int n, String title, int alignFlags, Font font,
            int bgColor, int titleColor, int frameColor, int selectColor) {
        this.type = type;
        // type must already be set, because checked is only allocated for type 1. This call only
        // sets the capacity; n stays 0 until addItem.
        setItemCount(n);
        this.title = title;
        this.alignFlags = alignFlags;
        this.font = font;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.frameColor2 = frameColor;
        this.selectColor = selectColor;
        gradient = true;
        gradientEnd = 0xffd0cd;
    }
    void layout() {
        if (type == 4) {
            x = 0; y = 0;
            w = GameConstants.SCREEN_WIDTH; h = GameConstants.SCREEN_HEIGHT;
            return;
        }
        w = 0;
        // Each row is the font height plus 2, minus the trailing gap, plus a 1 px border at top
        // and bottom. A 12 px font with 3 items gives 42.
        h = (font.getHeight() + 2) * n - 2 + 1 + 1;
        if (title.length() > 0) {
            h += font.getHeight() + 4;
            w = font.stringWidth(title);
        }
        for (int i = 0; i < n; i++) {
			if (font.stringWidth(ite[i]) > w) {
				w = font.stringWidth(ite[i]);
			}
		}
        if (type == 5) {
            leWd1 = w;
            h = font.getHeight();
            if (tri0 != null) {
                h = tri0.getHeight2() > h ? tri0.getHeight2() : h;
                w = tri0.getWidth2() * 2 + w;
            }
            return;
        }
        // The 14 px covers the 8 px checkbox and its gap, matching textX += 14 in paint. The final
        // 8 px is 4 px of padding on each side.
        if (type == 1) {
			w += 14;
		}
        w += 8;
    }

    void addItem(String str) {
        // Items beyond the capacity set by setItemCount are dropped silently.
        if (n == ite.length) {
			return;
		}
        ite[n] = str; n++;
    }
    void setItemCount(int n) {
        ite = new String[n];
        if (type == 1) {
			checked = new boolean[n];
		}
    }

    void paint(Graphics g) {
        if (type == 5) {
            try {
                String s = ite[curren];
                int textW = font.stringWidth(s);
                tri0.setPosition(x, y);tri0.setFrame(1);
                tri0.paint(g);
                g.setFont(font);
                g.setColor(selectColor);
                g.drawString(s, x + 5 + tri0.getWidth2() + (leWd1 - textW) / 2, y - (font.getHeight() - tri0.getHeight2()) / 2, Graphics.TOP | Graphics.LEFT);
                tri0.setPosition(x + 10 + w - tri0.getWidth2(), y);tri0.setFrame(0);
                tri0.paint(g);
            } catch(Exception e) {}
            return;
       }
        if (lt == 0L) {
			lt = GameCanvas.lastFrameTime;
		}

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
                    // Colours must be plain 0xRRGGBB, because any higher bits would be added to
                    // red.
                    int r1 = bgColor >> 16;
                    int g1 = bgColor >> 8 & 0xff;
                    int b1 = bgColor & 0xff;
                    int r2 = gradientEnd >> 16;
                    int g2 = gradientEnd >> 8 & 0xff;
                    int b2 = gradientEnd & 0xff;
                    for (int i = 0; i < 32; i++) {
                            g.setColor(r1 + ((r2 - r1) * i >> 5), g1 + ((g2 - g1) * i >> 5), b1 + ((b2 - b1) * i >> 5));
                            // Band edges come from (i+1)*h/32, so the bands fill h exactly even
                            // when h is not a multiple of 32. The last band is only 31/32 of the
                            // way, so gradientEnd itself is never drawn.
                            int nextY = (i + 1) * h >> 5;
                            g.fillRect(x, y + prevY, w, nextY - prevY);
                            prevY = nextY;
                    }
               }
        } else {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // The clip is saved and restored so the image is cut to the widget without clipping
            // anything drawn later.
            g.setClip(x, y, w, h);
            g.drawImage(background, x, y, 0);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        g.setFont(font);
        int avail = h - 1 - 1;
        int lineH = font.getHeight() + 2;
        int textX = x + 4;
        int textY = y + 1;
        if (title.length() > 0) {
                g.setColor(titleColor);g.drawString(title, x + ((w - font.stringWidth(title)) >> 1), textY, Graphics.TOP | Graphics.LEFT);
                textY += lineH;
                g.setColor(frameColor2);g.drawLine(x + 5, textY, x + w - 6, textY);
                textY += 2;avail -= lineH + 2;
        }
        if (type == 4 && ite.length >= 4) {
                // 2x2 grid of sprite frames
                int areaH = h - (textY << 1) - 4;
                int areaW = w - 4;
                for (int i = 0; i < 4; i++) {
                        // Shift binds looser than +, so this is (areaW/2 + areaW*column)/2. With
                        // areaW 172 the centres are 43 and 129.
                        int cx = (areaW >> 1) + areaW * (i & 1) >> 1;
                        int cy = (areaH >> 1) + areaH * (i >> 1 & 1) >> 1;
                        int cellX = cx - ((tri.width2 >> 1) - 2);
                        int cellY = cy - ((tri.height2 >> 1) - textY - 2);
                        tri.setFrame(i);
                        tri.setPosition(cellX, cellY);
                        tri.paint(g);
                        if (i == curren) {
                                g.setColor(selectColor);
                                g.drawRect(cellX - 2, cellY - 2, 83, 63);
                        } else {
                                g.setColor(frameColor2);
                        }
                        g.drawRect(cellX - 1, cellY - 1, 81, 61);
                }
                g.setColor(titleColor);
                int bottom = h - 1;
                g.drawString(ite[curren], (w >> 1) + x, bottom, Graphics.HCENTER | Graphics.BOTTOM);
                int lineY = bottom - (lineH + 2);
                g.setColor(frameColor2);g.drawLine(x + 5, lineY, x + w - 6, lineY);
                return;
        }
        int visible = (avail + 2) / lineH;
        if (visible > n - fi) {
            visible = n - fi;
        }
        // handleKey pages with rowsV, so it relies on paint having run at least once.
        rowsV = visible;
        int spare = avail - visible * lineH;
        int rowY;
        int listTop = rowY = textY + (spare >> 1);
        int listH = avail - spare;
        int barW = visible < n ? 3 : 0;
        if(type == 1) {
            int boxY = rowY + ((lineH - 9) >> 1);
            for(int row = 0; row < visible; row++) {
            	g.setColor(frameColor2);g.drawRect(textX, boxY, 8, 8);
                if (checked[fi + row]) {
					g.fillRect(textX + 2, boxY + 2, 5, 5);
				}
                boxY += lineH;
            }
            textX += 14;
        }
        if ((type == 0 || type == 1) && n != 0) {
            g.setColor(selectColor);
            int selY = rowY + (curren - fi) * lineH;
            g.drawRect(x + 1, selY, w - 3 - barW, lineH - 2 + 2);
            g.drawLine(x + 2, selY + 1, x + 2, selY + lineH - 2);
            g.drawLine(x + w - 3 - barW, selY + 1, x + w - 3 - barW, selY + lineH - 2);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int textW = w - (textX - x) - 1 - 2 - barW;
        g.setClip(textX, rowY, textW, visible * lineH);
        int strW = 0;
        int offset = avail;
        for(int row = 0; row < visible; row++) {
            int scroll = 0;
            strW = font.stringWidth(ite[fi + row]);
            if(fi + row == curren && (type == 0 || type == 1)) {
                int overflow = strW - textW;
                if (overflow > 0) {
                    // scroll a too-wide selected item back and forth after a 2s pause
                    int ticks;
                    // Scrolling starts 2 s after lt, the last selection change, and moves 1 px per
                    // 100 ms, bouncing between 0 and overflow. With overflow 30, 6.5 s after lt
                    // gives ticks 45 and scroll 30 - 15 = 15.
                    if ((ticks = (int)(GameCanvas.lastFrameTime - lt - 2000L) / 100) > 0) {
                        scroll = (ticks / overflow & 1) == 0 ? ticks % overflow : overflow - ticks % overflow;
                        if((alignFlags & 4) != 0) scroll = -scroll;
                    } else {
                        scroll = 0;
                    }
                }
            }
            // Bit 1 left-aligns the text. Otherwise the text is right-aligned, and bit 2 halves
            // the offset to centre it.
            offset = (alignFlags & 1) != 0 ? 0 : textW - strW;
            if((alignFlags & 2) != 0) offset >>= 1;
            g.setColor(titleColor);g.drawString(ite[fi + row], textX - scroll + offset, rowY, Graphics.TOP | Graphics.LEFT);
            rowY += lineH;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // The caret blinks every 500 ms counted from t1. It sits after the text of the last row
        // drawn, using the strW and offset left by the loop.
        if(type == 3 && (((GameCanvas.lastFrameTime - t1) / 500L & 1L) == 0L)) {
            g.setColor(selectColor);
			g.drawLine(textX + strW + offset - 1, rowY - lineH + 1, textX + strW + offset - 1, rowY - 2);
		}
        if(visible < n) {
            g.setColor(0xc0c0f0);g.fillRect(x + w - 3 - 1, listTop, 3, listH);
            // The thumb's top and height are fi/n and visible/n of the track. With listH 40, n 10,
            // fi 5 and visible 3, the top is at +20 and the height is 12.
            int thumbH = listH * visible / n;
            g.setColor(0x606060);g.fillRect(x + w - 3 - 1, listTop + listH * fi / n, 3, thumbH);
        }
        g.setColor(frameColor2);g.drawRect(x, y, w - 1, h - 1);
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

    void handleKey(int key) {
        if(type == 3) {
                switch(key) {
                        case 1:
                                // The listener must also be a Displayable.
                                listener.commandAction(new Command("", Command.OK, 1), (Displayable)listener);
                                return;
                        case 2:
                        		if(ite[0].length() > 0) {
                        			ite[0] = ite[0].substring(0, ite[0].length() - 1);
                        		}
                                return;
                        default:
                    // Type 3 edits only ite[0].
                    ite[0] = appendChar(ite[0], key);
                    return;
                 }
        }

        // The digit keys 2, 8, 4, 6 and 5 mirror up, down, left, right and select.
        switch (key) {
        case 1:
        case 7:
        case Canvas.KEY_NUM5:
            if(type == 1) {
					checked[curren] = !checked[curren];
				}
            listener.commandAction(new Command("", Command.OK, 1), (Displayable)listener);
            break;
        case 2:
            listener.commandAction(new Command("", Command.BACK, 1), (Displayable)listener);
            break;
        case 3:
        case Canvas.KEY_NUM2:
            if(type == 4) {
                    if(curren == 2 || curren == 3) curren -= 2;
                        break;
            }
            curren--;
            if(curren < 0) {
                    // Type 2 stops at the top. Other types wrap to the last item and show the last
                    // page.
                    if(type == 2) {
                            curren = 0;
                    } else {
                            curren = n - 1;
                            fi = n - rowsV;
                    }
            }
            lt = GameCanvas.lastFrameTime;
            if(fi > curren || type == 2)
                        fi = curren;
           break;
        case 4:
        case Canvas.KEY_NUM8:
            if(type == 4) {
                if(curren == 0 || curren == 1) {
						curren += 2;
				}
                break;
            }
            curren++;
            // For type 2, curren is the top visible row and is capped at n - rowsV so the last
            // page stays full.
            if(type == 2) {
                if(curren > (n - rowsV)) {
						curren = n - rowsV;
				}
                fi = curren;
            } else if(curren >= n) {
                fi = curren = 0;
            }
            lt = GameCanvas.lastFrameTime;
            // Keeps curren within the rowsV rows shown from fi.
            if(fi <= curren - rowsV && n != 0) {
					fi = curren - rowsV + 1;
			}
            break;
        case 5:
        case Canvas.KEY_NUM4:
            if(type == 4 && (curren == 1 || curren == 3)) {
					curren--;
			}
            break;
        case 6:
        case Canvas.KEY_NUM6:
            if(type == 4 && (curren == 0 || curren == 2)) {
					curren++;
			}
            break;
        default:
            break;
        }
        // Type 5 wraps over ite.length rather than n, so every slot must hold an item.
        if(type == 5) {
            switch(key) {
                case 5:
                case Canvas.KEY_NUM4:
                        curren = (curren == 0 ? ite.length - 1 : curren - 1);
                        break;
                case 6:
                case Canvas.KEY_NUM6:
                        curren = (curren == ite.length - 1 ? 0 : curren + 1);
                        break;
                default:
                        break;
            }
        }
    }

    String appendChar(String str, int keyCode) {
            long now = GameCanvas.lastFrameTime;
            // lkt is updated for every key, including ones ignored below, so any key press
            // restarts the 1 s window.
            long duration = now - lkt;
            lkt = now;

            if (keyCode == Canvas.KEY_POUND) {
                    // Handle a caps lock key.
                    caps = !caps;

                // If the previous key was less than 1 s ago, the last character is recased to
                // match the new caps state.
                if (str.length() > 0 && duration < MAX_KEY_TIMEOUT_MS) {
                    str = str.substring(0, str.length() - 1) + (
                            caps
                            ? Character.toUpperCase(str.charAt(str.length() - 1))
                            : Character.toLowerCase(str.charAt(str.length() - 1)));
                }
                // Setting tapCount to KEY_POUND makes the next digit start a new character.
                tapCount = keyCode;
             } else {
                // Handle number keys
                if(keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) return str;
                // letters needs ten non-empty entries, one per digit.
                String ins = letters[keyCode - Canvas.KEY_NUM0];
                if(caps) ins = ins.toUpperCase();

                if(str.length() != 0 && tapCount == keyCode) {
                    if(duration >= MAX_KEY_TIMEOUT_MS) {
                            cnt = 0;
                            // New characters stop at 15, but cycling the last one still works at
                            // the limit.
                            if(str.length() < 15) str += ins.charAt(0);

                    } else {
                            // A quick repeat of the same key replaces the last character with the
                            // next one in its cycle. With "abc", four fast taps give a, b, c, then
                            // a.
                            cnt++; if(cnt >= ins.length()) cnt = 0;
                            str = str.substring(0, str.length() - 1) + ins.charAt(cnt);
                    }
                } else {
                    tapCount = keyCode;
                    cnt = 0;
                    if(str.length() < 15) {
						str += ins.charAt(0);
					}
                }
            }

            return str;
    }
    /**
     * After clear the widget cannot paint or take keys, and tri has been released.
     */
    void clear() {
        if (ite != null) {
            for (int i = 0; i < ite.length; i++) {
				ite[i] = null;
			}
            ite = null;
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
        if (tri != null) {
            tri.release();
            tri = null;
        }
    }
}
